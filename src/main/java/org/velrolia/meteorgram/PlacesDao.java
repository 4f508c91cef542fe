/*
 * Stores places in the SQLite table places and searches them by name prefix or by a latitude and
 * longitude box. open must be called before the other methods, since each uses the db field it
 * sets; close closes the helper. loadPlaces replaces the table contents, writing each place with a
 * normalized searchName and its first character so that searchPlaces can filter on firstLetter
 * before the LIKE prefix match. Both queries sort by name and map each row through
 * cursorToPlaceTO, which reads columns by their position in COLUMNS_ALL.
 */
package org.velrolia.meteorgram;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.velrolia.lib.MLog;
import org.velrolia.lib.MLogger;
import org.velrolia.meteorgram.common.PlaceTO;
import org.velrolia.meteorgram.common.StringNormalizer;
import org.velrolia.meteorgram.common.aladin.LonLatPoint;

public class PlacesDao {
  private static MLogger logger = MLog.getInstance(PlacesDao.class);

  /**
   * Order must match the indexes used in cursorToPlaceTO; id at index 0 is never read.
   */
  private static String[] COLUMNS_ALL = new String[]{"id", "type", "name", "latitude", "longitude", "areaCode"};

  private DbHelper dbHelper;
  private SQLiteDatabase db;

  public PlacesDao(Context context) {
    dbHelper = new DbHelper(context);
  }

  public void open() {
    db = dbHelper.getWritableDatabase();
  }

  public void close() {
    dbHelper.close();
  }

  public void loadPlaces(List<PlaceTO> places) {
    // The delete runs outside the batch transactions and each batch commits by itself, so a
    // failure part-way leaves only the batches committed before it.
    db.delete("places", null, null);
    try {
      // Counted from the list before inserting, not from insert results.
      int inserted = places.size();
      // Example: 250 places are written in batches of 100, 100 and 50.
      for (int start = 0; start < places.size(); start += 100) {
        insertBatch(db, places.subList(start, Math.min(start + 100, places.size())));
      }
      logger.debug("loadPlaces() finished, " + inserted + " rows inserted");
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  public List<PlaceTO> searchPlaces(String searchText) {
    searchText = StringNormalizer.normalize(searchText);
    // An empty normalized text returns an empty list, which also keeps substring(0, 1) below from
    // failing.
    if (searchText.length() == 0) {
      return Collections.EMPTY_LIST;
    }

    logger.debug("searchPlaces start");
    // Example: a normalized text "brn" becomes firstLetter = "b" and searchName like "brn%".
    Cursor cursor = db.query("places", COLUMNS_ALL,
        "firstLetter = ? and searchName like ?",
        new String[]{searchText.substring(0, 1), searchText + "%"}, null, null, "name");
    try {
      logger.debug("searchPlaces got cursor with " + cursor.getCount() + " rows");
      List<PlaceTO> results = new ArrayList<>();
      for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
        results.add(cursorToPlaceTO(cursor));
      }
      return results;
    } finally {
      cursor.close();
    }
  }

  private PlaceTO cursorToPlaceTO(Cursor cursor) {
    PlaceTO place = new PlaceTO();
    place.name = cursor.getString(2);
    // valueOf throws for a stored type that is not an enum constant; insertBatch always writes
    // CITY.
    place.placeType = PlaceTO.PlaceType.valueOf(cursor.getString(1));
    place.latitude = cursor.getFloat(3);
    place.longitude = cursor.getFloat(4);
    place.areaCode = cursor.getString(5);
    return place;
  }

  private void insertBatch(SQLiteDatabase db, List<PlaceTO> batch) {
    db.beginTransaction();
    try {
      // One ContentValues is reused; each row sets every key, so nothing carries over from the
      // previous place.
      ContentValues values = new ContentValues();
      for (PlaceTO placeTO : batch) {
        String searchName = StringNormalizer.normalize(placeTO.name);
        // Every place is stored as CITY whatever its own placeType.
        values.put("type", PlaceTO.PlaceType.CITY.name());
        values.put("name", placeTO.name);
        values.put("areaCode", placeTO.areaCode);
        values.put("latitude", placeTO.latitude);
        values.put("longitude", placeTO.longitude);
        values.put("searchName", searchName);
        // An empty normalized name throws here, which rolls back this batch and reaches the caller
        // as a RuntimeException from loadPlaces.
        values.put("firstLetter", searchName.substring(0, 1));
        db.insert("places", null, values);
      }
      // Success is marked only after every row, so an exception makes endTransaction roll the
      // batch back.
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  public List<PlaceTO> getPlacesInArea(LonLatPoint sw, LonLatPoint ne) {
    logger.debug("getPlacesInArea start, sw=" + sw + ", ne=" + ne);
    // Expects sw to hold the lower latitude and longitude; a box with sw longitude above ne
    // longitude matches no rows.
    Cursor cursor = db.query("places", COLUMNS_ALL,
        "latitude >= ? and latitude <= ? and longitude >= ? and longitude <= ?",
        new String[]{String.valueOf(sw.getLat()), String.valueOf(ne.getLat()),
            String.valueOf(sw.getLon()), String.valueOf(ne.getLon())}, null, null, "name");
    try {
      logger.debug("getPlacesInArea got cursor with " + cursor.getCount() + " rows");
      List<PlaceTO> results = new ArrayList<>();
      for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
        results.add(cursorToPlaceTO(cursor));
      }
      return results;
    } finally {
      cursor.close();
    }
  }
}
