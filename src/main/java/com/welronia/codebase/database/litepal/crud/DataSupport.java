package com.welronia.codebase.database.litepal.crud;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welronia.codebase.database.litepal.tablemanager.typechange.BooleanOrm;
import com.welronia.codebase.database.litepal.tablemanager.typechange.DateOrm;
import com.welronia.codebase.database.litepal.tablemanager.typechange.OrmChange;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;

/**
 * Base of the persisted models: save() writes the object as one row of a table named after its
 * class, in the app's database "codebase.db". The table is created on first use with an "id"
 * key and one column per non-static, non-transient field of the class and its superclasses below
 * this one, typed through the OrmChange classes. A field holding another DataSupport is stored
 * as "<field>_id", the id of that object's row, so it must be saved first (as
 * DataBasesSupport.saveEager does). Fields of other types are not stored.
 */
public abstract class DataSupport {

    private static final String DATABASE_NAME = "codebase.db";

    /**
     * columnType tries these in order, and the first non-null type wins. BooleanOrm and DateOrm
     * are asked before the numeric and text mapping below.
     */
    private static final OrmChange[] ORM_CHANGES = {
            new BooleanOrm(),
            new DateOrm(),
            new OrmChange() {
                @Override
                public String object2Relation(String fieldType) {
                    switch (fieldType) {
                        case "int": case "java.lang.Integer":
                        case "long": case "java.lang.Long":
                        case "short": case "java.lang.Short":
                        case "byte": case "java.lang.Byte":
                            return "integer";
                        case "float": case "java.lang.Float":
                        case "double": case "java.lang.Double":
                            return "real";
                        case "char": case "java.lang.Character":
                        case "java.lang.String":
                            return "text";
                    }
                    // Any other type gets no column, and save() skips the field.
                    return null;
                }
            }
    };

    /**
     * Row id once saved; 0 before.
     */
    private long baseObjId;

    protected DataSupport() {
    }

    /**
     * Inserts this object, or updates its row when it was saved before.
     *
     * @return false when the database refused the row
     */
    public synchronized boolean save() {
        // The table name is the lower-cased simple class name. Model classes with the same simple
        // name in different packages therefore use one table.
        String table = getClass().getSimpleName().toLowerCase();
        // The table is only created, never altered. Its columns are those of the fields when it
        // was first created.
        StringBuilder create = new StringBuilder("create table if not exists " + table + " (id integer primary key autoincrement");
        ContentValues values = new ContentValues();
        // Walks up from the concrete class and stops below DataSupport. Inherited fields are
        // stored, and baseObjId never is.
        for (Class<?> c = getClass(); c != DataSupport.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                // Static and transient fields are left out of both the table and the row.
                if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) continue;
                field.setAccessible(true);
                Object value;
                try {
                    value = field.get(this);
                } catch (IllegalAccessException e) {
                    continue;
                }
                // Column names are lower-cased field names, so two fields that differ only in case
                // map to one column.
                String column = field.getName().toLowerCase();
                if (DataSupport.class.isAssignableFrom(field.getType())) {
                    column += "_id";
                    create.append(", ").append(column).append(" integer");
                    // A referenced object that was never saved (id 0) is stored as null. It is not
                    // saved here.
                    if (value != null && ((DataSupport) value).baseObjId > 0) {
                        values.put(column, ((DataSupport) value).baseObjId);
                    } else {
                        values.putNull(column);
                    }
                    continue;
                }
                String type = columnType(field.getType().getName());
                if (type == null) continue;
                create.append(", ").append(column).append(" ").append(type);
                if (value == null) {
                    values.putNull(column);
                } else if (value instanceof Boolean) {
                    // Booleans are stored as 1 or 0, and dates as epoch milliseconds.
                    values.put(column, (Boolean) value ? 1 : 0);
                } else if (value instanceof Date) {
                    values.put(column, ((Date) value).getTime());
                } else if (value instanceof Float || value instanceof Double) {
                    // Float and Double keep their fraction. Every other Number is stored as a
                    // long.
                    values.put(column, ((Number) value).doubleValue());
                } else if (value instanceof Number) {
                    values.put(column, ((Number) value).longValue());
                } else {
                    // String and Character values reach this branch and are stored as text.
                    values.put(column, value.toString());
                }
            }
        }
        SQLiteDatabase db = openDatabase();
        try {
            // Runs on every save, so the first save of a class creates its table.
            db.execSQL(create.append(")").toString());
            if (baseObjId > 0) {
                // If the row was deleted, the update matches nothing and returns false. The object
                // is not inserted again.
                return db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)}) > 0;
            }
            long id = db.insert(table, null, values);
            // insert returns -1 on failure. baseObjId then stays 0, so a later save tries to
            // insert again.
            if (id == -1) return false;
            baseObjId = id;
            return true;
        } finally {
            // The database is opened and closed for each save.
            db.close();
        }
    }

    private static String columnType(String fieldType) {
        for (OrmChange change : ORM_CHANGES) {
            String type = change.object2Relation(fieldType);
            if (type != null) return type;
        }
        return null;
    }

    /**
     * The database lives in the application's private database folder. No Context reaches the
     * models, so the application is taken from the running process (ActivityThread).
     */
    private static SQLiteDatabase openDatabase() {
        try {
            Context context = (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
            return context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no application to open " + DATABASE_NAME + " in", e);
        }
    }
}
