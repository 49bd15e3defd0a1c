/*
 * Carries a history query as a nested Params object in the exposed parameters field. The
 * constructor passes the token and the history alias to the base class and keeps the caller's
 * Params as given.
 */
package com.torvalin.cvs_communication.socket.models.request.chat;

import com.google.gson.annotations.Expose;
import com.torvalin.cvs_communication.socket.CvsSocketConst;
import com.torvalin.cvs_communication.socket.models.request.CvsSocketRequest;


/** Fetches the message history between two days (yyyy-MM-dd), one page of pageSize messages. */
public class ChatHistoryListRequest extends CvsSocketRequest {

    @Expose
    public Params parameters;

    public ChatHistoryListRequest(String authToken, Params parameters) {
        super(authToken, CvsSocketConst.MethodAlias.CHAT_GET_HISTORY);
        this.parameters = parameters;
    }

    /**
     * All four values are strings, so page numbers travel as text, for example pageSize "50" and
     * page "2". The constructor stores them without checking range or date form.
     */
    public static class Params {
        @Expose
        public String dateFrom;
        @Expose
        public String dateTo;
        @Expose
        public String pageSize;
        @Expose
        public String page;

        public Params(String dateFrom, String dateTo, String pageSize, String page) {
            this.dateFrom = dateFrom;
            this.dateTo = dateTo;
            this.pageSize = pageSize;
            this.page = page;
        }
    }
}
