/*
 * Stand-in for the Sprinkles ORM (no registry serves the library): a small working replacement
 * over Android's SQLite, written for this app from its callers; see README.md.
 */
package se.emilsjolander.sprinkles;

import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/** One schema step: the statements run in order when the database reaches this step. */
public class Migration {

    private final List<String> statements = new ArrayList<String>();

    public void createTable(Class<? extends Model> clazz) {
        statements.add(ModelInfo.of(clazz).createTableSql());
    }

    void execute(SQLiteDatabase db) {
        for (String sql : statements) {
            db.execSQL(sql);
        }
    }
}
