/*
 * Stand-in for the Sprinkles ORM (no registry serves the library): a small working replacement
 * over Android's SQLite, written for this app from its callers; see README.md.
 */
package se.emilsjolander.sprinkles;

import android.database.Cursor;

/** A query for one row: get() gives the first row's model, or null when there is none. */
public final class OneQuery<T extends Model> {

    private final Class<T> clazz;
    private final String sql;

    OneQuery(Class<T> clazz, String sql) {
        this.clazz = clazz;
        this.sql = sql;
    }

    public T get() {
        Cursor c = Sprinkles.getDatabase().rawQuery(sql, null);
        try {
            return c.moveToFirst() ? ModelInfo.of(clazz).read(clazz, c) : null;
        } finally {
            c.close();
        }
    }
}
