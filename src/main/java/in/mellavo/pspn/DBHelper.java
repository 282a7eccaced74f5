/*
 * Keeps the data shared between games in one SQLite table, sharedData, inside PSShareData.db, with
 * rows keyed by this game's GAME_ID. insertContact inserts when the table is empty and otherwise
 * updates, while updateContact only updates; getData and numberOfRows read the table back. Each
 * write sets all three data columns together.
 */
package in.mellavo.pspn;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import in.mellavo.PSPNGameSpecific;

import java.util.HashMap;

public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "PSShareData.db";
    public static final String CONTACTS_TABLE_NAME = "sharedData";
    public static final String CONTACTS_COLUMN_ID = "id";
    public static final String CONTACTS_COLUMN_ALL_GAMES_DATA = "allGamesData";
    public static final String CONTACTS_COLUMN_LAST_UPDATE = "lastUpdate";
    public static final String CONTACTS_CROSS_GAME_PROGRESS = "crossGameProgress";


    private HashMap hp;

    public DBHelper(Context context)
    {
        // Schema version 2; raising this number makes SQLiteOpenHelper call onUpgrade on existing
        // installs.
        super(context, DATABASE_NAME , null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id column has no key constraint, so a single row per id holds only because writes
        // insert just when the table is empty.
        db.execSQL(
                "create table sharedData " +
                        "(id int, allGamesData text, lastUpdate int8, crossGameProgress text)"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and recreates it empty, so stored shared data is lost
        // on upgrade.
        db.execSQL("DROP TABLE IF EXISTS sharedData");
        onCreate(db);
    }

    public boolean insertContact  (String allGamesData, long lastUpdate,String crossGameProgress)
    {
        Log.i("DestinationSolitaire","this is sql insert");
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // Every write targets the game's fixed id, so the table is treated as one row.
        int id = PSPNGameSpecific.GAME_ID;
        contentValues.put("id",id);
        contentValues.put("allGamesData", allGamesData);
        contentValues.put("lastUpdate", lastUpdate);
        contentValues.put("crossGameProgress",crossGameProgress);

        // First write inserts, later writes update that id; insertContact is therefore safe to call
        // repeatedly.
        if(numberOfRows() == 0)
            db.insert(CONTACTS_TABLE_NAME, null, contentValues);
        else
            db.update(CONTACTS_TABLE_NAME, contentValues, "id = ? ", new String[] { Integer.toString(id) } );

        // Returns true whatever the insert or update did.
        return true;
    }

    public Cursor getData(int id) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The caller owns the returned cursor and has to close it; an unknown id gives an empty
        // cursor.
        return db.rawQuery( "select * from sharedData where id="+Integer.toString(id)+"", null );
    }

    public int numberOfRows(){
        SQLiteDatabase db = this.getReadableDatabase();
        // Counts every row in the table, whatever its id.
        return (int) DatabaseUtils.queryNumEntries(db, CONTACTS_TABLE_NAME);
    }

    public boolean updateContact (String allGamesData, long lastUpdate , String crossGameProgress)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();

        int id = PSPNGameSpecific.GAME_ID;
        contentValues.put("id",id);
        contentValues.put("allGamesData", allGamesData);
        contentValues.put("lastUpdate", lastUpdate);
        contentValues.put("crossGameProgress",crossGameProgress);

        // With no matching row this update changes nothing, yet the method still returns true.
        db.update(CONTACTS_TABLE_NAME, contentValues, "id = ? ", new String[] { Integer.toString(id ) } );
        return true;
    }

    public Integer deleteContact (Integer id)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the number of rows removed, 0 when the id is absent.
        return db.delete(CONTACTS_TABLE_NAME,
                "id = ? ",
                new String[] { Integer.toString(id) });
    }

}
