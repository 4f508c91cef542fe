package de.pellatec.truth;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import de.pellatec.truth.components.room.GtDatabase_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Creates, opens and checks the schema of GtDatabase (version 4, the table `ghd` of
 * LocationEntity), as GtDatabase_Impl's RoomOpenHelper asks.
 */
public final class GtOpenCallback extends RoomOpenHelper.Delegate {
    private final GtDatabase_Impl database;

    public GtOpenCallback(GtDatabase_Impl database) {
        super(4);
        this.database = database;
    }

    @Override
    public void createAllTables(SupportSQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS `ghd` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `country` TEXT NOT NULL, `name` TEXT NOT NULL, `postal_code` TEXT, `timestamp` INTEGER NOT NULL)");
        db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_ghd_name_postal_code` ON `ghd` (`name`, `postal_code`)");
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '91d661957400b039d418a75d01fb3078')");
    }

    @Override
    public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `ghd`");
        List<RoomDatabase.Callback> callbacks = GtDatabase_Impl.callbacksList(database);
        if (callbacks != null) {
            for (RoomDatabase.Callback callback : callbacks) {
                callback.onDestructiveMigration(db);
            }
        }
    }

    @Override
    public void onCreate(SupportSQLiteDatabase db) {
        List<RoomDatabase.Callback> callbacks = GtDatabase_Impl.callbacksOf(database);
        if (callbacks != null) {
            for (RoomDatabase.Callback callback : callbacks) {
                callback.onCreate(db);
            }
        }
    }

    @Override
    public void onOpen(SupportSQLiteDatabase db) {
        GtDatabase_Impl.setDatabase(database, db);
        GtDatabase_Impl.initInvalidation(database, db);
        List<RoomDatabase.Callback> callbacks = GtDatabase_Impl.callbacksFrom(database);
        if (callbacks != null) {
            for (RoomDatabase.Callback callback : callbacks) {
                callback.onOpen(db);
            }
        }
    }

    @Override
    public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        HashMap<String, TableInfo.Column> columns = new HashMap<>(5);
        columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        columns.put("country", new TableInfo.Column("country", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        columns.put("name", new TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        columns.put("postal_code", new TableInfo.Column("postal_code", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        columns.put("timestamp", new TableInfo.Column("timestamp", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        HashSet<TableInfo.Index> indices = new HashSet<>(1);
        indices.add(new TableInfo.Index("index_ghd_name_postal_code", true, java.util.Arrays.asList("name", "postal_code"), java.util.Arrays.asList("ASC", "ASC")));
        TableInfo expected = new TableInfo("ghd", columns, new HashSet<>(0), indices);
        TableInfo existing = TableInfo.read(db, "ghd");
        if (!expected.equals(existing)) {
            return new RoomOpenHelper.ValidationResult(false, "ghd(de.pellatec.truth.LocationEntity).\n Expected:\n" + expected + "\n Found:\n" + existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
    }
}
