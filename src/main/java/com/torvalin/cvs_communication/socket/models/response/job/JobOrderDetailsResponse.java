/*
 * Gson model of one job order's details: the envelope's item is an Item that adds the description,
 * contact name and contact phone to the fields OrderItem maps.
 */
package com.torvalin.cvs_communication.socket.models.response.job;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torvalin.cvs_communication.socket.models.common.job.OrderItem;

/**
 * One job order with its description and contact.
 */
public class JobOrderDetailsResponse extends JobResponse<JobOrderDetailsResponse.Item> {
	/**
	 * Gson also fills the inherited OrderItem fields from the same JSON object.
	 */
	public static class Item extends OrderItem {
		@Expose
		@SerializedName("Description")
		public String description;

		@Expose
		@SerializedName("ContactName")
		public String contactName;

		@Expose
		@SerializedName("ContactPhone")
		public String contactPhone;
	}
}
