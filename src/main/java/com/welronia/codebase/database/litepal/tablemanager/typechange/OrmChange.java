package com.welronia.codebase.database.litepal.tablemanager.typechange;

/**
 * desc   :  属性类型变化抽象类
 */
public abstract class OrmChange {

    /**
     * @param fieldType 源类型名称
     * @return SQLiteDatabase类型的字符串
     */
    public abstract String object2Relation(String fieldType);

}
