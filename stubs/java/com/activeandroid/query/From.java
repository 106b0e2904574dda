// Stand-in for ActiveAndroid: the table, conditions and order of a Select or Delete.
package com.activeandroid.query;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteCursorDriver;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQuery;
import android.database.sqlite.SQLiteStatement;

import com.activeandroid.Model;
import com.activeandroid.Schema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Conditions are the caller's SQL with "?" marks; the values are bound, never put into the SQL.
 * For a Delete, execute and executeSingle return the rows they removed.
 */
public final class From {

    private final Schema schema;
    private final boolean delete;
    private final StringBuilder where = new StringBuilder();
    private final List<Object> arguments = new ArrayList<>();
    private String orderBy;

    From(Class<? extends Model> table, boolean delete) {
        this.schema = Schema.of(table);
        this.delete = delete;
    }

    public From where(String clause, Object... args) {
        return and(clause, args);
    }

    public From and(String clause, Object... args) {
        where.append(where.length() == 0 ? " WHERE (" : " AND (").append(clause).append(')');
        if (args != null) {
            arguments.addAll(Arrays.asList(args));
        }
        return this;
    }

    public From orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    /**
     * ActiveAndroid returns null from a Delete's execute and executeSingle; this stub returns the
     * removed rows, read within the same transaction.
     */
    public <T extends Model> List<T> execute() {
        return run(false);
    }

    /** The first matching row, or null. */
    public <T extends Model> T executeSingle() {
        List<T> rows = run(true);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private <T extends Model> List<T> run(boolean single) {
        SQLiteDatabase db = schema.getDatabase();
        String table = Schema.quote(schema.getTableName());
        String id = Schema.quote(Schema.ID_COLUMN);
        StringBuilder sql = new StringBuilder("SELECT * FROM ").append(table).append(where);
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(orderBy);
        }
        if (single) {
            sql.append(" LIMIT 1");
        }
        final Object[] args = arguments.toArray();

        List<T> rows;
        if (delete) {
            db.beginTransaction();
        }
        try {
            rows = select(db, sql.toString(), args);
            if (delete && !rows.isEmpty()) {
                String deleteSql = single
                        ? "DELETE FROM " + table + " WHERE " + id + " = ?"
                        : "DELETE FROM " + table + where;
                SQLiteStatement statement = db.compileStatement(deleteSql);
                try {
                    Schema.bind(statement, single ? new Object[]{rows.get(0).getId()} : args);
                    statement.executeUpdateDelete();
                } finally {
                    statement.close();
                }
            }
            if (delete) {
                db.setTransactionSuccessful();
            }
        } finally {
            if (delete) {
                db.endTransaction();
            }
        }
        return rows;
    }

    private <T extends Model> List<T> select(SQLiteDatabase db, String sql, final Object[] args) {
        List<T> rows = new ArrayList<>();
        Cursor cursor = db.rawQueryWithFactory(new SQLiteDatabase.CursorFactory() {
            @Override
            public Cursor newCursor(SQLiteDatabase database, SQLiteCursorDriver driver, String editTable, SQLiteQuery query) {
                // Arguments keep their Java type through Schema.bind, while ActiveAndroid turns
                // them all into strings for rawQuery.
                Schema.bind(query, args);
                return new SQLiteCursor(driver, editTable, query);
            }
        }, sql, null, schema.getTableName());
        try {
            while (cursor.moveToNext()) {
                T row = schema.read(cursor);
                rows.add(row);
            }
        } finally {
            cursor.close();
        }
        return rows;
    }
}
