/** Stand-in for RongCloud IMLib (not served by any registry): only the conversation type. */
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        PRIVATE
    }
}
