/*
 * Creates the places database, named aladin at schema version 1, with its single table.
 */
package org.velrolia.meteorgram;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PlacesDbHelper extends SQLiteOpenHelper {

    private Context ctx;

    public PlacesDbHelper(Context context){
        super(context, "aladin", null , 1);
        ctx = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // PlaceDao writes searchName and firstLetter for prefix search.
        db.execSQL("create table places (id integer primary key autoincrement, type text, name text, areaCode text, latitude real, longitude real, searchName text, firstLetter text)");
    }

    /**
     * Any version change drops the places table and recreates it empty, discarding every stored
     * place.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS places");
        onCreate(sqLiteDatabase);
    }
}
