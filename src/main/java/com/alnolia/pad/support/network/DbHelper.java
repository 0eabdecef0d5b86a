/*
 * Thin wrappers over Sprinkles queries that return lists of models. queryAll reads the table name
 * from the class's @Table annotation, so a class without that annotation throws
 * NullPointerException.
 */
package com.alnolia.pad.support.network;

import java.util.List;

import se.emilsjolander.sprinkles.Model;
import se.emilsjolander.sprinkles.Query;
import se.emilsjolander.sprinkles.annotations.Table;

public class DbHelper {

    public static <T extends Model> List<T> queryList(Class<T> clazz, String sql, Object... args) {
        return Query.many(clazz, sql, args).get().asList();
    }

    public static <T extends Model> List<T> queryAll(Class<T> clazz) {
        return queryList(clazz, "SELECT * FROM " + clazz.getAnnotation(Table.class).value());
    }
}
