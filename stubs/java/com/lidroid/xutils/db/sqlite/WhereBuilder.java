// Stand-in for xUtils 2's WhereBuilder (com.lidroid.xutils): one "column op value" condition whose
// value is kept apart as an SQL parameter.
package com.lidroid.xutils.db.sqlite;

public class WhereBuilder {
    private final String mSql;
    private final String[] mArgs;

    private WhereBuilder(String sql, String[] args) {
        mSql = sql;
        mArgs = args;
    }

    public static WhereBuilder b(String column, String op, Object value) {
        String col = "\"" + column + "\"";
        if (value == null) {
            return new WhereBuilder(col + " IS NULL", new String[0]);
        }
        return new WhereBuilder(col + " " + op + " ?", new String[] {String.valueOf(value)});
    }

    /** The condition with a "?" for its value. */
    @Override
    public String toString() {
        return mSql;
    }

    public String[] getArgs() {
        return mArgs;
    }
}
