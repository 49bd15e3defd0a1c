/*
 * Checklist reply model over JobResponse: Item names the asset and holds the check items from the
 * "CheckItem" key, each with id, text, type and value as strings.
 */
package com.torvalin.cvs_communication.socket.models.response.job;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Checklist of an asset with its current answers.
 */
public class JobAssetChecklistGetResponse extends JobResponse<JobAssetChecklistGetResponse.Item> {
	public static class Item {
		@Expose
		@SerializedName("AssetID")
		public String assetId;

		@Expose
		@SerializedName("CheckItem")
		public List<CheckItem> checkItems;
	}

	public static class CheckItem {
		@Expose
		@SerializedName("CheckItemID")
		public String checkItemId;

		@Expose
		@SerializedName("CheckItemDesc")
		public String checkItemDesc;

		@Expose
		@SerializedName("Type")
		public String type;

		/**
		 * The current answer as a raw string, whatever the item's type.
		 */
		@Expose
		@SerializedName("Value")
		public String value;
	}
}
