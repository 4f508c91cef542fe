/*
 * Opens the "aladin" SQLite database, version 1, which holds a single places table. insertBatch
 * loads places in one transaction, so a failure part-way leaves none of that batch stored.
 * onUpgrade drops the table and recreates it, discarding all rows.
 */
package org.velrolia.meteorgram;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.List;

import org.velrolia.lib.MLog;
import org.velrolia.lib.MLogger;
import org.velrolia.meteorgram.common.PlaceTO;
import org.velrolia.meteorgram.common.StringNormalizer;

public class DbHelper extends SQLiteOpenHelper {
	private static MLogger logger=MLog.getInstance(DbHelper.class);
	private static final String DATABASE_NAME = "aladin";

	private static final int DATABASE_VERSION = 1;

	private Context context;

	public DbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		logger.debug("onCreate()");
		// searchName stores the normalized name and firstLetter its first character, both as
		// lookup keys.
		db.execSQL("create table places (id integer primary key autoincrement, type text, name text, areaCode text, latitude real, longitude real, searchName text, firstLetter text)");
	}

	public void insertBatch(SQLiteDatabase db, List<PlaceTO> places) {
		db.beginTransaction();
		try{
			// One ContentValues object is reused. Every key is put again on each pass, so no value
			// carries over from the previous place.
			ContentValues cv = new ContentValues();
			for(PlaceTO p:places) {
				String norm=StringNormalizer.normalize(p.name);
				// Every row is stored as CITY, whatever the place is.
				cv.put("type", PlaceTO.PlaceType.CITY.name());
				cv.put("name", p.name);
				cv.put("areaCode", p.areaCode);
				cv.put("latitude", p.latitude);
				cv.put("longitude", p.longitude);
				cv.put("searchName", norm);
				// An empty normalized name makes substring throw. The finally block then ends the
				// transaction without success, rolling back the whole batch.
				cv.put("firstLetter", norm.substring(0, 1));
				db.insert("places", null, cv);
			}
			db.setTransactionSuccessful();
		} finally {
            db.endTransaction();
		}
	}

	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		logger.debug("Upgrading database from version " + oldVersion + " to "
				+ newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS places");
		onCreate(db);
	}

	
	
}
