/*
 * Maps java.util.Date fields to an integer column; any other type, or null, gives null.
 */
package com.welronia.codebase.database.litepal.tablemanager.typechange;

/**
 * date
 */
public class DateOrm extends OrmChange {
    @Override
    public String object2Relation(String fieldType) {
        if (fieldType != null && fieldType.equals("java.util.Date")) {
            return "integer";
        }
        return null;
    }
}
