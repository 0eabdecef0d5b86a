/*
 * Starts the app through StartupActivityTest's helpers, lets the main looper run for a set time,
 * and then prints the main screen's texts. It also draws the window's decor view into an ARGB
 * bitmap and saves it as a PNG.
 */
package launch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.alnolia.pad.AppTestRunner;
import com.alnolia.pad.business.homepage.MainActivity;
import com.alnolia.pad.business.startup.StartupActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (see README.md): boots the app in its host here, Robolectric, with the
 * stand-in server, taps the launcher icon, waits for the main screen, prints its visible texts and
 * writes a picture of it to target/start-screen.png. Not one of the tests: mvn test skips it.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "xlarge-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        MainActivity main = StartupActivityTest.launch();
        // The wait comes from the system property start.millis, and 2000 ms is used when it is not
        // set.
        StartupActivityTest.idle(Long.getLong("start.millis", 2000L));
        View screen = main.getWindow().getDecorView();
        System.out.println("Main screen: " + StartupActivityTest.texts(screen));
        // The bitmap takes the decor view's laid-out size, so the view must have been laid out by
        // the time idle returns, or the size is zero and createBitmap fails.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality value of 100. The target folder must
            // already exist, or opening the stream fails.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the screen: " + file.getAbsolutePath());
    }
}
