/** Stand-in for the Easemob IM 2.x SDK (not served by any registry): the body of a text message. */
package com.easemob.chat;

public class TextMessageBody {

    private final String message;

    public TextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
