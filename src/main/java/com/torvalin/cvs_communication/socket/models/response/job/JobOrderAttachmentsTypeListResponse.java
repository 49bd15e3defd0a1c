/*
 * Gson model of the attachment-type list reply: the JobResponse envelope's item is one Item, whose
 * AttachmentType array becomes AttachmentType objects, each an id and a description.
 */
package com.torvalin.cvs_communication.socket.models.response.job;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Attachment types.
 */
public class JobOrderAttachmentsTypeListResponse extends JobResponse<JobOrderAttachmentsTypeListResponse.Item> {
	/**
	 * The single object under data.item; its JSON key AttachmentType maps onto the attachmentTypes
	 * list.
	 */
	public static class Item {
		@Expose
		@SerializedName("AttachmentType")
		public List<AttachmentType> attachmentTypes;
	}

	public static class AttachmentType {
		@Expose
		@SerializedName("TypeID")
		public String typeId;

		@Expose
		@SerializedName("TypeDesc")
		public String typeDesc;
	}
}
