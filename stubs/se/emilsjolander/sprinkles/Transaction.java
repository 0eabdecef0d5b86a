/*
 * Stand-in for the Sprinkles ORM (no registry serves the library): a small working replacement
 * over Android's SQLite, written for this app from its callers; see README.md.
 */
package se.emilsjolander.sprinkles;

import android.database.sqlite.SQLiteDatabase;

/** Begins a database transaction; finish() commits it if it was marked successful. */
public class Transaction {

    private final SQLiteDatabase db;
    private boolean successful;

    public Transaction() {
        db = Sprinkles.getDatabase();
        db.beginTransaction();
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public void finish() {
        if (successful) {
            db.setTransactionSuccessful();
        }
        db.endTransaction();
    }
}
