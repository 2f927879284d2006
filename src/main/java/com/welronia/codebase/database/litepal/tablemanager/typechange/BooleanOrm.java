/*
 * Maps boolean and java.lang.Boolean field types to the SQLite integer column type; any other
 * type, or null, gives null.
 */
package com.welronia.codebase.database.litepal.tablemanager.typechange;

/**
 * Boolean
 */
public class BooleanOrm extends OrmChange {
    @Override
    public String object2Relation(String fieldType) {
        if (fieldType != null && (fieldType.equals("boolean") || fieldType.equals("java.lang.Boolean"))) {
            return "integer";
        }
        return null;
    }
}
