/*
 * Logs connection events and dispatches incoming map socket replies. The reports handler is
 * offered each message first; otherwise the method id selects which map singleton's fetched
 * callback receives the raw message text. A static lastMessage keeps the last processed text so an
 * exact repeat is dropped before dispatch, and method id 0 is ignored.
 */
package com.torvalin.cvs_communication.socket.singleton;

import android.util.Log;

import com.android.volley.VolleyLog;
import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.singleton.map.MapGroupsSingleton;
import com.torvalin.cvs_communication.socket.singleton.map.MapLocationSingleton;
import com.torvalin.cvs_communication.socket.singleton.map.MapReportsSingleton;
import com.torvalin.cvs_communication.socket.singleton.map.MapSettingsSingleton;
import com.torvalin.cvs_communication.socket.singleton.map.MapTravelDataSingleton;
import com.torvalin.cvs_communication.socket.singleton.map.MapVehiclesSingleton;

import timber.log.Timber;

@java.lang.SuppressWarnings("squid:S1192") // squid:S1192 -> String literals should not be duplicated
public class SocketListenerMap implements SocketSingleton.SocketListener {

    /**
     * Static, so it is shared by every instance, and it starts empty; this class's onDisconnect
     * does not clear it, so a message after reconnect matching the last one before it is still
     * dropped.
     */
    public static String lastMessage = "";

    @Override
    public void onConnectionSuccess() {
        Timber.d("onConnectionSuccess");
    }

    @Override
    public void onConnectionError(int rawError) {
        Timber.e("onConnectionError; %d", rawError);
    }

    @Override
    public void onDisconnect() {
        Timber.d("onDisconnect");
    }

    @Override
    public void onReconnect() {
        Timber.d("onReconnect");
    }

    @Override
    public void onDataSend(String message) {
        Timber.d("onDataSend");
    }

    @Override
    public void onDataReceived(int methodID, String message) {
        Log.e(VolleyLog.TAG, "onDataReceived: "+methodID);
        // Comparison is on the full text, not the method id: the same text twice in a row is
        // skipped, while any different message in between lets it through again.
        if (lastMessage.equals(message))
            return;
        // Recorded before dispatch, so a message counts as seen even when no handler below accepts
        // it.
        lastMessage=message;
        // When handleResult returns true the switch is skipped, even for the reports ids that also
        // have cases below.
        if(MapReportsSingleton.getInstance().handleResult(methodID, message)) {
            // handled by the reports singleton
        } else if(methodID ==0) {
            // method id 0 is ignored
        }else {
            // Each case hands the raw message to one singleton callback; the reports list, filters
            // and pdf cases reach MapReportsSingleton only after its handleResult above declined
            // the message.
            switch (methodID) {
                case CvsSocketConst.MethodID.REQUEST_MAP_GET_VEHICLES:
                    MapVehiclesSingleton.getInstance().onVehiclesFatched(message);
                    break;
                case CvsSocketConst.MethodID.REQUEST_MAP_GET_HISTORY:
                    MapTravelDataSingleton.getInstance().onTravelHistoryFatched(message);
                    break;
                case CvsSocketConst.MethodID.REQUEST_MAP_GET_TRAVEL_DATA:
                    MapTravelDataSingleton.getInstance().onTravelDataFatched(message);
                    break;
                case CvsSocketConst.MethodID.REQUEST_MAP_GET_VEHICLE_DETAIL:
                    MapVehiclesSingleton.getInstance().onVehicleDetailsFatched(message);
                    break;
                case CvsSocketConst.MethodID.REQUEST_MAP_GET_LOCATION:
                    MapLocationSingleton.getInstance().onLocationFatched(message);
                    break;
                case CvsSocketConst.MethodID.REQUEST_MAP_GET_CURR_SERVER_TIME:
                    MapSettingsSingleton.getInstance().onServerTimeFatched(message);
                    break;
                case CvsSocketConst.MethodID.REQUEST_MAP_GET_SETTINGS:
                    MapSettingsSingleton.getInstance().onSettingsFatched(message);
                    break;
                case CvsSocketConst.MethodID.REQUEST_MAP_GET_GROUPS:
                    MapGroupsSingleton.getInstance().onGroupsFatched(message);
                    break;
                case CvsSocketConst.MethodID.REQUEST_MAP_GET_REPORTS_LIST:
                    MapReportsSingleton.getInstance().onReportsListFatched(message);
                    break;
                case CvsSocketConst.MethodID.REQUEST_MAP_GET_REPORTS_FILTERS:
                    MapReportsSingleton.getInstance().onReportsFiltersFatched(message);
                    break;
                case CvsSocketConst.MethodID.REQUEST_MAP_GET_REPORTS_PDF:
                    MapReportsSingleton.getInstance().onReportsPdfFatched(message);
                    break;
                // Any id without a case is only logged; id 0 never gets here because the branch
                // above catches it.
                default:
                    Timber.e("unhandled messageID [%s]", methodID);
                    break;
            }
        }
    }
}
