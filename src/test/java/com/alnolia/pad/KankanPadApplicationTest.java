/*
 * Starts the application's services and makes one query so the database gets created. Then it
 * lists the tables in sqlite_master and checks that exactly the nine expected tables exist.
 */
package com.alnolia.pad;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alnolia.pad.business.search.SearchHistoryStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

@RunWith(AppTestRunner.class)
public class KankanPadApplicationTest {

    @Test
    public void servicesCreateTheNineTablesOfTheDatabase() {
        KankanPadApplication app = (KankanPadApplication) RuntimeEnvironment.getApplication();
        app.initServices();
        // The database opens at its first use.
        assertEquals(0, new SearchHistoryStore().getRecords().size());
        // Opened read-only on the same database file, so the check itself cannot change the
        // schema.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("padkankan.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Set<String> tables = new TreeSet<String>();
        // Android's android_metadata and SQLite's own sqlite_ tables are left out, so only the
        // tables the app creates are counted.
        try (Cursor cursor = db.rawQuery("select name from sqlite_master where type = 'table'"
                + " and name not like 'android%' and name not like 'sqlite%'", null)) {
            while (cursor.moveToNext()) {
                tables.add(cursor.getString(0));
            }
        }
        db.close();
        // Comparing TreeSets checks the names as sets: order does not matter, but one extra or one
        // missing table fails the test.
        assertEquals(new TreeSet<String>(Arrays.asList("playRecord", "favoriteRecord", "searchRecord",
                "caption_list", "caption", "download_tasks_group", "download_tasks", "LocalVideo",
                "LocalPlayRecord")), tables);
    }
}
