/*
 * Keeps custom chemistry requests in SQLite until they are uploaded. insertValues writes a request
 * row and its image rows in one transaction, readValues returns every request with images loaded
 * by readImages, and deleteValues removes a request's images and then the request. Images are
 * linked only by their requestId column, with no foreign key, so these methods alone keep the two
 * tables consistent.
 */
package com.dorrito.main.helper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The local table of custom chemistry requests waiting for upload. Each request is a row of
 * CustomChemistry; its images are rows of CustomChemistryImage, in the order they were added.
 * Each call gets the database from the helper, so a call after closeDatabase opens it again.
 */
public class CustomChemistryDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "CustomChemistry.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_REQUEST = "CustomChemistry";
    private static final String TABLE_IMAGE = "CustomChemistryImage";

    public CustomChemistryDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_REQUEST
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, description TEXT)");
        db.execSQL("CREATE TABLE " + TABLE_IMAGE
                + " (id INTEGER PRIMARY KEY AUTOINCREMENT, requestId INTEGER, image BLOB)");
    }

    /**
     * Version 1 is the only schema, so raising DATABASE_VERSION would call this empty method and
     * leave the old tables as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void openDatabase() {
        // This only creates the file and tables early; no other method depends on it having been
        // called.
        getWritableDatabase();
    }

    public void closeDatabase() {
        close();
    }

    /** Adds a request with its images; returns the new row id. */
    public long insertValues(String name, String description, ArrayList<byte[]> images) {
        SQLiteDatabase database = getWritableDatabase();
        // Because the request and its images share one transaction, an exception before
        // setTransactionSuccessful makes endTransaction in finally roll them all back, so a
        // request is not stored with only some of its images.
        database.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("name", name);
            values.put("description", description);
            long id = database.insert(TABLE_REQUEST, null, values);
            // A null images list throws here, after the request insert, and that insert is rolled
            // back with the rest.
            for (byte[] image : images) {
                ContentValues imageValues = new ContentValues();
                // Each image row gets the new request id; images later read back in insertion
                // order because their own ids rise.
                imageValues.put("requestId", id);
                imageValues.put("image", image);
                database.insert(TABLE_IMAGE, null, imageValues);
            }
            database.setTransactionSuccessful();
            return id;
        } finally {
            database.endTransaction();
        }
    }

    /** All waiting requests, oldest first. */
    public ArrayList<CustomChemistry> readValues() {
        ArrayList<CustomChemistry> list = new ArrayList<>();
        // AUTOINCREMENT ids rise with each insert and are not reused, so ordering by id gives
        // oldest first; each request then runs one more query for its images, so n requests cost n
        // + 1 queries.
        Cursor cursor = getWritableDatabase().query(TABLE_REQUEST, new String[]{"id", "name", "description"},
                null, null, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                int id = cursor.getInt(0);
                // Cursor indexes 0, 1 and 2 follow the column order in the projection above.
                list.add(new CustomChemistry(id, cursor.getString(1), cursor.getString(2), readImages(id)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    private ArrayList<byte[]> readImages(int id) {
        ArrayList<byte[]> images = new ArrayList<>();
        // The id is bound as a string, and SQLite turns it back into a number when comparing it
        // with the INTEGER requestId column.
        Cursor cursor = getWritableDatabase().query(TABLE_IMAGE, new String[]{"image"}, "requestId = ?",
                new String[]{String.valueOf(id)}, null, null, "id");
        try {
            while (cursor.moveToNext()) {
                images.add(cursor.getBlob(0));
            }
        } finally {
            cursor.close();
        }
        return images;
    }

    public void deleteValues(int id) {
        String[] args = new String[]{String.valueOf(id)};
        SQLiteDatabase database = getWritableDatabase();
        // Images go first and the request last, in separate statements, so a failure between them
        // leaves a request without images, not images without a request; an id that is not present
        // changes nothing.
        database.delete(TABLE_IMAGE, "requestId = ?", args);
        database.delete(TABLE_REQUEST, "id = ?", args);
    }
}
