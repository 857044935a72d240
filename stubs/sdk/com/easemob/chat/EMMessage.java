/** Stand-in for the Easemob IM 2.x SDK (not served by any registry): a message, a plain object. */
package com.easemob.chat;

public class EMMessage {

    public enum Type {
        TXT, IMAGE, VOICE
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public enum Status {
        SUCCESS, FAIL
    }

    public Direct direct;
    public Status status;
    private final Type type;
    private final Object body;
    private final long msgTime;

    EMMessage(Type type, Direct direct, Object body, long msgTime) {
        this.type = type;
        this.direct = direct;
        this.status = Status.SUCCESS;
        this.body = body;
        this.msgTime = msgTime;
    }

    public Type getType() {
        return type;
    }

    /** A TextMessageBody for a TXT message. */
    public Object getBody() {
        return body;
    }

    public long getMsgTime() {
        return msgTime;
    }
}
