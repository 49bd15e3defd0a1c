/*
 * Gson model of a job order's work log list: data.item is one Item, whose WorkLog array becomes
 * WorkLog entries. JobWorkLogDetailsResponse uses WorkLog as its own item type, so a single-entry
 * reply and a list reply share the same field mapping.
 */
package com.torvalin.cvs_communication.socket.models.response.job;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Work log entries of a job order.
 */
public class JobWorkLogListResponse extends JobResponse<JobWorkLogListResponse.Item> {
	public static class Item {
		@Expose
		@SerializedName("WorkLog")
		public List<WorkLog> workLogs;
	}

	public static class WorkLog {
		@Expose
		@SerializedName("LogID")
		public String logId;

		@Expose
		@SerializedName("OrderID")
		public String orderId;

		/**
		 * Start and end times stay the strings the server sent.
		 */
		@Expose
		@SerializedName("DtStart")
		public String dtStart;

		@Expose
		@SerializedName("DtEnd")
		public String dtEnd;

		@Expose
		@SerializedName("Description")
		public String description;

		@Expose
		@SerializedName("UserName")
		public String userName;
	}
}
