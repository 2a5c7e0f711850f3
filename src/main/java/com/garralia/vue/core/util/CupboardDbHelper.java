package com.garralia.vue.core.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.garralia.vue.devicecontrol.api.DeviceCachedItem;
import com.garralia.vue.model.model.CachedItem;

import nl.qbusict.cupboard.CupboardBuilder;
import nl.qbusict.cupboard.CupboardFactory;

import static nl.qbusict.cupboard.CupboardFactory.cupboard;

/**
 * The app's database: one table per entity registered with cupboard (annotations on, so an
 * {@code @Index} on a field becomes an index of its column).
 */
public class CupboardDbHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "vue.db";
    private static final int DATABASE_VERSION = 1;

    /** Every entity of the app, one table each: an area adds its entity class here. */
    private static final Class<?>[] ENTITIES = {
            CachedItem.class,
            DeviceCachedItem.class,
    };

    static {
        CupboardFactory.setCupboard(new CupboardBuilder().useAnnotations().build());
        for (Class<?> entity : ENTITIES) {
            cupboard().register(entity);
        }
    }

    public CupboardDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        cupboard().withDatabase(db).createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        cupboard().withDatabase(db).upgradeTables();
    }
}
