/*
 * Holds the driver list and the contact list for the contacts screen, each in its own LiveData.
 * Each LiveData is created on the first getter call, and that call also starts the first fetch.
 * Later getter calls return the same holder and fetch again only when isTabRefresh is true, so
 * observers keep receiving into one object. Each fetch registers an anonymous listener with the
 * ChatContactsSingleton. That listener unregisters itself in its callback and posts either the
 * result or null.
 */
package com.torvalin.mobilechat.pages.contacts;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.torvalin.cvs_communication.StaticObject;
import com.torvalin.cvs_communication.socket.models.common.Data;
import com.torvalin.cvs_communication.socket.models.request.chat.ChatContactsListRequest;
import com.torvalin.cvs_communication.socket.models.request.chat.ChatDriversRefreshRequest;
import com.torvalin.cvs_communication.socket.models.response.chat.ChatContactsResponse;
import com.torvalin.cvs_communication.socket.models.response.chat.ChatDriversRefreshResponse;
import com.torvalin.cvs_communication.socket.singleton.chat.AChatContactsRequestListener;
import com.torvalin.cvs_communication.socket.singleton.chat.ChatContactsSingleton;

import java.util.List;

public class ContactsViewModel extends ViewModel {
    private MutableLiveData<List<ChatDriversRefreshResponse.ItemDriver>> drivers;

    /**
     * Example: getDrivers(false) first creates the holder and fetches; a second getDrivers(false)
     * only returns it; getDrivers(true) fetches again into the same holder, so existing observers
     * get the new list.
     */
    public LiveData<List<ChatDriversRefreshResponse.ItemDriver>> getDrivers(boolean isTabRefresh) {
        if (drivers == null) {
            drivers = new MutableLiveData<>();
            fetchDrivers();
        } else if (isTabRefresh) {
            fetchDrivers();
        }
        return drivers;
    }


    public void fetchDrivers() {
        // The request is built from StaticObject.mGUID; the singleton answers through the
        // listener's drivers callback or its error callback.
        ChatContactsSingleton.getInstance().fetchDriversRefresh(new ChatDriversRefreshRequest(StaticObject.mGUID), new AChatContactsRequestListener() {
            @Override
            public void onDriversRefreshFetched(ChatDriversRefreshResponse driversRefreshResponse) {
                // Unregistering inside the callback keeps this one-shot listener from staying
                // attached to the singleton after its answer.
                ChatContactsSingleton.getInstance().removeListener(this);
                Data<ChatDriversRefreshResponse.ItemDriver> data = driversRefreshResponse.getData();
                // postValue can be called from any thread and delivers on the main thread; a
                // response without a data block posts null rather than an empty list.
                drivers.postValue(data != null ? data.getItems() : null);
            }

            @Override
            public void onResponseError(int code, String errorDescription) {
                ChatContactsSingleton.getInstance().removeListener(this);
                // Errors also post null, so observers cannot tell a failed fetch from a response
                // that had no data and must handle a null list.
                drivers.postValue(null);
            }

        }, null);
    }

    private MutableLiveData<List<ChatContactsResponse.ItemContacts>> contacts;

    /**
     * Same caching rule as getDrivers: the first call creates and fetches, and later calls refetch
     * only for a tab refresh.
     */
    public LiveData<List<ChatContactsResponse.ItemContacts>> getContacts(boolean isTabRefresh) {
        if (contacts == null) {
            contacts = new MutableLiveData<>();
            fetchContacts();
        } else if (isTabRefresh) {
            fetchContacts();
        }

        return contacts;
    }

    private void fetchContacts() {
        ChatContactsSingleton.getInstance().fetchContacts(new ChatContactsListRequest(StaticObject.mGUID), new AChatContactsRequestListener() {
            @Override
            public void onContactsFetched(ChatContactsResponse contactsResponse) {
                ChatContactsSingleton.getInstance().removeListener(this);
                // The item list is posted exactly as returned, including null.
                contacts.postValue(contactsResponse.getItemContacts());
            }

            @Override
            public void onResponseError(int code, String errorDescription) {
                ChatContactsSingleton.getInstance().removeListener(this);
                contacts.postValue(null);
            }

        }, null);
    }
}
