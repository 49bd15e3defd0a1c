/*
 * Declares the single-table message database, version 1, with MessageDao as its only query
 * interface.
 */
package com.torvalin.mobilechat.room_database;

import androidx.room.Database;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;

@Database(entities = {MessageEntity.class}, version = 1, exportSchema = false)
@TypeConverters({DBTypeConverters.class})
public abstract class AppDatabase extends RoomDatabase {
    public abstract MessageDao messageDao();
}
