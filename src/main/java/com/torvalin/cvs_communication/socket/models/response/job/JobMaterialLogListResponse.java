/*
 * Material log reply model over JobResponse: Item wraps the "MaterialLog" list, and each entry
 * ties a log id to its order, material, quantity, unit and creation time.
 */
package com.torvalin.cvs_communication.socket.models.response.job;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Material log entries of a job order.
 */
public class JobMaterialLogListResponse extends JobResponse<JobMaterialLogListResponse.Item> {
	public static class Item {
		@Expose
		@SerializedName("MaterialLog")
		public List<MaterialLog> materialLogs;
	}

	public static class MaterialLog {
		@Expose
		@SerializedName("LogID")
		public String logId;

		@Expose
		@SerializedName("OrderID")
		public String orderId;

		@Expose
		@SerializedName("Material")
		public String material;

		/**
		 * Quantity is a string and is meant to be read together with unit.
		 */
		@Expose
		@SerializedName("Quantity")
		public String quantity;

		@Expose
		@SerializedName("Unit")
		public String unit;

		@Expose
		@SerializedName("DtCreated")
		public String dtCreated;
	}
}
