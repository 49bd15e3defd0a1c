/*
 * Wraps the id of the obstacle to end in Params, stored in the exposed parameters field; the base
 * class receives the token and the end-obstacle alias.
 */
package com.torvalin.cvs_communication.socket.models.request.fcc;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;

/**
 * Ends a running obstacle.
 */
public class FccEndObstacleRequest extends CvsSocketRequest {
    @Expose
    public Params parameters;

    public FccEndObstacleRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.FCC_END_OBSTACLE);
        this.parameters = parameters;
    }

    public static class Params {
        /**
         * Kept as a string, so the caller must turn a numeric id into text.
         */
        @Expose
        public String obstacleId;

        public Params(String obstacleId) {
            this.obstacleId = obstacleId;
        }
    }
}
