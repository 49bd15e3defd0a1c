/*
 * Callback contract for the permissions request: onPermissionsFetched receives the response, whose
 * items pair permission names with allowed flags, and failures use the inherited onResponseError.
 */
package com.torvalin.cvs_communication.socket.singleton.mobile_permissions;

import com.torvalin.cvs_communication.socket.models.response.mobile_permissions.MobilePermissionsResponse;
import com.torvalin.cvs_communication.socket.singleton.BaseSocketCommunicationAPI;

public interface MobilePermissionsRequestListener extends BaseSocketCommunicationAPI.RequestListener {
    void onPermissionsFetched(MobilePermissionsResponse response);
}
