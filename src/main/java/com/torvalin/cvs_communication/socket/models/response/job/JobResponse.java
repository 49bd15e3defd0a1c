package com.torvalin.cvs_communication.socket.models.response.job;

import com.google.gson.annotations.Expose;

/**
 * Envelope of a read reply, {"data":{"item": T}}.
 */
public class JobResponse<T> {
	@Expose
	public DataItem<T> data;

	public static class DataItem<T> {
		@Expose
		public T item;
	}
}
