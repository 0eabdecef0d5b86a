/*
 * Stand-in for the Sprinkles ORM (no registry serves the library): a small working replacement
 * over Android's SQLite, written for this app from its callers; see README.md.
 */
package se.emilsjolander.sprinkles;

/** A statement that returns no rows; the arguments take the places of its '?' marks. */
public class SqlStatement {

    private final String sql;

    public SqlStatement(String sql) {
        this.sql = sql;
    }

    public void execute(Object... args) {
        Sprinkles.getDatabase().execSQL(ModelInfo.insertArgs(sql, args));
    }
}
