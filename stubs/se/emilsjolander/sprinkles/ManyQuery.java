/*
 * Stand-in for the Sprinkles ORM (no registry serves the library): a small working replacement
 * over Android's SQLite, written for this app from its callers; see README.md.
 */
package se.emilsjolander.sprinkles;

/** A query for many rows: get() opens a cursor over them. */
public final class ManyQuery<T extends Model> {

    private final Class<T> clazz;
    private final String sql;

    ManyQuery(Class<T> clazz, String sql) {
        this.clazz = clazz;
        this.sql = sql;
    }

    public CursorList<T> get() {
        return new CursorList<T>(clazz, Sprinkles.getDatabase().rawQuery(sql, null));
    }
}
