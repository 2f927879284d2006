/*
 * Model base class that saves an object together with every DataBasesSupport it references through
 * its own private fields. It recurses depth-first, so referenced objects are saved before the
 * object that holds them. A shared visited list stops cycles.
 */
package com.welronia.codebase.database;

import com.welronia.codebase.database.litepal.crud.DataSupport;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * 数据表支持类
 */
public class DataBasesSupport extends DataSupport {

    private boolean save(List<DataBasesSupport> saveDatas) {
        // The object is listed before recursing. For A referencing B referencing A, B finds A
        // already listed, so each is saved once, B before A.
        saveDatas.add(this);
        // Only fields declared on this class are read, so references held in superclass fields are
        // not followed.
        Field[] fields = getClass().getDeclaredFields();
        for (Field field : fields) {
            // 仅处理只有 private 修饰的字段
            if (field.getModifiers() == Modifier.PRIVATE) {
                field.setAccessible(true);
                Object object = null;
                try {
                    object = field.get(this);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
                if (object != null && object instanceof DataBasesSupport) {
                    // 为了避免出现循环依赖的关系 重复对象不在存储
                    if(!saveDatas.contains(object)){
                        DataBasesSupport dataBasesSupport = (DataBasesSupport) object;
                        dataBasesSupport.save(saveDatas);
                    }
                }
            }
        }
        // The returned value is this object's own save result; the results of nested saves are not
        // combined.
        return super.save();
    }

    /**
     * 会把有联系的组合数据类保存
     */
    public boolean saveEager() {
        return save(new ArrayList<DataBasesSupport>());
    }
}
