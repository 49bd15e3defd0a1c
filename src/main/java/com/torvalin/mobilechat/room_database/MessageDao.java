/*
 * Declares the message queries as annotated abstract methods, with MessageDao_Impl supplying their
 * bodies. Reads return Message wrappers built from messageentity rows. Writes insert, replace,
 * delete or patch rows. The public insertOrUpdate(Message) unwraps the entity and hands it to the
 * protected REPLACE insert inside one transaction.
 */
package com.torvalin.mobilechat.room_database;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Transaction;

import java.util.List;

@Dao
public abstract class MessageDao {

    @Query("SELECT * FROM messageentity")
    public abstract List<Message> getAll();

    @Query("SELECT * FROM messageentity WHERE MessageID LIKE :messageID LIMIT 1")
    public abstract Message findByID(String messageID);

    @Query("SELECT * FROM messageentity WHERE GroupID LIKE :groupID")
    public abstract List<Message> getAllByGroupID(String groupID);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    protected abstract void insertOrUpdate(MessageEntity MessageEntity);

    @Transaction
    public void insertOrUpdate(Message MessageRelation){ insertOrUpdate(MessageRelation.getMessageEntity());
    }

    @Query("DELETE FROM messageentity")
    public abstract void deleteAll();

    /**
     * Matches ChatClientID exactly and returns how many rows were changed.
     */
    @Query("UPDATE MessageEntity SET DriverID = :driverID, DriverName = :driverName WHERE ChatClientID = :chatClientID")
    public abstract int updateDriver(String chatClientID, String driverID, String driverName);

}
