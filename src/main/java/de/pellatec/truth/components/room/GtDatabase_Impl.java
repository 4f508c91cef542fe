/*
 * Concrete Room database for GtDatabase. dao lazily creates one LocationDaoImpl shared by all
 * callers. createOpenHelper wires GtOpenCallback into Room's open helper, and
 * createInvalidationTracker watches the single table ghd. clearAllTables empties that table and
 * then compacts the file. The static helpers let code outside the class reach the callback list,
 * the database field and the invalidation tracker setup of this instance.
 */
package de.pellatec.truth.components.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import de.pellatec.truth.GtOpenCallback;
import de.pellatec.truth.LocalStore;
import de.pellatec.truth.LocationDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class GtDatabase_Impl extends GtDatabase
{

   /**
    * The field is volatile so that a thread taking the unlocked fast path in dao sees a fully
    * constructed instance.
    */
   public volatile LocationDaoImpl daoInstance;


   @Override
   public final LocalStore dao()
   {
      LocationDaoImpl dao;

      if (this.daoInstance != null)
      {
         dao = this.daoInstance;
      }
      else
      {
         synchronized (this)
         {
            // The second null check inside the lock stops two racing threads from each creating a
            // DAO.
            if (this.daoInstance == null) this.daoInstance = new LocationDaoImpl(this);
            dao = this.daoInstance;
         }
      }

      return dao;
   }

   @Override
   public final void clearAllTables()
   {
      // Room rejects this call on the main thread unless main-thread queries are allowed.
      this.assertNotMainThread();
      SupportSQLiteDatabase db = this.getOpenHelper().getWritableDatabase();

      try
      {
         this.beginTransaction();
         db.execSQL("DELETE FROM `ghd`");
         this.setTransactionSuccessful();
      }
      finally
      {
         this.endTransaction();
         // The checkpoint and VACUUM run in finally, so they happen even if the delete fails.
         db.query("PRAGMA wal_checkpoint(FULL)").close();
         // SQLite cannot VACUUM inside a transaction, so compaction is skipped while an outer
         // transaction is still open.
         if (!db.inTransaction())
         {
            db.execSQL("VACUUM");
         }
      }
   }

   @Override
   public final InvalidationTracker createInvalidationTracker()
   {
      // The tracker has no shadow-table or view mappings and watches only the table ghd.
      return new InvalidationTracker(this, new HashMap(0), new HashMap(0), "ghd");
   }

   @Override
   public final SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration)
   {
      // RoomOpenHelper checks the stored schema against these identity and legacy hash arguments
      // when the database is opened.
      RoomOpenHelper openHelper = new RoomOpenHelper(configuration, new GtOpenCallback(this), "91d661957400b039d418a75d01fb3078", "cd610815dfd12adba61ea1a76f18b488");
      // The actual helper comes from the configured factory, with the database name from the
      // configuration and Room's open helper as its callback.
      SupportSQLiteOpenHelper helper = configuration.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(openHelper).build());

      return helper;
   }

   @Override
   public final List getAutoMigrations(Map specs)
   {
      // An empty list means no auto-migrations are registered.
      return new ArrayList();
   }

   @Override
   public final Set getRequiredAutoMigrationSpecs()
   {
      return new HashSet();
   }

   @Override
   public final Map getRequiredTypeConverters()
   {
      Map<Class<?>, List<Class<?>>> converters = new HashMap();
      // The converter classes that LocationDaoImpl needs are keyed under LocalStore, the DAO type
      // that dao() returns.
      converters.put(LocalStore.class, LocationDaoImpl.getRequiredConverters());
      return converters;
   }

   /**
    * All three accessors return the same protected mCallbacks list of the given database.
    */
   public static List callbacksList(GtDatabase_Impl database)
   {
      return database.mCallbacks;
   }

   public static List callbacksOf(GtDatabase_Impl database)
   {
      return database.mCallbacks;
   }

   public static List callbacksFrom(GtDatabase_Impl database)
   {
      return database.mCallbacks;
   }

   /**
    * This replaces the database's protected mDatabase field with the given connection.
    */
   public static void setDatabase(GtDatabase_Impl database, SupportSQLiteDatabase sqliteDatabase)
   {
      database.mDatabase = sqliteDatabase;
   }

   public static void initInvalidation(GtDatabase_Impl database, SupportSQLiteDatabase sqliteDatabase)
   {
      database.internalInitInvalidationTracker(sqliteDatabase);

   }

}
