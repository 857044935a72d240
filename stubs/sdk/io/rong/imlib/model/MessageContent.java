/** Stand-in for RongCloud IMLib (not served by any registry): the body of a message. */
package io.rong.imlib.model;

public abstract class MessageContent {
}
