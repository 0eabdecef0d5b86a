/*
 * Compares every resource id that R.java declares with the name that the packaged resources give
 * that id, so R.java and the packaged table cannot drift apart unnoticed. Each int constant of
 * each R inner class is looked up by id and its name turned back into the R.java form.
 */
package com.cyvolio.kankan.pad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Every resource that aapt packaged must carry the id the committed R.java gives it
 * (res/values/public.xml pins them); a resource left unpinned takes another constant's id.
 * Only resources are read, so the plain Application stands in for the app's own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourceIdConsistencyTest {

    @Test
    public void everyPackagedResourceHasItsRJavaId() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int found = 0;
        for (Class<?> type : R.class.getDeclaredClasses()) {
            // styleable's int fields are attribute indexes within a styleable array, not resource
            // ids, so looking them up would give false results.
            if (type.getSimpleName().equals("styleable")) {
                continue;
            }
            for (Field field : type.getFields()) {
                // Only static int fields can be resource ids, so array fields and anything else
                // are passed over.
                if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class) {
                    continue;
                }
                int id = field.getInt(null);
                String name;
                try {
                    name = res.getResourceName(id);
                } catch (Resources.NotFoundException e) {
                    continue;
                }
                // a style Foo.Bar is R.style.Foo_Bar
                int slash = name.indexOf('/') + 1;
                // The id in hex is the failure message, so a mismatch shows which id went astray.
                assertEquals("0x" + Integer.toHexString(id),
                        "com.cyvolio.kankan.pad:" + type.getSimpleName() + "/" + field.getName(),
                        name.substring(0, slash) + name.substring(slash).replace('.', '_'));
                found++;
            }
        }
        // If no constant resolved, the loop would pass without comparing anything; this catches
        // that case.
        assertTrue("no resource of R.java was packaged", found > 0);
    }
}
