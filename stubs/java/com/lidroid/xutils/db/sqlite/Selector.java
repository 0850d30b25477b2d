// Stand-in for xUtils 2's Selector (com.lidroid.xutils): the entity type and condition of a DbUtils query.
package com.lidroid.xutils.db.sqlite;

public class Selector {
    private final Class<?> mType;
    private WhereBuilder mWhere;

    private Selector(Class<?> type) {
        mType = type;
    }

    public static Selector from(Class<?> type) {
        return new Selector(type);
    }

    public Selector where(String column, String op, Object value) {
        mWhere = WhereBuilder.b(column, op, value);
        return this;
    }

    public Class<?> getEntityType() {
        return mType;
    }

    /** The condition, or null for all rows. */
    public WhereBuilder getWhere() {
        return mWhere;
    }
}
