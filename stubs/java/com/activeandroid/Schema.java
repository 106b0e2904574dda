// Stand-in for ActiveAndroid: table layout of a Model class, read from its annotations.
package com.activeandroid;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteProgram;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Used by Model and the query builders: table name, columns, create statement, binding of values
 * as "?" arguments and building models from cursor rows.
 */
public final class Schema {

    public static final String ID_COLUMN = "Id";

    private static final Map<Class<?>, Schema> SCHEMAS = new ConcurrentHashMap<>();

    private final Class<? extends Model> type;
    private final String tableName;
    final List<Field> fields = new ArrayList<>();
    final List<String> columns = new ArrayList<>();
    private final String createSql;

    private Schema(Class<? extends Model> type) {
        this.type = type;
        Table table = type.getAnnotation(Table.class);
        tableName = table != null ? table.name() : type.getSimpleName();

        // superclass columns first
        List<Class<?>> hierarchy = new ArrayList<>();
        for (Class<?> c = type; c != null && c != Model.class; c = c.getSuperclass()) {
            hierarchy.add(0, c);
        }
        // Columns get no UNIQUE, NOT NULL or other constraints, since this Column annotation has
        // only a name, unlike ActiveAndroid's.
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(quote(tableName))
                .append(" (").append(quote(ID_COLUMN)).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Class<?> c : hierarchy) {
            for (Field field : c.getDeclaredFields()) {
                Column column = field.getAnnotation(Column.class);
                if (column == null || Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
                columns.add(column.name());
                sql.append(", ").append(quote(column.name())).append(' ').append(sqlType(field));
            }
        }
        createSql = sql.append(')').toString();
    }

    public static Schema of(Class<? extends Model> type) {
        Schema schema = SCHEMAS.get(type);
        if (schema == null) {
            schema = new Schema(type);
            SCHEMAS.put(type, schema);
        }
        return schema;
    }

    public String getTableName() {
        return tableName;
    }

    /** The open database, with this class's table created if it is not there yet. */
    public SQLiteDatabase getDatabase() {
        return ActiveAndroid.getDatabase(type, createSql);
    }

    public static String quote(String name) {
        return "\"" + name.replace("\"", "\"\"") + "\"";
    }

    /** Binds values to the statement's "?" from index 1 on, each with its own SQLite type. */
    public static void bind(SQLiteProgram program, Object[] values) {
        for (int i = 0; i < values.length; i++) {
            Object value = values[i];
            int index = i + 1;
            if (value == null) {
                program.bindNull(index);
            } else if (value instanceof Integer || value instanceof Long
                    || value instanceof Short || value instanceof Byte) {
                program.bindLong(index, ((Number) value).longValue());
            } else if (value instanceof Float || value instanceof Double) {
                program.bindDouble(index, ((Number) value).doubleValue());
            } else if (value instanceof Boolean) {
                program.bindLong(index, (Boolean) value ? 1 : 0);
            } else if (value instanceof Date) {
                program.bindLong(index, ((Date) value).getTime());
            } else {
                program.bindString(index, value.toString());
            }
        }
    }

    /** Builds a model from the cursor's current row; columns the cursor lacks are left alone. */
    public <T extends Model> T read(Cursor cursor) {
        T model;
        try {
            Constructor<? extends Model> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            @SuppressWarnings("unchecked")
            T created = (T) constructor.newInstance();
            model = created;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot create " + type.getName(), e);
        }
        int idIndex = cursor.getColumnIndex(ID_COLUMN);
        if (idIndex >= 0 && !cursor.isNull(idIndex)) {
            model.setRowId(cursor.getLong(idIndex));
        }
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            int index = cursor.getColumnIndex(columns.get(i));
            if (index < 0) {
                continue;
            }
            Object value = cursor.isNull(index) ? null : readValue(cursor, index, field.getType());
            if (value == null && field.getType().isPrimitive()) {
                continue;
            }
            try {
                field.set(model, value);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Cannot set " + field, e);
            }
        }
        return model;
    }

    Object[] values(Model model) {
        Object[] values = new Object[fields.size()];
        for (int i = 0; i < values.length; i++) {
            try {
                values[i] = fields.get(i).get(model);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("Cannot read " + fields.get(i), e);
            }
        }
        return values;
    }

    private static Object readValue(Cursor cursor, int index, Class<?> t) {
        if (t == int.class || t == Integer.class) {
            return cursor.getInt(index);
        } else if (t == long.class || t == Long.class) {
            return cursor.getLong(index);
        } else if (t == float.class || t == Float.class) {
            return cursor.getFloat(index);
        } else if (t == double.class || t == Double.class) {
            return cursor.getDouble(index);
        } else if (t == boolean.class || t == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (t == Date.class) {
            return new Date(cursor.getLong(index));
        }
        return cursor.getString(index);
    }

    private static String sqlType(Field field) {
        Class<?> t = field.getType();
        if (t == int.class || t == Integer.class || t == long.class || t == Long.class
                || t == boolean.class || t == Boolean.class || t == Date.class) {
            return "INTEGER";
        } else if (t == float.class || t == Float.class || t == double.class || t == Double.class) {
            return "REAL";
        } else if (t == String.class) {
            return "TEXT";
        }
        // ActiveAndroid also stores Model references as their row id, enums by name, and other
        // types through serializers; this stub rejects any field outside these few types when the
        // class is first used.
        throw new IllegalArgumentException("Unsupported column type " + t.getName() + " of " + field);
    }
}
