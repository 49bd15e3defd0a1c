/*
 * Has no parameters field; only the session token and the order-list alias go to the base class.
 */
package com.torvalin.cvs_communication.socket.models.request.fcc;

import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;

/**
 * Orders of the logged-in driver.
 */
public class FccOrderListRequest extends CvsSocketRequest {
    public FccOrderListRequest(String authToken) {
        super(authToken, CvsSocketConst.MethodAlias.ORDER_LIST);
    }
}
