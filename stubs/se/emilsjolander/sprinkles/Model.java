/*
 * Stand-in for the Sprinkles ORM (no registry serves the library): a small working replacement
 * over Android's SQLite, written for this app from its callers; see README.md.
 */
package se.emilsjolander.sprinkles;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alnolia.pad.framework.data.SelectableItem;

/**
 * A row of the table its class names. A row is found by its key columns: save() updates the row
 * with the same key, or inserts one; an auto-increment key is numbered by the database.
 * The app shows its models in selectable lists, so a model is a SelectableItem too.
 */
public abstract class Model extends SelectableItem {

    public boolean exists() {
        ModelInfo info = ModelInfo.of(getClass());
        if (info.keys.isEmpty()) {
            return false;
        }
        Cursor c = Sprinkles.getDatabase().rawQuery(
                "SELECT COUNT(*) FROM " + info.table + " WHERE " + info.keyWhere(), info.keyArgs(this));
        try {
            return c.moveToFirst() && c.getLong(0) > 0;
        } finally {
            c.close();
        }
    }

    public boolean save() {
        Transaction t = new Transaction();
        try {
            t.setSuccessful(save(t));
            return t.isSuccessful();
        } finally {
            t.finish();
        }
    }

    /** Called before each save, so that a model can fill its columns from other fields. */
    protected void beforeSave() {
    }

    /** Saves on a background thread. */
    public void saveAsync() {
        // The boolean from save() is dropped, and no callback reports the outcome, unlike
        // Sprinkles, whose saveAsync can take a callback for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                save();
            }
        }).start();
    }

    public boolean save(Transaction t) {
        // Only beforeSave runs here; Sprinkles also asks isValid() before saving and calls
        // beforeCreate() when a new row is inserted, and neither happens in this stub.
        beforeSave();
        ModelInfo info = ModelInfo.of(getClass());
        SQLiteDatabase db = Sprinkles.getDatabase();
        if (exists()) {
            return db.update(info.table, info.values(this), info.keyWhere(), info.keyArgs(this)) > 0;
        }
        long id = db.insert(info.table, null, info.values(this));
        if (id < 0) {
            return false;
        }
        if (info.autoIncrement != null) {
            try {
                if (info.autoIncrement.getType() == int.class) {
                    info.autoIncrement.setInt(this, (int) id);
                } else {
                    info.autoIncrement.setLong(this, id);
                }
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return true;
    }

    public void delete() {
        ModelInfo info = ModelInfo.of(getClass());
        Sprinkles.getDatabase().delete(info.table, info.keyWhere(), info.keyArgs(this));
    }
}
