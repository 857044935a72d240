/**
 * Stand-in for RongCloud IMLib (not served by any registry), with no server: connect takes the
 * token as the user's id and answers onSuccess with it on the main thread (an empty token is
 * refused through onTokenIncorrect); logout forgets the connected user. Messages sent are kept in
 * memory by conversation (type and target), sent by the connected user, and getHistoryMessages
 * answers from them, oldest first.
 */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RongIMClient {

    private static final RongIMClient INSTANCE = new RongIMClient();

    private volatile String connectedUserId;
    private final Map<String, List<Message>> conversations = new HashMap<>();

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

    public void logout() {
        connectedUserId = null;
    }

    public void sendMessage(final Message message, String pushContent, String pushData, final ResultCallback<Message> callback) {
        message.setSenderUserId(connectedUserId);
        message.setSentTime(System.currentTimeMillis());
        synchronized (conversations) {
            messages(message.getConversationType(), message.getTargetId()).add(message);
        }
        answer(callback, message);
    }

    /** At most count of the conversation's messages before position oldestMessageId (-1: the last ones). */
    public void getHistoryMessages(Conversation.ConversationType type, String targetId, int oldestMessageId, int count,
                                   ResultCallback<List<Message>> callback) {
        List<Message> found;
        synchronized (conversations) {
            List<Message> all = messages(type, targetId);
            int end = oldestMessageId < 0 ? all.size() : Math.min(oldestMessageId, all.size());
            found = new ArrayList<>(all.subList(Math.max(0, end - count), end));
        }
        answer(callback, found);
    }

    private List<Message> messages(Conversation.ConversationType type, String targetId) {
        List<Message> list = conversations.get(type + "/" + targetId);
        if (list == null) conversations.put(type + "/" + targetId, list = new ArrayList<>());
        return list;
    }

    private static <T> void answer(final ResultCallback<T> callback, final T result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onSuccess(result);
            }
        });
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T result);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    /** No error is ever reported: the stand-in has no network to fail. */
    public enum ErrorCode {
    }
}
