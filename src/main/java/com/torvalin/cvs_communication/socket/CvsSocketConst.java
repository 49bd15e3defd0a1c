/*
 * Holds two independent tables of constants for socket and network calls. MethodID gives numeric
 * method ids, and MethodAlias gives the exact strings sent as method aliases. Nothing in this file
 * links an id to an alias, and some entries have no counterpart: REQUEST_MAP_GET_REPORTS_PDF has
 * no alias, and MAP_GET_VEHICLES_NEW has no id.
 */
package com.torvalin.cvs_communication.socket;

public class CvsSocketConst {
    public static class MethodID{
        /**
         * The three incoming-message ids all equal 0, so comparing a value against them cannot
         * tell them apart. For the same reason, no single switch can use more than one of them as
         * a case label.
         */
        public final static int LIVE_CHANNEL_DATA = 0;
        public final static int RECEIVED_CHAT_MESSAGE = 0;
        public final static int RECEIVED_UPDATE_MESSAGE = 0;

        /**
         * Request ids run from 49 to 73 and are not contiguous: 50 and 54 are not used here.
         */
        public final static int REQUEST_END_OBSTACLE = 49;
        public final static int REQUEST_CHAT_CONTACTS = 51;
        public final static int REQUEST_CHAT_GET_MESSAGES = 52;
        public final static int REQUEST_CHAT_SEND_MESSAGE = 53;
        /**
         * Removing the push token is 55 and setting it is 56, which is the reverse of the order
         * used by the aliases below.
         */
        public final static int REQUEST_CHAT_FIREBASE_TOKEN_REMOVE = 55;
        public final static int REQUEST_CHAT_FIREBASE_TOKEN_SET = 56;
        public final static int REQUEST_CHAT_MESSAGE_READ = 57;
        public final static int REQUEST_CHAT_MESSAGE_ACK = 58;
        public final static int REQUEST_CHAT_HISTORY = 59;

        /**
         * The map requests take the contiguous block 60 to 70, and the TMS requests follow at 71
         * and 72.
         */
        public final static int REQUEST_MAP_GET_VEHICLES = 60;
        public final static int REQUEST_MAP_GET_HISTORY = 61;
        public final static int REQUEST_MAP_GET_TRAVEL_DATA = 62;
        public final static int REQUEST_MAP_GET_VEHICLE_DETAIL = 63;
        public final static int REQUEST_MAP_GET_LOCATION = 64;
        public final static int REQUEST_MAP_GET_CURR_SERVER_TIME = 65;
        public final static int REQUEST_MAP_GET_SETTINGS = 66;
        public final static int REQUEST_MAP_GET_GROUPS = 67;
        public final static int REQUEST_MAP_GET_REPORTS_LIST = 68;
        public final static int REQUEST_MAP_GET_REPORTS_FILTERS = 69;
        public final static int REQUEST_MAP_GET_REPORTS_PDF = 70;
        public final static int REQUEST_TMS_GET_FILE_INFO = 71;
        public final static int REQUEST_TMS_FILE_DOWNLOAD = 72;

        /**
         * A chat request placed after the TMS block, because 73 is the next free number after 72.
         */
        public final static int REQUEST_CHAT_DRIVERS_REFRESH = 73;
    }

    /**
     * Strings holding method ids and their aliases to be used in network hits
     */
    public enum MethodAlias {
        /**
         * Each constant carries the exact wire string, which often differs from the constant's
         * name: VEHICLES sends "FCCGetVehicleList".
         */
        MOBILE_APP_VALIDATE_TOKEN("MOBILEAPPVALIDATETOKEN"),
        ADD_CHANNEL_COMM("ADDCHANNELCOMM"),
        MOBILE_PERMISSIONS("MOBILEPERMISSIONS"),
        VEHICLES("FCCGetVehicleList"),
        VEHICLE_CHECKLIST("FCCGetVehicleCheckList"),
        FCC_SET_VEHICLE("FCCSetVehicle"),
        MAIN_SCREEN("FCCMainScreen"),
        DISCONNECT_VEHICLE("FCCUnSetVehicle"),
        ORDER_LIST("FCCOrderList"),
        ORDER_DETAILS("FCCOrderDetails"),
        DASHBOARD("FCCDashboard"),
        CONTAINER_LIST("FCCContainerList"),
        WASTE_GROUP_LIST("FCCWasteGroupList"),
        WASTE_TYPE_LIST("FCCWasteTypeList"),
        REASON_FOR_DELAY_LIST("FCCReasonForDelayList"),
        ORDER_TASK_SELECT("FCCOrderTaskSelect"),
        ORDER_TASK_ACTION("FCCOrderTaskAction"),
        ORDER_TASK_CONTAINER_ACTION("FCCOrderTaskContainerAction"),
        ORDER_TASK_CONTAINER_WEIGHT("FCCOrderTaskContainerWeight"),
        ORDER_TASK_OBSTACLE("FCCOrderTaskObstacle"),
        ORDER_TASK_DIGITAL_SIGNATURE("FCCOrderTaskDigitalSignature"),
        TIME_MANAGEMENT_DETAILS("FCCTimeManagementDetail"),
        TIME_MANAGEMENT_SET_CHANGE_STATUS("FCCChangeStatus"),
        TIME_MANAGEMENT_EMPLOYEE_LIST("FCCEmployeeList"),
        TIME_MANAGEMENT_SET_COWORKERS("FCCSetCoWorkers"),
        FCC_SET_CONSUMABLE("FCCSetConsumable"),
        FCC_GET_VEHICLE_MNG_DETAIL("FCCGetVehicleManagementDetail"),
        FCC_SET_VEHICLE_CHECKLIST("FCCSetVehicleCheckList"),
        FCC_SET_VEHICLE_CHECKLIST_AND_VEHICLE("FCCSetVehicleCheckListAndVehicle"),
        FCC_END_OBSTACLE("FCCEndObstacle"),
        /**
         * The Gc group uses CamelCase values without the FCC prefix, even though every constant
         * name in it starts with FCC_.
         */
        FCC_GC_GET_ROUTE_LIST("GcGetRouteList"),
        FCC_GC_GET_ROUTE("GcGetRoute"),
        FCC_GC_GET_COLLECTION_ROUTE_ORDER("GcGetCollectionRouteOrder"),
        FCC_GC_GET_CLEANING_ROUTE_ORDER("GcGetCleaningRouteOrder"),
        FCC_GC_SET_CLEANING_ROUTE_ORDER("GcSetCleaningRouteOrder"),
        FCC_GC_SET_COLLECTION_ROUTE_ORDER("GcSetCollectionRouteOrder"),
        FCC_GC_SET_COLLECTION_CONTAINER_FULLNESS("GcSetCollectionContainerFullness"),
        FCC_GC_SET_ROUTE_OBSTACLE("GcSetRouteObstacle"),
        FCC_GC_SET_ROUTE_STATUS("GcSetRouteStatus"),
        FCC_GC_SET_ROUTE_DIGITAL_SIGNATURE("GcSetRouteDigitalSignature"),
        FCC_GC_SET_ROUTE_WEIGHT("GcSetRouteWeight"),
        /**
         * The job group uses upper-case values prefixed with MJOB. These values cannot be derived
         * from the constant names: JOB_ORDER_CHANGE_STATUS sends "MJOBORDERSTATUSCHANGE".
         */
        JOB_ORDER_LIST("MJOBORDERLIST"),
        JOB_ORDER_DETAILS_GET("MJOBORDERDETAILSGET"),
        JOB_ORDER_STATUS_LIST("MJOBORDERSTATUSLIST"),
        JOB_ORDER_ATTACHMENTS_GET("MJOBORDERATTACHMENTSGET"),
        JOB_ORDER_COMMENTS_GET("MJOBORDERCOMMENTSGET"),
        JOB_ORDER_ATTACHMENTS_TYPE_LIST("MJOBORDERATTACHMENTSTYPELIST"),
        JOB_ORDER_CHANGE_STATUS("MJOBORDERSTATUSCHANGE"),
        JOB_ORDER_COMMENTS_SET("MJOBORDERCOMMENTSSET"),
        JOB_ORDER_ATTACHMENT_SET("MJOBORDERATTACHMENTSET"),
        JOB_ASSET_LIST("MJOBASSETLIST"),
        JOB_ASSET_ADD("MJOBASSETADD"),
        JOB_ASSET_REMOVE("MJOBASSETREMOVE"),
        JOB_ASSET_GET_MY_ASSETS("MJOBASSETGETMYASSETS"),
        JOB_ASSET_CHECKLIST_GET("MJOBASSETCHECKLISTGET"),
        JOB_ASSET_CHECKLIST_SET("MJOBASSETCHECKLISTSET"),
        JOB_ORDER_STATUS_LIST_ALLOWED("MJOBORDERSTATUSLISTALLOWED"),
        JOB_ORDER_ITEMS_GET("MJOBORDERITEMSGET"),
        JOB_ORDER_ITEMS_SET("MJOBORDERITEMSSET"),
        JOB_ORDER_ITEMS_REMOVE("MJOBORDERITEMSREMOVE"),
        /**
         * The GET suffix in the name does not appear in the value, which is "MJOBWORKLOGLIST".
         */
        JOB_WORK_LOG_LIST_GET("MJOBWORKLOGLIST"),
        JOB_WORK_LOG_SET("MJOBWORKLOGSET"),
        JOB_WORK_LOG_DETAILS("MJOBWORKLOGDETAILS"),
        JOB_MATERIAL_LOG_LIST_GET("MJOBMATERIALLOGLIST"),
        JOB_MATERIAL_LOG_SET("MJOBMATERIALLOGSET"),
        JOB_MATERIAL_LOG_DELETE("MJOBMATERIALLOGDELETE"),
        //region Communicator
        CHAT_GET_MESSAGES("GETAPPMESSAGES"),
        /**
         * The chat aliases mix upper-case strings with one CamelCase history call. Each one is
         * sent exactly as written.
         */
        CHAT_GET_CONTACTS("COMMRCPT"),
        CHAT_DRIVERS_REFRESH("DRIVERS_REFRESH"),
        CHAT_GET_HISTORY("GetMobileAppMessagesHistory"),
        CHAT_ADD_FB_TOKEN("CHATADDFBTOKEN"),
        CHAT_REMOVE_FB_TOKEN("CHATREMOVEFBTOKEN"),
        CHAT_SEND_MSG_READ("SENDMSGREAD"),
        CHAT_SEND_MSG_ACK("SENDMSGACK"),
        CHAT_SEND_MESSAGE("SENDMESSAGE"),
        //endregion
        //region MAP
        MAP_GET_VEHICLES("VLIST_REFERSH"),
        /**
         * Coexists with MAP_GET_VEHICLES; the two constants send different wire strings.
         */
        MAP_GET_VEHICLES_NEW("MobileVehicleList"),
        MAP_GET_HISTORY("GETHISTORY"),
        MAP_GET_TRAVEL_DATA("GETTLRPT"),
        MAP_GET_VEHICLE_DETAIL("GETVHLDETAILS"),
        MAP_GET_LOCATION("VLIST_REPORT"),
        MAP_GET_CURR_SERVER_TIME("GETCURRENTTIME"),
        MAP_GET_SETTINGS("GNRLSETLOAD"),
        MAP_GET_GROUPS("VLDLG_DROPDOWN"),
        MAP_GET_REPORTS_LIST("MOBILEREPORTSLISTVIEW"),
        MAP_GET_REPORTS_FILTERS("MOBILEREPORTSFILTERSVIEW"),
        //endregion

        //region tms
        TMS_GET_FILE_INFO("TMSGETFINFO"),
        /**
         * The list of constants ends at the lone semicolon that follows this entry.
         */
        TMS_FILE_DOWNLOAD("TMSFILEDOWNLOAD"),
        //endregion
        ;


        /**
         * String value of this method alias
         */
        private String value;

        /**
         * Constructor to initialize String value of this method alias
         * @param value
         */
        MethodAlias(String value) { this.value = value; }

        /**
         * getter method to access value of this method alias
         *
         * @return value
         */
        public String getValue() { return value; }

        /**
         * overriding toString method of abstract Enum class to return value instead of enum name
         *
         * @return String value of enum
         */
        @Override
        public String toString() {
            // String concatenation and String.valueOf therefore produce the wire string, so "" +
            // VEHICLES is "FCCGetVehicleList". However, name() and MethodAlias.valueOf still use
            // the constant name, so valueOf("FCCGetVehicleList") does not find VEHICLES.
            return getValue();
        }
    }
}
