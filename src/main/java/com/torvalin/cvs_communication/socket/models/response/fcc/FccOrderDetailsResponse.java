/*
 * Order details reply model over JobResponse: Item carries the order's fields, the selected task
 * id and the Task entries read from the "Task" key, and each Task holds its status, container
 * data, weight, obstacle reason and signature details.
 */
package com.torvalin.cvs_communication.socket.models.response.fcc;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.torvalin.cvs_communication.socket.models.response.job.JobResponse;
import java.util.List;

/**
 * One order with its tasks.
 */
public class FccOrderDetailsResponse extends JobResponse<FccOrderDetailsResponse.Item> {
	public static class Item {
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
		 * Names one of the entries in tasks by its task id; nothing here checks that such an entry
		 * exists.
		 */
		@Expose
		@SerializedName("SelectedTaskID")
		public String selectedTaskId;

		@Expose
		@SerializedName("Task")
		public List<Task> tasks;
	}

	public static class Task {
		@Expose
		@SerializedName("TaskID")
		public String taskId;

		@Expose
		@SerializedName("TaskDesc")
		public String taskDesc;

		@Expose
		@SerializedName("Status")
		public String status;

		@Expose
		@SerializedName("ContainerID")
		public String containerId;

		@Expose
		@SerializedName("ContainerStatus")
		public String containerStatus;

		/**
		 * Weight stays a string; no unit or number type is imposed.
		 */
		@Expose
		@SerializedName("Weight")
		public String weight;

		@Expose
		@SerializedName("ObstacleReasonID")
		public String obstacleReasonId;

		@Expose
		@SerializedName("SignedBy")
		public String signedBy;

		/**
		 * A file id rather than the image itself.
		 */
		@Expose
		@SerializedName("SignatureFileID")
		public String signatureFileId;
	}
}
