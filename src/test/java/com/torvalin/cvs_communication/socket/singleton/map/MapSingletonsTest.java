/*
 * Drives each map singleton's fetch methods against a JobMapStub that is created before and
 * stopped after every test, and checks the JSON each listener callback receives. Requests carry
 * the stub's token, and listeners come from stub.listener, so stub.await can block until a named
 * callback fires and return its argument. The item helper turns that argument into the reply's
 * payload only after AsyncTask's executor has finished the delivery. The tests cover every fetch
 * once, two fetches of one singleton in flight together, a fetch issued while an earlier reply is
 * still being delivered, and error replies followed by removeListener.
 */
package com.torvalin.cvs_communication.socket.singleton.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvalin.cvs_communication.socket.models.request.map.*;
import com.torvalin.cvs_communication.socket.singleton.job.JobMapStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Base64;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Job L9 through the Map*Singletons, SocketListenerMap (fixed ids 60-70) and the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the library alone, without the chat app
public class MapSingletonsTest {
    /**
     * Fresh for each test, so no recorded callbacks carry over from an earlier test.
     */
    private JobMapStub stub;
    /**
     * Auth token the stub hands out, used in every request.
     */
    private String token;

    @Before
    public void connect() throws Exception {
        // Each test gets a new stub, and its token is read straight after construction.
        stub = new JobMapStub();
        token = stub.token;
    }

    @After
    public void stop() {
        // Stops the stub even when a test fails, so the next test's new stub starts without this
        // one still running.
        stub.stop();
    }

    /**
     * The "item" of a {"data":{"item":...}} reply, once the singleton's delivery on AsyncTask's serial executor has
     * ended.
     */
    private JsonElement item(String method) throws Exception {
        // Blocks until the listener method with this name has been called, then takes the JSON
        // string it was given.
        String json = (String) stub.await(method);
        CountDownLatch done = new CountDownLatch(1);
        // AsyncTask.execute queues on the serial executor, so this empty task runs only after the
        // task that delivered the reply has returned.
        AsyncTask.execute(done::countDown);
        // Fails the test rather than hanging if the executor stays busy for ten seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // Throws if the reply has no "data" object, and returns null if "data" has no "item"
        // member.
        return JsonParser.parseString(json).getAsJsonObject().getAsJsonObject("data").get("item");
    }

    @Test
    public void vehiclesTravelSettingsAndReports() throws Exception {
        // The stub's positions fall on the current day (the assertion on DtPosition shows this),
        // so the time window and travel-data date are built from today.
        String today = LocalDate.now().toString();
        MapVehiclesSingleton.RequestListener vl = stub.listener(MapVehiclesSingleton.RequestListener.class);
        MapVehiclesSingleton.getInstance().fetchVehicles(new MapGetVehiclesRequest(token, new MapGetVehiclesRequest.Params("G1")), vl);
        // Group "G1" is expected to list two vehicles.
        assertEquals(2, item("onVehiclesFatched").getAsJsonArray().size());
        MapVehiclesSingleton.getInstance().fetchVehicleDetails(new MapGetVehicleDetailRequest(token, new MapGetVehicleDetailRequest.Params("201")), vl);
        JsonObject vehicle = item("onVehicleDetailsFatched").getAsJsonObject();
        assertEquals("LJ 10-AB", vehicle.get("PlateNo").getAsString());
        // Doubles are compared with a 1e-9 tolerance rather than exactly.
        assertEquals(46.07, vehicle.get("Lat").getAsDouble(), 1e-9);
        MapLocationSingleton.getInstance().fetchLocation(new MapGetLocationRequest(token, new MapGetLocationRequest.Params("202")),
                stub.listener(MapLocationSingleton.RequestListener.class));
        assertEquals(today + "T07:00:00", item("onLocationFatched").getAsJsonObject().get("DtPosition").getAsString());

        MapTravelDataSingleton.RequestListener tl = stub.listener(MapTravelDataSingleton.RequestListener.class);
        // The 07:05 to 07:35 window on today's date is expected to yield three history points.
        MapTravelDataSingleton.getInstance().fetchTravelHistory(new MapGetTravelHistoryRequest(token,
                new MapGetTravelHistoryRequest.Params("201", today + "T07:05:00", today + "T07:35:00")), tl);
        assertEquals(3, item("onTravelHistoryFatched").getAsJsonArray().size());
        MapTravelDataSingleton.getInstance().fetchTravelData(new MapGetTravelDataRequest(token, new MapGetTravelDataRequest.Params("201", today)), tl);
        JsonObject travel = item("onTravelDataFatched").getAsJsonObject();
        assertEquals("30", travel.get("DrivingMinutes").getAsString());
        assertEquals("2", travel.get("StopCount").getAsString());

        MapSettingsSingleton.RequestListener sl = stub.listener(MapSettingsSingleton.RequestListener.class);
        MapSettingsSingleton.getInstance().fetchServerTime(new MapGetCurrServerTimeRequest(token), sl);
        // Only the date prefix is checked, because the time part of the server clock changes from
        // run to run.
        assertTrue(item("onServerTimeFatched").getAsJsonObject().get("ServerTime").getAsString().startsWith(today));
        MapSettingsSingleton.getInstance().fetchSettings(new MapGetSettingsRequest(token), sl);
        assertEquals("30", item("onSettingsFatched").getAsJsonObject().get("RefreshInterval").getAsString());
        MapGroupsSingleton.getInstance().fetchGroups(new MapGetGroupsRequest(token), stub.listener(MapGroupsSingleton.RequestListener.class));
        assertEquals(2, item("onGroupsFatched").getAsJsonArray().size());

        MapReportsSingleton reports = MapReportsSingleton.getInstance();
        MapReportsSingleton.RequestListener rl = stub.listener(MapReportsSingleton.RequestListener.class);
        reports.fetchReportsList(new MapGetReportsListRequest(token), rl);
        assertEquals("RPT_TRIPS", item("onReportsListFatched").getAsJsonArray().get(0).getAsJsonObject().get("ReportAlias").getAsString());
        reports.fetchReportsFilters(new MapGetReportsFiltersRequest(token, new MapGetReportsFiltersRequest.Params("RPT_TRIPS")), rl);
        assertEquals("DA_VEHICLES", item("onReportsFiltersFatched").getAsJsonArray().get(0).getAsJsonObject().get("DataAlias").getAsString());
        // The data-alias request takes a caller-chosen id (401 here) as its first argument; the
        // same id is reported back in the error test below.
        reports.fetchReportsDataAliasList(new MapGetDataAliasListRequest(401, token, "DA_VEHICLES"), rl, null);
        assertEquals(3, item("onReportsDataAliasListFatched").getAsJsonArray().size());
        // Unlike the other fetches, the PDF request is passed as a raw JSON string carrying the
        // token, alias, methodId and parameters.
        reports.fetchReportsPdf("{\"authToken\":\"" + token + "\",\"alias\":\"RPT_TRIPS\",\"methodId\":70,\"parameters\":{\"vehicleId\":\"201\"}}", rl);
        // FileData is Base64; decoding the bytes as ISO-8859-1 maps each byte to exactly one char,
        // so the binary PDF can be searched as text without decoding errors.
        String pdf = new String(Base64.getDecoder().decode(item("onReportsPdfFatched").getAsJsonObject().get("FileData").getAsString()),
                StandardCharsets.ISO_8859_1);
        // A decoded file starting with "%PDF-" shows the reply holds a PDF, and the plate number
        // shows it was built for vehicle 201.
        assertTrue(pdf.startsWith("%PDF-"));
        assertTrue(pdf.contains("LJ 10-AB"));
    }

    @Test
    public void bothRequestsOfASingletonSentAtOnceGetTheirReplies() throws Exception {
        MapSettingsSingleton.RequestListener sl = stub.listener(MapSettingsSingleton.RequestListener.class);
        // Both requests are sent before either reply is read, so the singleton has two outstanding
        // requests and must route each reply to its own callback.
        MapSettingsSingleton.getInstance().fetchSettings(new MapGetSettingsRequest(token), sl);
        MapSettingsSingleton.getInstance().fetchServerTime(new MapGetCurrServerTimeRequest(token), sl);
        assertEquals("30", item("onSettingsFatched").getAsJsonObject().get("RefreshInterval").getAsString());
        assertTrue(item("onServerTimeFatched").getAsJsonObject().has("ServerTime"));

        String today = LocalDate.now().toString();
        MapTravelDataSingleton.RequestListener tl = stub.listener(MapTravelDataSingleton.RequestListener.class);
        // Travel data and travel history go out back to back in the same way before their replies
        // are awaited.
        MapTravelDataSingleton.getInstance().fetchTravelData(new MapGetTravelDataRequest(token, new MapGetTravelDataRequest.Params("201", today)), tl);
        MapTravelDataSingleton.getInstance().fetchTravelHistory(new MapGetTravelHistoryRequest(token,
                new MapGetTravelHistoryRequest.Params("201", today + "T07:05:00", today + "T07:35:00")), tl);
        assertEquals("30", item("onTravelDataFatched").getAsJsonObject().get("DrivingMinutes").getAsString());
        assertEquals(3, item("onTravelHistoryFatched").getAsJsonArray().size());
    }

    /** A vehicles listener whose callback holds AsyncTask's executor until {@code go} opens. */
    private static class HeldListener extends MapVehiclesSingleton.AMapVehiclesRequestListener {
        /**
         * Opened when a reply starts being delivered, so the test knows the executor is now
         * blocked inside the callback.
         */
        final CountDownLatch delivering = new CountDownLatch(1);
        /**
         * Opened by the test to let the blocked callback return.
         */
        final CountDownLatch go = new CountDownLatch(1);

        @Override
        public void onResponseError(Integer jobId) {
        }

        @Override
        public void onVehiclesFatched(String json) {
            hold();
        }

        @Override
        public void onVehicleDetailsFatched(String json) {
            hold();
        }

        /**
         * Blocks for at most ten seconds; if go never opens, the callback returns anyway instead
         * of hanging the executor forever.
         */
        private void hold() {
            delivering.countDown();
            try {
                go.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // An interrupt turns into a test failure instead of letting the callback return
                // early unnoticed.
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void fetchMadeWhileAnEarlierReplyIsDeliveredGetsItsOwnReply() throws Exception {
        MapVehiclesSingleton vehicles = MapVehiclesSingleton.getInstance();
        MapVehiclesSingleton.RequestListener vl = stub.listener(MapVehiclesSingleton.RequestListener.class);
        HeldListener held = new HeldListener();
        vehicles.fetchVehicles(new MapGetVehiclesRequest(token, new MapGetVehiclesRequest.Params("G1")), held);
        // After this wait the G1 reply is mid-delivery and AsyncTask's serial executor is busy.
        assertTrue(held.delivering.await(10, TimeUnit.SECONDS));
        // Issued while the first delivery is still running; its reply must reach vl rather than
        // the held listener.
        vehicles.fetchVehicles(new MapGetVehiclesRequest(token, new MapGetVehiclesRequest.Params("G2")), vl);
        // Releases the first delivery, so the second reply can be delivered after it.
        held.go.countDown();
        // Vehicle 202 heads group G2's list, so this shows vl received the G2 reply and not a
        // second copy of G1's.
        assertEquals("202", item("onVehiclesFatched").getAsJsonArray().get(0).getAsJsonObject().get("VehicleID").getAsString());

        held = new HeldListener();
        vehicles.fetchVehicleDetails(new MapGetVehicleDetailRequest(token, new MapGetVehicleDetailRequest.Params("201")), held);
        assertTrue(held.delivering.await(10, TimeUnit.SECONDS));
        // The same check for details: vehicle 202's plate must reach vl while vehicle 201's
        // delivery is held.
        vehicles.fetchVehicleDetails(new MapGetVehicleDetailRequest(token, new MapGetVehicleDetailRequest.Params("202")), vl);
        held.go.countDown();
        assertEquals("LJ 22-CD", item("onVehicleDetailsFatched").getAsJsonObject().get("PlateNo").getAsString());
    }

    @Test
    public void dataAliasErrorsReachOnResponseErrorAndRemoveListenerDropsEveryEntry() throws Exception {
        MapReportsSingleton reports = MapReportsSingleton.getInstance();
        MapReportsSingleton.RequestListener rl = stub.listener(MapReportsSingleton.RequestListener.class);
        reports.fetchReportsDataAliasList(new MapGetDataAliasListRequest(401, token, "DA_UNKNOWN_1"), rl, null);
        // The error carries the id given to the request (401), so each failure can be told apart
        // from the other.
        assertEquals(401, stub.await("onResponseError"));
        reports.fetchReportsDataAliasList(new MapGetDataAliasListRequest(402, token, "DA_UNKNOWN_2"), rl, null);
        assertEquals(402, stub.await("onResponseError"));
        // Removes the listener's entries for both outstanding ids at once.
        reports.removeListener(rl);
        // handleResult returns false once no entry exists for the id, so neither 401 nor 402 is
        // still registered.
        assertFalse(reports.handleResult(401, "OK"));
        assertFalse(reports.handleResult(402, "OK"));
    }
}
