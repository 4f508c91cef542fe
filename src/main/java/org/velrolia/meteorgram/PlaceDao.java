/*
 * Reads and writes places in the SQLite places table created by PlacesDbHelper. It replaces the
 * whole set in batches, and looks places up by coordinate box or by name prefix. The database
 * field is null until open() runs, so open() must precede every query and write. Both queries
 * share columns and readPlace, and return PlaceTO lists ordered by name.
 */
package org.velrolia.meteorgram;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.velrolia.meteorgram.common.Diacritics;
import org.velrolia.meteorgram.common.PlaceTO;
import org.velrolia.meteorgram.common.aladin.LonLatPoint;

public class PlaceDao {

    private SQLiteDatabase database;
    private PlacesDbHelper helper ;
    /**
     * This order fixes the indexes readPlace uses: 1 type, 2 name, 3 latitude, 4 longitude, 5
     * areaCode. The id at index 0 is not read.
     */
    private static String[] columns = {"id", "type", "name", "latitude", "longitude", "areaCode" };


    public PlaceDao(Context ctx){
        helper = new PlacesDbHelper(ctx);
    }

    private PlaceTO readPlace(Cursor cursor) {
        PlaceTO place = new PlaceTO();
        place.name = cursor.getString(2);
        // PlaceType.valueOf throws IllegalArgumentException if the stored type text matches no
        // constant.
        place.placeType = PlaceTO.PlaceType.valueOf(cursor.getString(1));
        place.latitude = cursor.getFloat(3);
        place.longitude = cursor.getFloat(4);
        place.areaCode = cursor.getString(5);
        return place;
    }

    public void close(){
        helper.close();
    }

    /**
     * from must hold the lowest latitude and longitude, and to the highest. Every bound is
     * inclusive, and a reversed box matches nothing.
     */
    public List<PlaceTO> findInBounds(LonLatPoint from, LonLatPoint to) {
        Cursor cursor;
        Objects.toString(from);
        Objects.toString(to);

        cursor = database.query("places", columns,
                "latitude >= ? and latitude <= ? and longitude >= ? and longitude <= ?",
                new String[]{String.valueOf(from.getLat()), String.valueOf(to.getLat()),
                        String.valueOf(from.getLon()), String.valueOf(to.getLon())},
                null,
                null,
                "name");
        cursor.getCount();
        List<PlaceTO> cities = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            PlaceTO place = readPlace(cursor);
            cities.add(place);
            cursor.moveToNext();
        }
        cursor.close();
        return cities;
    }

    public void replaceAll(List<PlaceTO> places) {

        // The delete runs outside the batch transactions, and each batch commits on its own. A
        // failure partway therefore leaves an emptied table plus the batches already committed.
        // The exception is rethrown wrapped in a RuntimeException.
        database.delete("places", null, null);

        try {
            // inserted in transactions of at most 100 places
            int fromIndex = 0;
            // Example: 250 places give batches 0-100, 100-200 and 200-250. An empty list only
            // clears the table.
            while (fromIndex < places.size()) {
                int toIndex = Math.min(fromIndex+100,places.size());

                List<PlaceTO> subPlaces = places.subList(fromIndex, toIndex);

                insertBatch(database, subPlaces);
                fromIndex = toIndex;
            }

        } catch (Exception ex){
            throw new RuntimeException(ex);
        }
    }
    private void insertBatch(SQLiteDatabase db, List<PlaceTO> places) {
        db.beginTransaction();
        try {
            // One ContentValues object serves every row, and each put overwrites the previous
            // place's value for that key.
            ContentValues cv = new ContentValues();
            for (PlaceTO place : places){
                String searchName = Diacritics.normalize(place.name);
                // Every row is stored as CITY, whatever the place's own type.
                cv.put("type", PlaceTO.PlaceType.CITY.name());
                cv.put("name", place.name);
                cv.put("areaCode", place.areaCode);
                cv.put("latitude", place.latitude);
                cv.put("longitude", place.longitude);
                cv.put("searchName", searchName);
                // An empty normalized name makes substring throw.
                cv.put("firstLetter", searchName.substring(0,1));
                db.insert("places", null, cv);
            }
            db.setTransactionSuccessful();

        } finally {
            db.endTransaction();
        }

    }

    public void open(){
        database = helper.getWritableDatabase();
    }


    public List<PlaceTO> searchByPrefix(String namePart){
        String cname = Diacritics.normalize(namePart);
        if (cname.length() == 0){
            return Collections.emptyList();
        }
        // The firstLetter equality narrows the rows before the LIKE prefix test on searchName.
        // Both use the normalized input.
        Cursor cursor = database.query("places",
                columns,
                "firstLetter = ? and searchName like ?",
                new String[]{cname.substring(0,1), cname + "%" },
                null,
                null,
                "name" );
        cursor.getCount();
        List<PlaceTO> cities = new ArrayList<>();
        cursor.moveToFirst();
        while (!cursor.isAfterLast()){
            PlaceTO city = readPlace(cursor);
            cities.add(city);
            cursor.moveToNext();
        }
        cursor.close();
        return cities;
    }
}
