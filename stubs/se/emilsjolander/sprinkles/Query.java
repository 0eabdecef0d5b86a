/*
 * Stand-in for the Sprinkles ORM (no registry serves the library): a small working replacement
 * over Android's SQLite, written for this app from its callers; see README.md.
 */
package se.emilsjolander.sprinkles;

/** Queries whose rows are read into models; the arguments take the places of the '?' marks. */
public final class Query {

    private Query() {
    }

    public static <T extends Model> OneQuery<T> one(Class<T> clazz, String sql, Object... args) {
        return new OneQuery<T>(clazz, ModelInfo.insertArgs(sql, args));
    }

    public static <T extends Model> ManyQuery<T> many(Class<T> clazz, String sql, Object... args) {
        return new ManyQuery<T>(clazz, ModelInfo.insertArgs(sql, args));
    }
}
