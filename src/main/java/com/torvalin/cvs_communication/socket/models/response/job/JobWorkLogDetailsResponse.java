package com.torvalin.cvs_communication.socket.models.response.job;

/**
 * One work log entry.
 */
public class JobWorkLogDetailsResponse extends JobResponse<JobWorkLogListResponse.WorkLog> {
}
