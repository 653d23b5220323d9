/*
 * Reads and writes key/value rows of the settings table through the database from
 * MainDS.GetInstance(null), which must already be open because every method calls GetDatabase()
 * directly. Rows are matched by key through a bound "?" argument, and cursorToModel turns the
 * cursor's current row into a Setting. The single-row lookup returns null when no key matches, and
 * the list read returns an empty list for an empty table.
 */
package com.weldevo.bestclassicmetronome.DataSource;

import android.content.ContentValues;
import android.database.Cursor;

import com.weldevo.bestclassicmetronome.DatabaseHelper;
import com.weldevo.bestclassicmetronome.Model.Setting;

import java.util.ArrayList;
import java.util.List;

public class SettingDS {
    // Database fields
    private static String[] allColumns = { DatabaseHelper.COL_SETTING_KEY,
            DatabaseHelper.COL_SETTING_VALUE };

    /**
     * Creates new setting with given key and value
     * @param key
     * @param value
     * @return Setting
     */
    public static Setting create(String key, String value) {
        ContentValues values = new ContentValues();

        values.put(DatabaseHelper.COL_SETTING_KEY, key);
        values.put(DatabaseHelper.COL_SETTING_VALUE, value);

        // The insert's returned row id is not used; the row is read back by its key instead, so
        // the returned Setting holds what the database stored.
        MainDS.GetInstance(null).
                GetDatabase().insert(DatabaseHelper.TABLE_SETTING, null, values);

        // String.valueOf on a null key yields the text "null", so a null key is looked up as the
        // literal string "null".
        Cursor cursor = MainDS.GetInstance(null).GetDatabase().query(DatabaseHelper.TABLE_SETTING,
                allColumns, DatabaseHelper.COL_SETTING_KEY + " = ?", new String[]{ String.valueOf(key) }, null, null, null);
        cursor.moveToFirst();
        Setting newModel = cursorToModel(cursor);
        cursor.close();

        return newModel;
    }

    /**
     * Insert new Setting object
     * @param model Model to insert
     * @return Model
     */
    public static Setting insert(Setting model) {
        ContentValues values = new ContentValues();

        values.put(DatabaseHelper.COL_SETTING_KEY, model.GetKey());
        values.put(DatabaseHelper.COL_SETTING_VALUE, model.GetValue());

        MainDS.GetInstance(null).
                GetDatabase().insert(DatabaseHelper.TABLE_SETTING, null, values);

        // Returns the same object it was given, unchanged.
        return model;
    }

    /**
     * Delete Setting entity from DB
     * @param model Entity to delete
     */
    public static void delete(Setting model) {
        MainDS.GetInstance(null).
                GetDatabase().delete(DatabaseHelper.TABLE_SETTING, DatabaseHelper.COL_SETTING_KEY + " = ?",
                        new String[]{ String.valueOf(model.GetKey()) });
    }

    /**
     * Update Setting in DB
     * @param model New model
     * @return number of updated rows
     */
    public static int update(Setting model) {
        ContentValues values = new ContentValues();

        // The key is written back with the same value used in the WHERE clause, so only the value
        // changes; a key with no row gives a count of 0.
        values.put(DatabaseHelper.COL_SETTING_KEY, model.GetKey());
        values.put(DatabaseHelper.COL_SETTING_VALUE, model.GetValue());

        return MainDS.GetInstance( null).
                GetDatabase().update(DatabaseHelper.TABLE_SETTING, values,
                        DatabaseHelper.COL_SETTING_KEY + " = ?", new String[]{ String.valueOf(model.GetKey()) });
    }

    /**
     * Get setting by key
     * @param key Key
     * @return Setting
     */
    public static Setting getSettingByKey(String key) {
        Cursor cursor = MainDS.GetInstance(null).GetDatabase().query(DatabaseHelper.TABLE_SETTING,
                allColumns, DatabaseHelper.COL_SETTING_KEY + " = ?", new String[]{ String.valueOf(key) },
                null, null, null);

        Setting model;

        // On an empty result moveToFirst finds no row and isAfterLast is true, which is how a
        // missing key becomes null.
        cursor.moveToFirst();
        if (cursor.isAfterLast()) {
            model = null;
        } else {
            model = cursorToModel(cursor);
        }
        cursor.close();
        return model;
    }

    /**
     * Get all settings
     * @return List of settings
     */
    public static List<Setting> getAllSettings() {
        List<Setting> models = new ArrayList<>();

        Cursor cursor = MainDS.GetInstance(null).
                GetDatabase().query(DatabaseHelper.TABLE_SETTING, allColumns, null, null, null,
                null, null);

        cursor.moveToFirst();
        Setting model;
        // With no rows isAfterLast is already true, so the loop is skipped and an empty list is
        // returned; otherwise moveToNext advances until past the last row.
        while (!cursor.isAfterLast()) {
            model = cursorToModel(cursor);
            models.add(model);
            cursor.moveToNext();
        }
        cursor.close();

        return models;
    }

    private static Setting cursorToModel(Cursor cursor) {
        Setting model = new Setting();

        // Columns are found by name, so the order of allColumns does not matter.
        model.SetKey(cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_SETTING_KEY)));
        model.SetValue(cursor.getString(cursor.getColumnIndex(DatabaseHelper.COL_SETTING_VALUE)));

        return model;
    }
}
