/*
 * Describes a job order list reply whose fields map to JSON keys through Gson annotations. Each
 * Item pairs a list of order entries with a summary of overdue, today and upcoming counts. Those
 * counts arrive as strings and are read as ints through the getters. FilterType names the same
 * three categories by their string values.
 */
package com.torvalin.cvs_communication.socket.models.response.job;

import com.torvalin.cvs_communication.socket.models.common.job.OrderItem;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;

public class JobOrderListResponse extends JobResponse<JobOrderListResponse.Item> {
	@AllArgsConstructor
	@Data
	public static class Item {
		@Expose
		@SerializedName("OrderItem")
		public List<OrderItem> orderItems;

		@Expose
		@SerializedName("OrderSum")
		public OrderSum orderSum;

		public class OrderSum {
			@Expose
			@SerializedName("OverdueCount")
			public String overdueCount;

			@Expose
			@SerializedName("TodayCount")
			public String todayCount;

			@Expose
			@SerializedName("UpcomingCount")
			public String upcomingCount;

			/**
			 * Any parse failure, including a null or non-numeric string, yields 0, so a missing
			 * count and a real zero look the same; for example "12" gives 12 and "abc" gives 0.
			 */
			public int getOverdue() {
				try {
					return Integer.parseInt(overdueCount);
				} catch(Exception ex) {
					return 0;
				}
			}
			public int getToday() {
				try {
					return Integer.parseInt(todayCount);
				} catch(Exception ex) {
					return 0;
				}
			}
			public int getUpcoming() {
				try {
					return Integer.parseInt(upcomingCount);
				} catch (Exception ex) {
					return 0;
				}
			}
		}
	}

	public enum FilterType {
		OVERDUE("OVERDUE"),
		TODAY("TODAY"),
		UPCOMING("UPCOMING");

		private String value;

		FilterType(String value) { this.value = value; }
		/**
		 * toString returns this same text, so a constant turns into its value wherever it is
		 * concatenated.
		 */
		public String getValue() { return value; }

		@Override
		public String toString() { return getValue(); }
	}
}
