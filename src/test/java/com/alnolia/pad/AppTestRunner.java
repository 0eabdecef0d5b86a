/*
 * Extends Robolectric's runner so the app can run its whole startup in tests. The constructor
 * starts StandInServer, and the class loader rewrites System.exit inside KankanPadApplication to a
 * call that records the status in a system property. Before each test, HostLifecycle clears
 * once-per-process statics, sets storage, ID and media player behaviour, and binds the MediaServer
 * service. After each test it stops opened screens, destroys the service and empties the
 * preferences, and afterTest then checks the recorded exit.
 */
package com.alnolia.pad;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.alnolia.mediaserver.MediaServer;
import com.alnolia.pad.business.offline.LixianManager;
import com.alnolia.pad.support.config.Prefs;
import com.alnolia.pad.support.manager.PreferenceManager;
import com.cyvolio.common.member.XLUserUtil;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.TestLifecycle;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptor;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.MethodSignature;
import org.robolectric.util.Function;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import server.StandInServer;

/**
 * Starts the stand-in server (stubs/server) that the hosts file points the app at.
 * Robolectric ends each test by calling Application.onTerminate, which a device never does; the
 * app's onTerminate then calls System.exit, which would end the test JVM. This runner keeps the
 * JVM: in KankanPadApplication, System.exit returns without exiting. Robolectric binds no
 * service by itself; the media server is created and bound as a device would do it.
 */
public class AppTestRunner extends RobolectricTestRunner {

    /**
     * The one method reference that both the class loader configuration and ExitInterceptor use,
     * so the rewritten call and its handler agree.
     */
    private static final MethodRef EXIT = new MethodRef(System.class, "exit");
    /** Set while the app has ended its process, until the test ends. */
    private static final String EXITED = "apptestrunner.exited";

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        try {
            // Runs once per runner, that is once per test class. A failure to start makes the
            // class fail with InitializationError.
            StandInServer.start();
        } catch (IOException e) {
            throw new InitializationError(e);
        }
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // KankanPadApplication is added to the instrumented classes so that its calls to the
        // intercepted System.exit are rewritten to go through findInterceptors.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .addInstrumentedClass(KankanPadApplication.class.getName())
                .addInterceptedMethod(EXIT)
                // A test's call to the stand-in reaches the server this runner started.
                .doNotAcquirePackage("server.")
                .build();
    }

    /**
     * Static, so it outlives each test; afterTest empties it.
     */
    private static final List<FragmentActivity> SCREENS = new ArrayList<FragmentActivity>();

    /** Notes a screen that a test opened, to be stopped after the test. */
    public static <T extends FragmentActivity> T opened(T screen) {
        // Returns its argument, so a test can wrap the expression that opens the screen.
        SCREENS.add(screen);
        return screen;
    }

    @Override
    protected Class<? extends TestLifecycle> getTestLifecycleClass() {
        return HostLifecycle.class;
    }

    /**
     * Each test is a new process on a device; the sandbox keeps statics between tests, so the
     * once-per-process guards are cleared as a new process has them. A test calls it for the app's
     * next start.
     */
    public static void newProcess() {
        try {
            // A missing or inaccessible field becomes IllegalStateException, so a renamed field
            // fails tests at once instead of leaving the guard set.
            Field started = KankanPadApplication.class.getDeclaredField("servicesInitialized");
            started.setAccessible(true);
            started.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // So is the account SDK's: it is set up again, and only the new process's listeners hear it.
        XLUserUtil accounts = XLUserUtil.getInstance();
        // The flag is cleared and the listener list emptied in place on the same instance,
        // dropping listeners added during the last test.
        ReflectionHelpers.setField(accounts, "isInit", false);
        ReflectionHelpers.<List<?>>getField(accounts, "listListener").clear();
        // The offline space's managers listen to the user manager of their process: they are made anew.
        ReflectionHelpers.setStaticField(LixianManager.class, "instance", null);
        ReflectionHelpers.setStaticField(com.alnolia.pad.business.offline.DownloadManager.class, "instance", null);
    }

    /** Runs the app's bound service for the test, as the device does when the app binds it. */
    public static class HostLifecycle extends DefaultTestLifecycle {

        private ServiceController<MediaServer> mediaServer;

        @Override
        public void beforeTest(Method method) {
            // The default lifecycle runs first, then the per-process reset, so the app's next
            // start sees cleared guards.
            super.beforeTest(method);
            newProcess();
            // A new device, with no purchase or membership made yet.
            StandInServer.forgetPurchases();
            Application app = RuntimeEnvironment.getApplication();
            // A tablet's storage is mounted, and it has its Android ID.
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            // 8 GB of storage in 4 KB blocks, half of it free.
            ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2097152, 1048576, 1048576);
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "3f2a9c41b7d05e68");
            // The tablet's decoder plays whatever stream it is given: two seconds long, ready at once.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
            // The service runs after the app's start has loaded its native library.
            System.loadLibrary("mediaserver_jni");
            Intent intent = new Intent(app, MediaServer.class);
            // The service is created but not started. Its binder from onBind is registered with
            // the shadow app, so a bindService for that component receives it, and the controller
            // is kept to destroy this same instance after the test.
            mediaServer = Robolectric.buildService(MediaServer.class, intent).create();
            Shadows.shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(),
                    mediaServer.get().onBind(intent));
        }

        @Override
        public void afterTest(Method method) {
            // The screens a test opened stay up; their pages are stopped as leaving them would, so
            // the home marquee's timer stops posting into the next test's looper.
            for (FragmentActivity screen : SCREENS) {
                // Calling onStop on each fragment directly leaves the activity itself untouched.
                for (Fragment page : screen.getSupportFragmentManager().getFragments()) {
                    page.onStop();
                }
            }
            // Emptied so that the next test stops only its own screens.
            SCREENS.clear();
            // Without idling the looper: a screen's animation may still be running.
            mediaServer.get().onDestroy();
            // The next test is a new device: the app's preferences, which two classes keep for the
            // process, start empty.
            for (Class<?> holder : new Class<?>[] {Prefs.class, PreferenceManager.class}) {
                // Every static SharedPreferences field of each holder is found by its type. commit
                // writes synchronously, so the clear is done before the next test reads.
                for (Field field : holder.getDeclaredFields()) {
                    if (field.getType() == SharedPreferences.class) {
                        ReflectionHelpers.<SharedPreferences>getStaticField(field).edit().clear().commit();
                    }
                }
            }
            // The default teardown runs last, after the app's state is cleared.
            super.afterTest(method);
        }
    }

    /** An app that ended its process itself (onTerminate, then exit) is not terminated again. */
    @Override
    protected void afterTest(FrameworkMethod method, Method bootstrappedMethod) {
        // remove both reads and clears the flag, so an exit in one test does not mark the next;
        // the value is the exit status.
        if (System.getProperties().remove(EXITED) != null) {
            try {
                // RuntimeEnvironment is loaded through the test's sandbox class loader, so the
                // field set is the copy the test ran with, not the runner's own class.
                Class<?> environment = bootstrappedMethod.getDeclaringClass().getClassLoader()
                        .loadClass(RuntimeEnvironment.class.getName());
                ReflectionHelpers.setStaticField(environment, "application", null);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        super.afterTest(method, bootstrappedMethod);
    }

    @Override
    protected Collection<Interceptor> findInterceptors() {
        // Keeps the base interceptors and adds ExitInterceptor to them.
        List<Interceptor> interceptors = new ArrayList<Interceptor>(super.findInterceptors());
        interceptors.add(new ExitInterceptor());
        return interceptors;
    }

    /** Lets System.exit return: the host, not the app, ends the process. */
    public static class ExitInterceptor extends Interceptor {

        public ExitInterceptor() {
            super(EXIT);
        }

        @Override
        public Function<Object, Object> handle(MethodSignature signature) {
            return new Function<Object, Object>() {
                @Override
                public Object call(Class<?> theClass, Object value, Object[] params) {
                    // params[0] is exit's boxed int status. The call records it and returns null,
                    // as exit returns nothing.
                    keepRunning((Integer) params[0]);
                    return null;
                }
            };
        }

        @Override
        public MethodHandle getMethodHandle(String methodName, MethodType type)
                throws NoSuchMethodException, IllegalAccessException {
            // For the intercepted exit the requested type takes an int and returns void, which
            // matches keepRunning, so findStatic binds it.
            return MethodHandles.lookup().findStatic(ExitInterceptor.class, "keepRunning", type);
        }

        @SuppressWarnings("unused")
        private static void keepRunning(int status) {
            // Records the status as a string in the JVM-wide system properties, where the runner's
            // afterTest looks for it.
            System.setProperty(EXITED, String.valueOf(status));
        }
    }
}
