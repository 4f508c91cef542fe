package io.draderia.sdk.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import io.draderia.sdk.DataEntryDao;
import io.draderia.sdk.RoomDataEntryDao;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's implementation of AnalyticsDatabase, which Room.databaseBuilder loads by name, written the
 * way room-compiler writes it: it creates and checks the version 2 schema and hands out
 * RoomDataEntryDao.
 */
public final class AnalyticsDatabase_Impl extends AnalyticsDatabase {
   // Schema fingerprint kept in room_master_table; a database written with another schema fails to open.
   private static final String IDENTITY_HASH = "8b23083e4fe469ce76f66895d7e07168";

   private volatile DataEntryDao _dataEntryDao;

   @Override
   protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
      SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
         @Override
         public void createAllTables(SupportSQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS `data_entries` (`data` TEXT, `date` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
            db.execSQL("CREATE INDEX IF NOT EXISTS `index_data_entries_date` ON `data_entries` (`date`)");
            db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
            db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '" + IDENTITY_HASH + "')");
         }

         @Override
         public void dropAllTables(SupportSQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS `data_entries`");
            List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
            if (_callbacks != null) {
               for (RoomDatabase.Callback _callback : _callbacks) {
                  _callback.onDestructiveMigration(db);
               }
            }
         }

         @Override
         public void onCreate(SupportSQLiteDatabase db) {
            List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
            if (_callbacks != null) {
               for (RoomDatabase.Callback _callback : _callbacks) {
                  _callback.onCreate(db);
               }
            }
         }

         @Override
         public void onOpen(SupportSQLiteDatabase db) {
            mDatabase = db;
            internalInitInvalidationTracker(db);
            List<? extends RoomDatabase.Callback> _callbacks = mCallbacks;
            if (_callbacks != null) {
               for (RoomDatabase.Callback _callback : _callbacks) {
                  _callback.onOpen(db);
               }
            }
         }

         @Override
         public void onPreMigrate(SupportSQLiteDatabase db) {
            DBUtil.dropFtsSyncTriggers(db);
         }

         @Override
         public void onPostMigrate(SupportSQLiteDatabase db) {
         }

         @Override
         public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
            HashMap<String, TableInfo.Column> _columns = new HashMap<>(3);
            _columns.put("data", new TableInfo.Column("data", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columns.put("date", new TableInfo.Column("date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
            _columns.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
            HashSet<TableInfo.ForeignKey> _foreignKeys = new HashSet<>(0);
            HashSet<TableInfo.Index> _indices = new HashSet<>(1);
            _indices.add(new TableInfo.Index("index_data_entries_date", false, Arrays.asList("date"), Arrays.asList("ASC")));
            TableInfo _info = new TableInfo("data_entries", _columns, _foreignKeys, _indices);
            TableInfo _existing = TableInfo.read(db, "data_entries");
            if (!_info.equals(_existing)) {
               return new RoomOpenHelper.ValidationResult(false, "data_entries(io.draderia.sdk.DataEntryEntity).\n Expected:\n" + _info + "\n Found:\n" + _existing);
            }
            return new RoomOpenHelper.ValidationResult(true, null);
         }
      }, IDENTITY_HASH, IDENTITY_HASH);
      SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
      return config.sqliteOpenHelperFactory.create(_sqliteConfig);
   }

   @Override
   protected InvalidationTracker createInvalidationTracker() {
      return new InvalidationTracker(this, new HashMap<String, String>(0), new HashMap<String, Set<String>>(0), "data_entries");
   }

   @Override
   public void clearAllTables() {
      super.assertNotMainThread();
      SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
      try {
         super.beginTransaction();
         _db.execSQL("DELETE FROM `data_entries`");
         super.setTransactionSuccessful();
      } finally {
         super.endTransaction();
         _db.query("PRAGMA wal_checkpoint(FULL)").close();
         if (!_db.inTransaction()) {
            _db.execSQL("VACUUM");
         }
      }
   }

   @Override
   protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
      HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<>();
      _typeConvertersMap.put(DataEntryDao.class, RoomDataEntryDao.emptyList());
      return _typeConvertersMap;
   }

   @Override
   public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
      return new HashSet<>();
   }

   @Override
   public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
      return new ArrayList<>();
   }

   @Override
   public DataEntryDao analyticsDao() {
      if (_dataEntryDao != null) {
         return _dataEntryDao;
      }
      synchronized (this) {
         if (_dataEntryDao == null) {
            _dataEntryDao = new RoomDataEntryDao(this);
         }
         return _dataEntryDao;
      }
   }
}
