/*
 * Gson model of one job order. Each field reads the capitalised JSON key named in its
 * @SerializedName, and every value, including ids and status, is kept as a String.
 */
package com.torvalin.cvs_communication.socket.models.common.job;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One job order as the order list shows it.
 */
public class OrderItem {
	@Expose
	@SerializedName("OrderID")
	public String orderId;

	@Expose
	@SerializedName("OrderNo")
	public String orderNo;

	@Expose
	@SerializedName("Title")
	public String title;

	@Expose
	@SerializedName("Customer")
	public String customer;

	@Expose
	@SerializedName("Address")
	public String address;

	/**
	 * The status arrives as an id plus its text, both strings, so comparing ids means comparing
	 * strings.
	 */
	@Expose
	@SerializedName("StatusID")
	public String statusId;

	@Expose
	@SerializedName("StatusDesc")
	public String statusDesc;

	/** Planned date, yyyy-MM-dd. */
	@Expose
	@SerializedName("DtPlanned")
	public String dtPlanned;
}
