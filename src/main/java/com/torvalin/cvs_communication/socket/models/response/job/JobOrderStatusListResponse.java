/*
 * Gson model of the status list reply: data.item is one Item, whose Status array becomes Status
 * objects, each an id and a description.
 */
package com.torvalin.cvs_communication.socket.models.response.job;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Statuses a job order may be moved to.
 */
public class JobOrderStatusListResponse extends JobResponse<JobOrderStatusListResponse.Item> {
	/**
	 * The object found under data.item in the JobResponse envelope.
	 */
	public static class Item {
		@Expose
		@SerializedName("Status")
		public List<Status> statuses;
	}

	public static class Status {
		@Expose
		@SerializedName("StatusID")
		public String statusId;

		@Expose
		@SerializedName("StatusDesc")
		public String statusDesc;
	}
}
