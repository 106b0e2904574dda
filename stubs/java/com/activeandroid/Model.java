// Stand-in for ActiveAndroid: base class of stored objects, one table row each.
package com.activeandroid;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * The row id lives in the column "Id"; the field is private so subclasses may have their own
 * field named id.
 */
public abstract class Model {

    private Long mId;

    public final Long getId() {
        return mId;
    }

    final void setRowId(Long id) {
        mId = id;
    }

    /** Inserts the row, or writes it again under its row id once it has one. */
    public final Long save() {
        Schema schema = Schema.of(getClass());
        SQLiteDatabase db = schema.getDatabase();
        Object[] values = schema.values(this);

        StringBuilder names = new StringBuilder();
        StringBuilder marks = new StringBuilder();
        Object[] args = values;
        if (mId != null) {
            names.append(Schema.quote(Schema.ID_COLUMN));
            marks.append('?');
            args = new Object[values.length + 1];
            args[0] = mId;
            System.arraycopy(values, 0, args, 1, values.length);
        }
        for (String column : schema.columns) {
            if (names.length() > 0) {
                names.append(", ");
                marks.append(", ");
            }
            names.append(Schema.quote(column));
            marks.append('?');
        }
        String table = Schema.quote(schema.getTableName());
        // A row that already has an id is rewritten with INSERT OR REPLACE, which swaps in a whole
        // new row, where ActiveAndroid runs an UPDATE.
        String sql = names.length() == 0
                ? "INSERT INTO " + table + " DEFAULT VALUES"
                : "INSERT OR REPLACE INTO " + table + " (" + names + ") VALUES (" + marks + ")";

        SQLiteStatement statement = db.compileStatement(sql);
        try {
            Schema.bind(statement, args);
            long rowId = statement.executeInsert();
            // ActiveAndroid keeps the -1 from a failed insert as the id; this stub throws instead.
            if (rowId == -1) {
                throw new SQLException("Could not save into " + table);
            }
            mId = rowId;
        } finally {
            statement.close();
        }
        return mId;
    }

    /** Removes the row; a later save inserts a new one. */
    public final void delete() {
        if (mId == null) {
            return;
        }
        Schema schema = Schema.of(getClass());
        SQLiteStatement statement = schema.getDatabase().compileStatement("DELETE FROM "
                + Schema.quote(schema.getTableName()) + " WHERE " + Schema.quote(Schema.ID_COLUMN) + " = ?");
        try {
            Schema.bind(statement, new Object[]{mId});
            statement.executeUpdateDelete();
        } finally {
            statement.close();
        }
        mId = null;
    }
}
