/*
 * Stand-in for the Sprinkles ORM (no registry serves the library): a small working replacement
 * over Android's SQLite, written for this app from its callers; see README.md.
 */
package se.emilsjolander.sprinkles;

import android.database.Cursor;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.List;

/** The rows of a query, read into models on demand. */
public final class CursorList<T extends Model> implements Closeable {

    private final Class<T> clazz;
    private final Cursor cursor;

    CursorList(Class<T> clazz, Cursor cursor) {
        this.clazz = clazz;
        this.cursor = cursor;
    }

    public List<T> asList() {
        List<T> list = new ArrayList<T>();
        ModelInfo info = ModelInfo.of(clazz);
        for (cursor.moveToPosition(-1); cursor.moveToNext(); ) {
            list.add(info.read(clazz, cursor));
        }
        return list;
    }

    @Override
    public void close() {
        cursor.close();
    }
}
