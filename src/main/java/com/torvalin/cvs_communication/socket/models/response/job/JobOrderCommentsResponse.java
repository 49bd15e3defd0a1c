/*
 * Gson model of a job order's comment list: data.item is one Item, whose Comment array becomes
 * Comment objects, each with an id, the text, the author's user name and a creation time.
 */
package com.torvalin.cvs_communication.socket.models.response.job;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * Comments of a job order, oldest first.
 */
public class JobOrderCommentsResponse extends JobResponse<JobOrderCommentsResponse.Item> {
	public static class Item {
		@Expose
		@SerializedName("Comment")
		public List<Comment> comments;
	}

	public static class Comment {
		@Expose
		@SerializedName("CommentID")
		public String commentId;

		@Expose
		@SerializedName("Comment")
		public String comment;

		@Expose
		@SerializedName("UserName")
		public String userName;

		/**
		 * Kept as the string the server sent; nothing here parses it as a date.
		 */
		@Expose
		@SerializedName("DtCreated")
		public String dtCreated;
	}
}
