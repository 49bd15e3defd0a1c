/*
 * Callback that ContactsPage implements and passes to each tab; its implementation reloads all
 * contacts.
 */
package com.torvalin.mobilechat.pages.contacts;

public interface ContactsTabRefreshListener {
    void onTabRefresh(ContactsPage.SelectedViewEnum selectedView, boolean forceRefresh);
}
