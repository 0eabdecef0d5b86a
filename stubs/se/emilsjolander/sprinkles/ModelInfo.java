/*
 * Stand-in for the Sprinkles ORM (no registry serves the library): a small working replacement
 * over Android's SQLite, written for this app from its callers; see README.md.
 */
package se.emilsjolander.sprinkles;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.emilsjolander.sprinkles.annotations.AutoIncrement;
import se.emilsjolander.sprinkles.annotations.Column;
import se.emilsjolander.sprinkles.annotations.Key;
import se.emilsjolander.sprinkles.annotations.Table;

/** The table of a model class: its name from @Table, its columns from the @Column fields. */
final class ModelInfo {

    private static final Map<Class<?>, ModelInfo> CACHE = new HashMap<Class<?>, ModelInfo>();

    final String table;
    final List<Field> columns = new ArrayList<Field>();
    final List<Field> keys = new ArrayList<Field>();
    Field autoIncrement;

    private ModelInfo(Class<?> clazz) {
        Table t = clazz.getAnnotation(Table.class);
        if (t == null) {
            throw new IllegalArgumentException(clazz.getName() + " has no @Table");
        }
        table = t.value();
        // the fields of the superclasses come first, so a base class's columns lead the table
        List<Class<?>> chain = new ArrayList<Class<?>>();
        for (Class<?> c = clazz; c != null && c != Model.class; c = c.getSuperclass()) {
            chain.add(0, c);
        }
        for (Class<?> c : chain) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getAnnotation(Column.class) == null) {
                    continue;
                }
                f.setAccessible(true);
                columns.add(f);
                if (f.getAnnotation(AutoIncrement.class) != null) {
                    autoIncrement = f;
                    keys.add(f);
                } else if (f.getAnnotation(Key.class) != null) {
                    keys.add(f);
                }
            }
        }
    }

    static synchronized ModelInfo of(Class<?> clazz) {
        ModelInfo info = CACHE.get(clazz);
        if (info == null) {
            info = new ModelInfo(clazz);
            CACHE.put(clazz, info);
        }
        return info;
    }

    static String name(Field f) {
        return f.getAnnotation(Column.class).value();
    }

    String createTableSql() {
        StringBuilder sb = new StringBuilder("CREATE TABLE ").append(table).append("(");
        for (int i = 0; i < columns.size(); i++) {
            Field f = columns.get(i);
            sb.append(i == 0 ? "" : ", ").append(name(f)).append(' ').append(sqlType(f.getType()));
            if (f == autoIncrement) {
                sb.append(" PRIMARY KEY AUTOINCREMENT");
            }
        }
        if (autoIncrement == null && !keys.isEmpty()) {
            sb.append(", PRIMARY KEY(");
            for (int i = 0; i < keys.size(); i++) {
                sb.append(i == 0 ? "" : ", ").append(name(keys.get(i)));
            }
            sb.append(")");
        }
        return sb.append(")").toString();
    }

    private static String sqlType(Class<?> type) {
        if (type == int.class || type == long.class || type == short.class || type == byte.class
                || type == boolean.class || type == Integer.class || type == Long.class
                || type == Short.class || type == Boolean.class) {
            return "INTEGER";
        }
        if (type == float.class || type == double.class || type == Float.class || type == Double.class) {
            return "REAL";
        }
        return "TEXT";
    }

    /** The key columns as a where clause with one '?' each, and their values in order. */
    String keyWhere() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < keys.size(); i++) {
            sb.append(i == 0 ? "" : " AND ").append(name(keys.get(i))).append("=?");
        }
        return sb.toString();
    }

    String[] keyArgs(Model model) {
        String[] args = new String[keys.size()];
        for (int i = 0; i < args.length; i++) {
            Object v = get(keys.get(i), model);
            args[i] = v instanceof Boolean ? (((Boolean) v) ? "1" : "0") : String.valueOf(v);
        }
        return args;
    }

    ContentValues values(Model model) {
        ContentValues cv = new ContentValues();
        for (Field f : columns) {
            if (f == autoIncrement) {
                continue;
            }
            Object v = get(f, model);
            String col = name(f);
            if (v == null) {
                cv.putNull(col);
            } else if (v instanceof Boolean) {
                cv.put(col, ((Boolean) v) ? 1 : 0);
            } else if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte) {
                cv.put(col, ((Number) v).longValue());
            } else if (v instanceof Float || v instanceof Double) {
                cv.put(col, ((Number) v).doubleValue());
            } else {
                // Any type not matched above is stored as its toString() text, unlike Sprinkles,
                // which converts each type through its registered type serializer.
                cv.put(col, v.toString());
            }
        }
        return cv;
    }

    <T> T read(Class<T> clazz, Cursor cursor) {
        try {
            T model = clazz.newInstance();
            for (Field f : columns) {
                int index = cursor.getColumnIndex(name(f));
                if (index < 0 || cursor.isNull(index)) {
                    continue;
                }
                Class<?> type = f.getType();
                if (type == int.class || type == Integer.class) {
                    f.set(model, cursor.getInt(index));
                } else if (type == long.class || type == Long.class) {
                    f.set(model, cursor.getLong(index));
                } else if (type == short.class || type == Short.class) {
                    f.set(model, cursor.getShort(index));
                } else if (type == byte.class) {
                    f.set(model, (byte) cursor.getInt(index));
                } else if (type == boolean.class || type == Boolean.class) {
                    f.set(model, cursor.getInt(index) != 0);
                } else if (type == float.class || type == Float.class) {
                    f.set(model, cursor.getFloat(index));
                } else if (type == double.class || type == Double.class) {
                    f.set(model, cursor.getDouble(index));
                } else {
                    // Any other type is set from the column's string, so a field of some other
                    // type gets no conversion here, where Sprinkles would use its type serializer.
                    f.set(model, cursor.getString(index));
                }
            }
            return model;
        } catch (InstantiationException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static Object get(Field f, Object model) {
        try {
            return f.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Puts the arguments in place of the '?' marks of the SQL, in order, as the library does (so
     * a table name may be an argument too): numbers as they are, everything else as an escaped
     * string literal. Arguments beyond the last mark are left out.
     */
    static String insertArgs(String sql, Object[] args) {
        if (args == null || args.length == 0) {
            return sql;
        }
        StringBuilder sb = new StringBuilder();
        int next = 0;
        for (int i = 0; i < sql.length(); i++) {
            char c = sql.charAt(i);
            if (c == '?' && next < args.length) {
                Object arg = args[next++];
                if (arg instanceof Number) {
                    sb.append(arg);
                } else if (arg instanceof Boolean) {
                    sb.append(((Boolean) arg) ? 1 : 0);
                } else {
                    sb.append(DatabaseUtils.sqlEscapeString(String.valueOf(arg)));
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
