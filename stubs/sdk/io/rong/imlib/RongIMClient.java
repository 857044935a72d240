/**
 * Stand-in for RongCloud IMLib (not served by any registry), with no server: connect takes the
 * token as the user's id and answers onSuccess with it on the main thread (an empty token is
 * refused through onTokenIncorrect); logout forgets the connected user.
 */
package io.rong.imlib;

import android.os.Handler;
import android.os.Looper;

public class RongIMClient {

    private static final RongIMClient INSTANCE = new RongIMClient();

    private volatile String connectedUserId;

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

    public abstract static class ConnectCallback {
        public abstract void onTokenIncorrect();

        public abstract void onSuccess(String userId);

        public abstract void onError(ErrorCode errorCode);
    }

    /** No error is ever reported: the stand-in has no network to fail. */
    public enum ErrorCode {
    }
}
