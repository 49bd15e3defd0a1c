package com.torvalin.mobilechat.utils;

import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

public class MessageUtils {
    
    /**
     * Messages starting with either file prefix are attachment messages. Web links use their own
     * prefix.
     */
    private static final String KEY_PDV_ATTACHMENT = "(!PDV!)";
    private static final String KEY_PDU_ATTACHMENT = "(!PDU!)";
    private static final String KEY_WEB_LINK = "(!WL!)";
    private static final String KEY_FORMAT_HYPERLINK = "<a href=\"%s\">%s</a>";
    private static final String KEY_LINE_FROM_SERVER = "%n";
    private static final String NEW_LINE_SYMBOL = "\n";
    
    public static boolean startsWithFilePrefix(String message) {
        return !TextUtils.isEmpty(message) &&
                (message.startsWith(KEY_PDV_ATTACHMENT) || message.startsWith(KEY_PDU_ATTACHMENT));
    }
    
    public static String getFileIDFromFileMessage(String attachmentMessage) {
        if (startsWithFilePrefix(attachmentMessage)) {
            // Fields are comma separated. For "(!PDV!)a,7" the id is "7". With no comma the result
            // is null.
            String[] arr = attachmentMessage.split(",");
            if (arr.length > 1) {
                return arr[1]; // the second param of the file message should be the file id
            }
        }
        return null;
    }
    
    public static boolean isWebLinkMessage(String message) {
        return !TextUtils.isEmpty(message) && message.startsWith(KEY_WEB_LINK);
    }
    
    
    /**
     * Converts a web link message of the form "(!WL!)label,url" into an HTML link.
     *
     * @param message the web link message
     * @return the link as spanned HTML text, or null if the message is not a valid web link message
     */
    public static Spanned webLinkMessageAsHtmlLink(String message) {
        if (isWebLinkMessage(message)) {
            String[] arr = message.split(",");
            // Exactly one comma is required. A label or target that contains a comma makes the
            // split longer, and null is returned.
            if (arr.length == 2) {
                String text = arr[0].substring(KEY_WEB_LINK.length());
                String url = arr[1];
                // The format takes the url first and the label second. "(!WL!)Docs,x" gives a link
                // labelled "Docs" pointing to "x".
                return Html.fromHtml(String.format(KEY_FORMAT_HYPERLINK, url, text));
            }
        }
        return null;
    }
    
    public static String getLabelFromWebLinkMessage(String message) {
        if (isWebLinkMessage(message) && message.indexOf(',') > 0) {
            return message.substring(KEY_WEB_LINK.length(), message.indexOf(','));
        }
        return null;
    }
    
    public static String processMessage(String message, boolean fromServer) {
        // Null and empty messages come back unchanged.
        if (TextUtils.isEmpty(message)) {
            return message;
        }
        
        // New lines are stored/sent to the server as %n
        if (fromServer) {
            // Outgoing "\n" becomes "%n" and incoming "%n" becomes "\n". A literal "%n" typed by a
            // user therefore returns as a line break.
            message = message.replace(KEY_LINE_FROM_SERVER, NEW_LINE_SYMBOL);
        } else {
            message = message.replace(NEW_LINE_SYMBOL, KEY_LINE_FROM_SERVER);
        }
        
        return message;
    }
}
