/*
 * Dashboard reply model built on JobResponse with Item as its element type: Item holds the
 * vehicle, the driver and the order counts, and nests an Obstacle with the order, task, reason,
 * comment and start time of the running obstacle.
 */
package com.torvalin.cvs_communication.socket.models.response.fcc;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torvalin.cvs_communication.socket.models.response.job.JobResponse;

/**
 * Dashboard of the logged-in driver; obstacle is null when none is running.
 */
public class FccDashboardResponse extends JobResponse<FccDashboardResponse.Item> {
	public static class Item {
		@Expose
		@SerializedName("VehicleID")
		public String vehicleId;

		@Expose
		@SerializedName("VehicleDesc")
		public String vehicleDesc;

		@Expose
		@SerializedName("DriverName")
		public String driverName;

		/**
		 * The counts arrive as strings, so callers must parse them before comparing done with
		 * total.
		 */
		@Expose
		@SerializedName("OrdersTotal")
		public String ordersTotal;

		@Expose
		@SerializedName("OrdersDone")
		public String ordersDone;

		@Expose
		@SerializedName("Obstacle")
		public Obstacle obstacle;
	}

	public static class Obstacle {
		@Expose
		@SerializedName("ObstacleID")
		public String obstacleId;

		@Expose
		@SerializedName("OrderID")
		public String orderId;

		@Expose
		@SerializedName("TaskID")
		public String taskId;

		@Expose
		@SerializedName("ReasonID")
		public String reasonId;

		@Expose
		@SerializedName("Comment")
		public String comment;

		/**
		 * The start time is kept as the raw string from the reply.
		 */
		@Expose
		@SerializedName("DtStart")
		public String dtStart;
	}
}
