/*
 * Runs one FCC order through the order and dashboard singletons against the stub server. Each
 * callback is recorded by a JobMapStub listener and read back in order by await, which checks the
 * callback's name. The steps depend on server state built by earlier steps. An obstacle reported
 * on task T1 appears on the dashboard, and ending it removes it. The container, weight, signature
 * and finish actions are then read back from the order details.
 */
package com.torvalin.cvs_communication.socket.singleton.fcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torvalin.cvs_communication.socket.models.request.fcc.*;
import com.torvalin.cvs_communication.socket.models.response.fcc.FccDashboardResponse;
import com.torvalin.cvs_communication.socket.models.response.fcc.FccOrderDetailsResponse;
import com.torvalin.cvs_communication.socket.models.response.fcc.FccOrderListResponse;
import com.torvalin.cvs_communication.socket.singleton.job.JobMapStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job L8 through FccDashboardSingleton, FccOrdersSingleton, SocketListenerJob and the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the library alone, without the chat app
public class FccSingletonsTest {
    private JobMapStub stub;

    @Before
    public void connect() throws Exception {
        // Each test gets its own stub server, login and socket connection.
        stub = new JobMapStub();
    }

    @After
    public void stop() {
        // Stops the SocketSingleton's socket first, then the server.
        stub.stop();
    }

    @Test
    public void dashboardOrdersAndTasks() throws Exception {
        String token = stub.token;
        FccDashboardSingleton dashboard = FccDashboardSingleton.getInstance();
        FccOrdersSingleton orders = FccOrdersSingleton.getInstance();
        // Both listeners record into the stub's single queue, so the awaits must follow the order
        // in which callbacks fire across both singletons.
        FccDashboardRequestListener dl = stub.listener(FccDashboardRequestListener.class);
        FccOrderRequestListener ol = stub.listener(FccOrderRequestListener.class);

        orders.fetchOrders(new FccOrderListRequest(token), ol, null);
        // The cast holds because onOrdersFetched records the parsed response as its first
        // argument; if that argument were null, this line would throw NullPointerException.
        FccOrderListResponse.Order order = ((FccOrderListResponse) stub.await("onOrdersFetched")).data.item.orders.get(0);
        assertEquals("F1", order.orderId);
        assertEquals("2", order.tasksTotal);

        // T1 is selected here so that the order details later report selectedTaskId T1.
        orders.sendOrderTaskSelect(new FccOrderTaskSelectRequest(token, new FccOrderTaskSelectRequest.Params("F1", "T1")), ol, null);
        stub.await("onOrderTaskSelectSave");
        orders.sendOrderTaskAction(new FccOrderTaskActionRequest(token, new FccOrderTaskActionRequest.Params("F1", "T1", "START")), ol, null);
        stub.await("onOrderTaskActionSave");
        orders.sendOrderTaskObstacle(new FccOrderTaskObstacleRequest(token, new FccOrderTaskObstacleRequest.Params("F1", "T1", "R1", "Car parked")), ol, null);
        // The obstacle ID comes from the server's post reply, not from the request, so it is kept
        // to match against the dashboard and to end the obstacle.
        String obstacle = stub.awaitPosted("onOrderTaskObstacleSave");
        dashboard.fetchDashboard(new FccDashboardRequest(token), dl, null);
        FccDashboardResponse.Item item = ((FccDashboardResponse) stub.await("onDashboardFetched")).data.item;
        // Shows that the dashboard reports the obstacle just created on T1.
        assertEquals(obstacle, item.obstacle.obstacleId);
        assertEquals("Anna Kovac", item.driverName);
        dashboard.endObstacle(new FccEndObstacleRequest(token, new FccEndObstacleRequest.Params(obstacle)), dl, null);
        // After this the obstacle is ended, which the final dashboard fetch checks through a null
        // obstacle.
        stub.await("onEndObstacle");

        // The action is sent as EMPTY but the details must later report containerStatus EMPTIED,
        // so the action is expected to change a status, not be stored as sent.
        orders.sendOrderTaskContainerAction(new FccOrderTaskContainerActionRequest(token,
                new FccOrderTaskContainerActionRequest.Params("F1", "T1", "CN-77", "EMPTY")), ol, null);
        stub.await("onOrderTaskContainerActionSave");
        orders.sendOrderTaskContainerWeight(new FccOrderTaskContainerWeightRequest(token,
                new FccOrderTaskContainerWeightRequest.Params("F1", "T1", "CN-77", "120.5")), ol, null);
        stub.await("onOrderTaskContainerWeightSave");
        orders.sendOrderTaskDigitalSignature(new FccOrderTaskDigitalSignatureRequest(token,
                new FccOrderTaskDigitalSignatureRequest.Params("F1", "T1", "M. Hall", "3")), ol, null);
        stub.await("onOrderTaskDigitalSignatureSave");
        // FINISH follows the earlier START, and the task must then read DONE.
        orders.sendOrderTaskAction(new FccOrderTaskActionRequest(token, new FccOrderTaskActionRequest.Params("F1", "T1", "FINISH")), ol, null);
        stub.await("onOrderTaskActionSave");

        orders.fetchOrderDetailsData(new FccOrderDetailsRequest(token, new FccOrderDetailsRequest.Params("F1")), ol, null);
        FccOrderDetailsResponse.Item details = ((FccOrderDetailsResponse) stub.await("onOrderDetailDataFetched")).data.item;
        assertEquals("T1", details.selectedTaskId);
        // The order stays IN_PROGRESS although T1 is DONE; the list reported tasksTotal 2 at the
        // start.
        assertEquals("IN_PROGRESS", details.status);
        FccOrderDetailsResponse.Task task = details.tasks.get(0);
        assertEquals("DONE", task.status);
        assertEquals("EMPTIED", task.containerStatus);
        assertEquals("120.5", task.weight);
        assertEquals("M. Hall", task.signedBy);
        dashboard.fetchDashboard(new FccDashboardRequest(token), dl, null);
        // The same dashboard request that showed the obstacle must now return none.
        assertNull(((FccDashboardResponse) stub.await("onDashboardFetched")).data.item.obstacle);
    }
}
