/*
 * Checks BaseModel.saveEager on two models that refer to each other, reading the rows back with
 * raw SQL from codebase.db. The queries show the storage as the test expects it: one table per
 * class, named in lower case, references in <field>_id columns, a boolean as 1 and a Date as its
 * milliseconds. The owner → pet → owner cycle is saved without looping. A second save keeps the
 * ids and fills in the link that was still null after the first save.
 */
package com.welronia.codebase.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welronia.codebase.models.BaseModel;
import com.welronia.hkf.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DataBasesSupportTest extends AppTestSupport {

    public static class Owner extends BaseModel {
        private String name;
        private Pet pet;
    }

    public static class Pet extends BaseModel {
        private String name;
        private boolean tame;
        private Date born;
        private Owner owner;
    }

    private static String rows(String sql) {
        // Opens the same database file the models write to; it is closed again after each query.
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("codebase.db", 0, null);
        try (Cursor c = db.rawQuery(sql, null)) {
            StringBuilder out = new StringBuilder();
            while (c.moveToNext()) {
                // Joins the columns with "," and ends each row with ";", e.g. "1,Ann,1;".
                for (int i = 0; i < c.getColumnCount(); i++) out.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "," : ";");
            }
            return out.toString();
        } finally {
            db.close();
        }
    }

    @Test
    public void saveEagerSavesEachRowOnceThroughACycle() {
        Owner owner = new Owner();
        Pet pet = new Pet();
        owner.name = "Ann";
        owner.pet = pet;
        pet.name = "Rex";
        pet.tame = true;
        // Stored as the millisecond value 1000.
        pet.born = new Date(1000);
        pet.owner = owner;

        assertTrue(owner.saveEager());
        // the pet is saved first, before its owner has a row
        assertEquals("1,Rex,1,1000,null;", rows("select id, name, tame, born, owner_id from pet"));
        assertEquals("1,Ann,1;", rows("select id, name, pet_id from owner"));

        // Saving again adds no rows; both ids stay 1, and the pet now gets owner_id 1 because the
        // owner row exists.
        assertTrue(owner.saveEager());
        assertEquals("1,Rex,1,1000,1;", rows("select id, name, tame, born, owner_id from pet"));
        assertEquals("1,Ann,1;", rows("select id, name, pet_id from owner"));
    }
}
