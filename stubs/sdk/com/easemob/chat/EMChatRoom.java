/** Stand-in for the Easemob IM 2.x SDK (not served by any registry): a chat room. */
package com.easemob.chat;

public class EMChatRoom {

    private final String name;

    EMChatRoom(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
