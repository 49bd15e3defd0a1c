/*
 * Gson model of a job order's item list: data.item is one Item, whose "Item" array becomes Entry
 * objects, each carrying an id, a description, a quantity and a unit.
 */
package com.torvalin.cvs_communication.socket.models.response.job;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Items (articles and quantities) of a job order.
 */
public class JobOrderItemsResponse extends JobResponse<JobOrderItemsResponse.Item> {
	public static class Item {
		@Expose
		@SerializedName("Item")
		public List<Entry> entries;
	}

	public static class Entry {
		@Expose
		@SerializedName("ItemID")
		public String itemId;

		@Expose
		@SerializedName("ItemDesc")
		public String itemDesc;

		/**
		 * Kept as the string sent; any numeric use has to parse it first.
		 */
		@Expose
		@SerializedName("Quantity")
		public String quantity;

		@Expose
		@SerializedName("Unit")
		public String unit;
	}
}
