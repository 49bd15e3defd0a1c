/*
 * Drives job orders, assets, and material and work logs through their singletons against the stub
 * server. Each callback is recorded by a JobMapStub listener and taken in order with await. The
 * first three tests pair writes with reads, so each read confirms that an earlier write changed
 * server state. The last three cover failure paths: a refused request reaching onResponseError, a
 * reply that cannot be parsed reaching the listener as null, and an unanswered request timing out.
 */
package com.torvalin.cvs_communication.socket.singleton.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torvalin.cvs_communication.socket.models.request.job.*;
import com.torvalin.cvs_communication.socket.models.response.job.*;
import com.torvalin.cvs_communication.socket.singleton.SocketSingleton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** Jobs L5-L7 through the singletons, SocketListenerJob and the stub server, and the branches they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the library alone, without the chat app
public class JobSingletonsTest {
    private JobMapStub stub;
    /**
     * Copied from the stub in setup so every request in a test carries the session's token.
     */
    private String token;

    @Before
    public void connect() throws Exception {
        stub = new JobMapStub();
        token = stub.token;
    }

    @After
    public void stop() {
        stub.stop();
    }

    @Test
    public void jobOrders() throws Exception {
        JobOrdersSingleton orders = JobOrdersSingleton.getInstance();
        JobOrderRequestListener l = stub.listener(JobOrderRequestListener.class);

        // With the TODAY filter the list holds one order, 1002, while orderSum reports overdue and
        // upcoming counts of one each.
        orders.fetchOrders(new JobOrderListRequest(token, new JobOrderListRequest.Params(JobOrderListResponse.FilterType.TODAY)), l, null);
        JobOrderListResponse.Item list = ((JobOrderListResponse) stub.await("onOrdersFetched")).data.item;
        assertEquals("1002", list.orderItems.get(0).orderId);
        assertEquals(1, list.orderItems.size());
        assertEquals(1, list.orderSum.getOverdue());
        assertEquals(1, list.orderSum.getUpcoming());

        // The allowed-status list for 1002 is fetched before the change, and the details fetched
        // after the change must show statusDesc Accepted.
        orders.fetchOrderStatusAllowedList(new JobOrderStatusAllowedListRequest(token, new JobOrderStatusAllowedListRequest.Params("1002")), l, null);
        assertEquals("Accepted", ((JobOrderStatusListResponse) stub.await("onOrderStatusAllowedListFetched")).data.item.statuses.get(0).statusDesc);
        orders.changeOrderStatus(new JobOrderChangeStatusRequest(token, new JobOrderChangeStatusRequest.Params("1002", "2")), l, null);
        // For a status change, the ID in the post reply is the order ID.
        assertEquals("1002", stub.awaitPosted("onOrderStatusChanged"));
        orders.fetchOrderDetailsData(new JobOrderDetailsRequest(token, new JobOrderDetailsRequest.Params("1002")), l, null);
        JobOrderDetailsResponse.Item details = ((JobOrderDetailsResponse) stub.await("onOrderDetailDataFetched")).data.item;
        assertEquals("Accepted", details.statusDesc);
        assertEquals("Janko Novak", details.contactName);

        orders.commentSet(new JobOrderCommentSetRequest(token, new JobOrderCommentSetRequest.Params("1002", "On my way")), l, null);
        stub.await("onCommentSet");
        // The comment just set must come back first in the list, carrying the logged-in user's
        // name.
        orders.fetchOrderCommentsData(new JobOrderCommentsRequest(token, new JobOrderCommentsRequest.Params("1002")), l, null);
        JobOrderCommentsResponse.Comment comment = ((JobOrderCommentsResponse) stub.await("onOrderCommentsFetched")).data.item.comments.get(0);
        assertEquals("On my way", comment.comment);
        assertEquals("Anna Kovac", comment.userName);

        orders.fetchOrderAttachmentsTypeList(new JobOrderAttachmentsTypeListRequest(token), l, null);
        // The attachment type list must hold exactly three entries.
        assertEquals(3, ((JobOrderAttachmentsTypeListResponse) stub.await("onOrderAttachmentsTypeListFetched")).data.item.attachmentTypes.size());
        orders.attachmentSet(new JobOrderAttachmentSetRequest(token, new JobOrderAttachmentSetRequest.Params("1002", "7", "boiler.jpg", "1")), l, null);
        stub.await("onAttachmentSet");
        orders.fetchOrderAttachmentsData(new JobOrderAttachmentsRequest(token, new JobOrderAttachmentsRequest.Params("1002")), l, null);
        assertEquals("Photo", ((JobOrderAttachmentsResponse) stub.await("onOrderAttachmentFetched")).data.item.attachments.get(0).typeDesc);

        // Sets item T01, reads it back, removes it and reads again, so the final empty list proves
        // the removal took effect.
        orders.itemsSet(new JobOrderItemsSetRequest(token, new JobOrderItemsSetRequest.Params("1002", "T01", "3")), l, null);
        stub.await("onItemsSet");
        orders.fetchOrderItems(new JobOrderItemsRequest(token, new JobOrderItemsRequest.Params("1002")), l, null);
        JobOrderItemsResponse.Entry entry = ((JobOrderItemsResponse) stub.await("onOrderItemsFetched")).data.item.entries.get(0);
        assertEquals("Sealing tape", entry.itemDesc);
        assertEquals("3", entry.quantity);
        orders.itemsRemove(new JobOrderItemsRemoveRequest(token, new JobOrderItemsRemoveRequest.Params("1002", "T01")), l, null);
        stub.await("onItemsRemove");
        orders.fetchOrderItems(new JobOrderItemsRequest(token, new JobOrderItemsRequest.Params("1002")), l, null);
        assertTrue(((JobOrderItemsResponse) stub.await("onOrderItemsFetched")).data.item.entries.isEmpty());
    }

    @Test
    public void jobAssets() throws Exception {
        JobAssetsSingleton assets = JobAssetsSingleton.getInstance();
        JobAssetRequestListener l = stub.listener(JobAssetRequestListener.class);

        assets.fetchAssets(new JobAssetListRequest(token), l, null);
        assertEquals("AS1", ((JobAssetListResponse) stub.await("onAssetsFetched")).data.item.assets.get(0).assetId);
        // Adds AS1 and removes AS2, after which the user's own asset list must hold exactly one
        // asset.
        assets.addAsset(new JobAssetAddRequest(token, new JobAssetAddRequest.Params("AS1")), l, null);
        stub.await("onAssetAdded");
        assets.removeAsset(new JobAssetRemoveRequest(token, new JobAssetRemoveRequest.Params("AS2")), l, null);
        stub.await("onAssetRemove");
        assets.fetchMyAssets(new JobGetMyAssetListRequest(token), l, null);
        JobAssetListResponse.Item mine = ((JobGetMyAssetListResponse) stub.await("onMyAssetsFetched")).data.item;
        assertEquals(1, mine.assets.size());
        assertEquals("Hammer drill", mine.assets.get(0).assetDesc);

        // The checklist is sent as a map from check item key to value, and the fetch must return
        // the stored value OK for that item.
        assets.setAssetChecklist(new JobAssetChecklistSetRequest(token, new JobAssetChecklistSetRequest.Params("AS1", Map.of("K1", "OK"))), l, null);
        stub.await("onAssetChecklistSet");
        assets.fetchAssetChecklist(new JobAssetChecklistGetRequest(token, new JobAssetChecklistGetRequest.Params("AS1")), l, null);
        JobAssetChecklistGetResponse.CheckItem check = ((JobAssetChecklistGetResponse) stub.await("onAssetChecklistFetched")).data.item.checkItems.get(0);
        assertEquals("Cable intact", check.checkItemDesc);
        assertEquals("OK", check.value);
    }

    @Test
    public void materialAndWorkLogs() throws Exception {
        JobMaterialLogSingleton material = JobMaterialLogSingleton.getInstance();
        JobMaterialRequestListener ml = stub.listener(JobMaterialRequestListener.class);
        // The ID of the new log comes from the post reply and is kept to match against the list.
        material.setMaterialLog(new JobMaterialLogSetRequest(token, new JobMaterialLogSetRequest.Params("1001", null, "Pipe", "1.5", "m")), ml, null);
        String newLog = stub.awaitPosted("onMaterialLogSet");
        material.deleteMaterialLog(new JobMaterialLogDeleteRequest(token, new JobMaterialLogDeleteRequest.Params("ML1")), ml, null);
        stub.await("onMaterialLogDeleted");
        // With ML1 deleted, the first log in the list must be the one just created.
        material.fetchMaterialLogList(new JobMaterialListRequest(token, new JobMaterialListRequest.Params("1001")), ml, null);
        JobMaterialLogListResponse.MaterialLog log = ((JobMaterialLogListResponse) stub.await("onMaterialListReceived")).data.item.materialLogs.get(0);
        assertEquals(newLog, log.logId);
        assertEquals("Pipe", log.material);

        JobWorkLogSingleton work = JobWorkLogSingleton.getInstance();
        JobWorkLogRequestListener wl = stub.listener(JobWorkLogRequestListener.class);
        work.setWorkLog(new JobWorkLogSetRequest(token, new JobWorkLogSetRequest.Params("1001", null,
                "2024-05-03T10:00:00", "2024-05-03T11:00:00", "Fitted new meter")), wl, null);
        String workLog = stub.awaitPosted("onWorkLogSet");
        work.fetchWorkLogList(new JobWorkLogListRequest(token, new JobWorkLogListRequest.Params("1001")), wl, null);
        // After the new work log is set, the list for order 1001 must hold two entries.
        assertEquals(2, ((JobWorkLogListResponse) stub.await("onWorkLogListReceived")).data.item.workLogs.size());
        // The details are fetched by the ID from the post reply, so the check covers the log just
        // written.
        work.fetchWorkLogDetails(new JobWorkLogDetailsRequest(token, new JobWorkLogDetailsRequest.Params(workLog)), wl, null);
        JobWorkLogListResponse.WorkLog details = ((JobWorkLogDetailsResponse) stub.await("onWorkLogDetailsReceived")).data.item;
        assertEquals("Fitted new meter", details.description);
        assertEquals("Anna Kovac", details.userName);
    }

    @Test
    public void refusedRequestReachesOnResponseError() throws Exception {
        // The server refuses this status change, so no success callback arrives.
        JobOrderChangeStatusRequest request = new JobOrderChangeStatusRequest(token, new JobOrderChangeStatusRequest.Params("1002", "4"));
        JobOrdersSingleton.getInstance().changeOrderStatus(request, stub.listener(JobOrderRequestListener.class), null);
        Object[] error = stub.awaitCall("onResponseError");
        // onResponseError records the request's method ID first and the server's message second;
        // the exact message text is asserted.
        assertEquals(request.getMethodId(), error[1]);
        assertEquals("EXCEPTION_SERVERSIDE STATUS_NOT_ALLOWED 1 -> 4", error[2]);
    }

    @Test
    public void replyThatDoesNotParseReachesTheListenerAsNull() throws Exception {
        // With the socket stopped, no real reply can arrive, so the only answer the singleton sees
        // is the one injected below.
        SocketSingleton.getInstance().stopWebSocket(true);
        JobOrderListRequest request = new JobOrderListRequest(token, new JobOrderListRequest.Params(JobOrderListResponse.FilterType.TODAY));
        JobOrdersSingleton.getInstance().fetchOrders(request, stub.listener(JobOrderRequestListener.class), null);
        // Well-formed JSON with a number under OrderItem, which must fail to parse into
        // JobOrderListResponse; a fresh SocketListenerJob is used to deliver it.
        new SocketListenerJob().onDataReceived(request.getMethodId(), "{\"data\":{\"item\":{\"OrderItem\":5}}}");
        // A reply that cannot be parsed reaches the listener as a null response, not as an error
        // callback.
        assertNull(stub.awaitCall("onOrdersFetched")[1]);
        // A second result for the same method ID, once answered, must not be handled, so
        // handleResult returns false.
        assertFalse(JobOrdersSingleton.getInstance().handleResult(request.getMethodId(), "OK"));
    }

    @Test
    public void unansweredRequestTimesOut() throws Exception {
        // With the socket stopped, the request is never answered and can only end by timing out.
        SocketSingleton.getInstance().stopWebSocket(true);
        JobWorkLogListRequest request = new JobWorkLogListRequest(token, new JobWorkLogListRequest.Params("1001"));
        // A 200 ms timeout makes the error arrive well inside await's 10-second limit.
        request.setTimeout(200L);
        JobWorkLogSingleton.getInstance().fetchWorkLogList(request, stub.listener(JobWorkLogRequestListener.class), null);
        Object[] error = stub.awaitCall("onResponseError");
        assertEquals(request.getMethodId(), error[1]);
        // The timeout arrives as onResponseError with the request's method ID and the message
        // REQUEST_TIMEOUT.
        assertEquals("REQUEST_TIMEOUT", error[2]);
    }
}
