/*
 * Holds one Room database, scanner.db, with the documents table, built on first request.
 */
package com.velritec.scannerapp.database;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

/**
 * The screens read and write documents on the main thread.
 */
@Database(entities = {Document.class}, version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    private static AppDatabase instance;

    public abstract DocumentDao documentDao();

    // synchronized stops two threads from building two instances; the application context keeps
    // the database from holding a screen alive.
    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "scanner.db")
                    .allowMainThreadQueries()
                    .build();
        }
        return instance;
    }
}
