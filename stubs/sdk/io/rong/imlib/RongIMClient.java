/**
 * Stand-in for RongCloud IMLib (not served by any registry), with no server: connect takes the
 * token as the user's id and answers onSuccess with it on the main thread (an empty token is
 * refused through onTokenIncorrect); logout forgets the connected user. Conversations and their
 * messages are kept in a local store, as the SDK keeps them on the device: sendMessage adds one
 * sent by the connected user, receiveMessage (what the server would deliver) one from the other
 * side, counted unread and handed to the receive listener. Answers come on the main thread.
 */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RongIMClient {

    private static final RongIMClient INSTANCE = new RongIMClient();

    private static OnReceiveMessageListener receiveListener;

    private volatile String connectedUserId;

    private final List<Conversation> conversations = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static RongIMClient connect(final String token, final ConnectCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (token == null || token.isEmpty()) {
                    if (callback != null) callback.onTokenIncorrect();
                    return;
                }
                INSTANCE.connectedUserId = token;
                if (callback != null) callback.onSuccess(token);
            }
        });
        return INSTANCE;
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public void logout() {
        connectedUserId = null;
    }

    public void sendMessage(final Message message, String pushContent, String pushData, final ResultCallback<Message> callback) {
        message.setMessageDirection(Message.MessageDirection.SEND);
        message.setSenderUserId(connectedUserId);
        store(message, false);
        if (callback != null) answer(() -> callback.onSuccess(message));
    }

    /** The stand-in's own: a message that arrives from the other side of its conversation. */
    public void receiveMessage(final Message message) {
        message.setMessageDirection(Message.MessageDirection.RECEIVE);
        if (message.getSenderUserId() == null) message.setSenderUserId(message.getTargetId());
        store(message, true);
        answer(new Runnable() {
            @Override
            public void run() {
                if (receiveListener != null) receiveListener.onReceived(message, 0);
            }
        });
    }

    /** The conversations, the latest first. */
    public void getConversationList(final ResultCallback<List<Conversation>> callback) {
        final List<Conversation> list;
        synchronized (this) {
            list = new ArrayList<>(conversations);
        }
        Collections.sort(list, (a, b) -> Long.compare(b.getSentTime(), a.getSentTime()));
        answer(() -> callback.onSuccess(list));
    }

    /** The last count messages of a conversation before message oldestMessageId (-1: the latest), oldest first. */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
            final ResultCallback<List<Message>> callback) {
        final List<Message> list = new ArrayList<>();
        synchronized (this) {
            for (Message m : messages) {
                if (m.getConversationType() == type && targetId.equals(m.getTargetId())
                        && (oldestMessageId < 0 || m.getMessageId() < oldestMessageId)) list.add(m);
            }
        }
        final List<Message> last = new ArrayList<>(list.subList(Math.max(0, list.size() - count), list.size()));
        answer(() -> callback.onSuccess(last));
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId, final ResultCallback<Boolean> callback) {
        synchronized (this) {
            Conversation c = find(type, targetId);
            if (c != null) c.setUnreadMessageCount(0);
        }
        if (callback != null) answer(() -> callback.onSuccess(true));
    }

    private synchronized void store(Message message, boolean unread) {
        message.setMessageId(messages.size() + 1);
        if (message.getSentTime() == 0) message.setSentTime(System.currentTimeMillis());
        messages.add(message);
        Conversation c = find(message.getConversationType(), message.getTargetId());
        if (c == null) {
            c = Conversation.obtain(message.getConversationType(), message.getTargetId(), null);
            conversations.add(c);
        }
        c.setLatestMessage(message.getContent());
        c.setSentTime(message.getSentTime());
        if (unread) c.setUnreadMessageCount(c.getUnreadMessageCount() + 1);
    }

    private Conversation find(Conversation.ConversationType type, String targetId) {
        for (Conversation c : conversations) {
            if (c.getConversationType() == type && c.getTargetId().equals(targetId)) return c;
        }
        return null;
    }

    private static void answer(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T result);

        public abstract void onError(ErrorCode errorCode);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    /** No error is ever reported: the stand-in has no network to fail. */
    public enum ErrorCode {
    }
}
