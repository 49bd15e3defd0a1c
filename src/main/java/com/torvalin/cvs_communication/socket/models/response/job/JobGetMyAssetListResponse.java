package com.torvalin.cvs_communication.socket.models.response.job;

/**
 * Assets the logged-in user holds.
 */
public class JobGetMyAssetListResponse extends JobResponse<JobAssetListResponse.Item> {
}
