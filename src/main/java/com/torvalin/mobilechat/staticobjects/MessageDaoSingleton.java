/*
 * Gives one shared access point to MessageDao, fetched once from the application database when the
 * instance is first created. Most methods pass straight through to the DAO and run on the caller's
 * thread. updateDriversForMessages is the exception: it runs its updates as one transaction on the
 * RxJava io scheduler.
 */
package com.torvalin.mobilechat.staticobjects;

import com.torvalin.cvs_communication.socket.models.response.chat.ChatDriversRefreshResponse;
import com.torvalin.mobilechat.MobileChatApplication;
import com.torvalin.mobilechat.room_database.Message;
import com.torvalin.mobilechat.room_database.MessageDao;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class MessageDaoSingleton {

    private static MessageDaoSingleton mInstance;
    private final MessageDao dao;

    private MessageDaoSingleton() {
        dao = MobileChatApplication.db().messageDao();
    }

    /**
     * synchronized lets the first concurrent callers create only one instance, and every caller
     * after that gets the same object.
     */
    public static synchronized MessageDaoSingleton getInstance() {
        if (mInstance == null) {
            mInstance = new MessageDaoSingleton();
        }
        return mInstance;
    }

    public List<Message> getAll() {
        return dao.getAll();
    }

    public void addOrUpdateMessage(Message item) {
        dao.insertOrUpdate(item);
    }

    public List<Message> getMessagesByGroupID(String id) {
        return dao.getAllByGroupID(id);
    }

    public Message getMessageByID(String id) {
        return dao.findByID(id);
    }

    public void deleteAll() {
        dao.deleteAll();
    }


    /**
     * A null list returns 0 at once without touching the database. Otherwise nothing runs until
     * someone subscribes, and the result is the sum of what each updateDriver call returns; three
     * drivers returning 2, 0 and 1 give 3.
     */
    public Single<Integer> updateDriversForMessages(List<ChatDriversRefreshResponse.ItemDriver> drivers) {
        if (drivers == null) {
            return Single.just(0);
        }
        return Single.create((SingleEmitter<Integer> emitResult) -> {
            // The updates run inside one transaction. An exception thrown by a call leaves the
            // transaction uncommitted, and Single.create delivers that exception to subscribers as
            // an error instead of a count.
            emitResult.onSuccess(MobileChatApplication.db().runInTransaction(() -> {
                int result = 0;
                for (ChatDriversRefreshResponse.ItemDriver driver : drivers) {
                    result += dao.updateDriver(driver.getChatClientID(), driver.getDriverID(), driver.getDriverName());
                }
                return result;
            }));
        }).subscribeOn(Schedulers.io());
    }
}
