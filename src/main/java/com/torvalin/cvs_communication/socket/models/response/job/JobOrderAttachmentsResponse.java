/*
 * Attachment reply model over JobResponse: Item wraps the "Attachment" list, and each entry gives
 * the attachment id, the id of its stored file, the file name, a type id with its description and
 * the creation time.
 */
package com.torvalin.cvs_communication.socket.models.response.job;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Attachments of a job order.
 */
public class JobOrderAttachmentsResponse extends JobResponse<JobOrderAttachmentsResponse.Item> {
	public static class Item {
		@Expose
		@SerializedName("Attachment")
		public List<Attachment> attachments;
	}

	public static class Attachment {
		@Expose
		@SerializedName("AttachmentID")
		public String attachmentId;

		/**
		 * The file is named by id here; the file's own data is not part of this reply.
		 */
		@Expose
		@SerializedName("FileID")
		public String fileId;

		@Expose
		@SerializedName("FileName")
		public String fileName;

		@Expose
		@SerializedName("TypeID")
		public String typeId;

		@Expose
		@SerializedName("TypeDesc")
		public String typeDesc;

		@Expose
		@SerializedName("DtCreated")
		public String dtCreated;
	}
}
