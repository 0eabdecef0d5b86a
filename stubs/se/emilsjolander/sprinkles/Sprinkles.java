/*
 * Stand-in for the Sprinkles ORM (no registry serves the library): a small working replacement
 * over Android's SQLite, written for this app from its callers; see README.md.
 */
package se.emilsjolander.sprinkles;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The database of the process. Its version is the initial version plus one per migration; a new
 * database runs every migration, an older one the migrations it has not had yet.
 */
public final class Sprinkles {

    private static Sprinkles instance;

    private final Context context;
    private final String databaseName;
    private final int initialVersion;
    private final List<Migration> migrations = new ArrayList<Migration>();
    private SQLiteDatabase database;

    private Sprinkles(Context context, String databaseName, int initialVersion) {
        this.context = context.getApplicationContext();
        this.databaseName = databaseName;
        this.initialVersion = initialVersion;
    }

    public static synchronized Sprinkles init(Context context, String databaseName, int initialVersion) {
        instance = new Sprinkles(context, databaseName, initialVersion);
        return instance;
    }

    public synchronized void addMigration(Migration migration) {
        migrations.add(migration);
    }

    static synchronized SQLiteDatabase getDatabase() {
        if (instance == null) {
            throw new IllegalStateException("Sprinkles.init was not called");
        }
        if (instance.database == null) {
            instance.database = instance.new Helper().getWritableDatabase();
        }
        return instance.database;
    }

    private class Helper extends SQLiteOpenHelper {

        Helper() {
            super(context, databaseName, null, Math.max(1, initialVersion + migrations.size()));
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            migrate(db, 0);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            migrate(db, oldVersion - initialVersion);
        }

        private void migrate(SQLiteDatabase db, int from) {
            for (int i = Math.max(0, from); i < migrations.size(); i++) {
                migrations.get(i).execute(db);
            }
        }
    }
}
