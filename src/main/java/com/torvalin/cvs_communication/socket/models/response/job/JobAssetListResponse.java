/*
 * Asset list reply model over JobResponse: Item wraps the list read from the "Asset" key, and each
 * Asset carries id, number, description and type, all as plain strings.
 */
package com.torvalin.cvs_communication.socket.models.response.job;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Assets; JobGetMyAssetListResponse has the same shape.
 */
public class JobAssetListResponse extends JobResponse<JobAssetListResponse.Item> {
	public static class Item {
		@Expose
		@SerializedName("Asset")
		public List<Asset> assets;
	}

	public static class Asset {
		@Expose
		@SerializedName("AssetID")
		public String assetId;

		@Expose
		@SerializedName("AssetNo")
		public String assetNo;

		@Expose
		@SerializedName("AssetDesc")
		public String assetDesc;

		@Expose
		@SerializedName("AssetType")
		public String assetType;
	}
}
