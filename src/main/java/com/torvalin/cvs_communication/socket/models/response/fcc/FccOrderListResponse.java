/*
 * Order list reply model over JobResponse: Item wraps the list read from the "Order" key, and each
 * Order carries id, number, customer, address, status and task counts, all as strings.
 */
package com.torvalin.cvs_communication.socket.models.response.fcc;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torvalin.cvs_communication.socket.models.response.job.JobResponse;
import java.util.List;

/**
 * Orders of the logged-in driver.
 */
public class FccOrderListResponse extends JobResponse<FccOrderListResponse.Item> {
	public static class Item {
		@Expose
		@SerializedName("Order")
		public List<Order> orders;
	}

	public static class Order {
		@Expose
		@SerializedName("OrderID")
		public String orderId;

		@Expose
		@SerializedName("OrderNo")
		public String orderNo;

		@Expose
		@SerializedName("Customer")
		public String customer;

		@Expose
		@SerializedName("Address")
		public String address;

		@Expose
		@SerializedName("Status")
		public String status;

		/**
		 * Task counts are strings as in the reply, so showing progress needs parsing first.
		 */
		@Expose
		@SerializedName("TasksTotal")
		public String tasksTotal;

		@Expose
		@SerializedName("TasksDone")
		public String tasksDone;
	}
}
