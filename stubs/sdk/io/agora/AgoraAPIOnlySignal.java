/**
 * Stand-in for the Agora signalling SDK (not served by any registry): channels kept in this
 * process. getInstance gives one client per process; login2 logs its account in (status 0 = out,
 * 2 = in; uid 0 asks for one) and answers onLoginSuccess; channelJoin answers onChannelJoined and
 * tells the members already there onChannelUserJoined; channelLeave tells them
 * onChannelUserLeaved; a channel message goes to every member's onMessageChannelReceive, the
 * sender's too, then onMessageSendSuccess; user attributes are kept per account. Callbacks come on
 * the main thread, to the callback set at that time. getMembers reads a channel's accounts.
 */
package io.agora;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AgoraAPIOnlySignal {

    private static final Map<String, List<AgoraAPIOnlySignal>> CHANNELS = new HashMap<>();
    private static final Map<String, Map<String, String>> ATTRIBUTES = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static AgoraAPIOnlySignal instance;
    private static int nextUid = 1;

    private volatile NativeAgoraAPI.CallBack callback;
    private int status;
    private String account;
    private int uid;

    private AgoraAPIOnlySignal() {
    }

    public static synchronized AgoraAPIOnlySignal getInstance(Context context, String appId) {
        if (instance == null) instance = new AgoraAPIOnlySignal();
        return instance;
    }

    public void callbackSet(NativeAgoraAPI.CallBack callback) {
        this.callback = callback;
    }

    public int getStatus() {
        return status;
    }

    public void login2(String appId, String account, String token, int uid, String deviceId,
            int retryTimeSec, int retryCount) {
        synchronized (CHANNELS) {
            this.account = account;
            this.uid = uid != 0 ? uid : nextUid++;
            status = 2;
            final int myUid = this.uid;
            post(cb -> cb.onLoginSuccess(myUid, 0));
        }
    }

    public void channelJoin(final String channel) {
        synchronized (CHANNELS) {
            if (status != 2) {
                post(cb -> cb.onError("channelJoin", 1, "not logged in"));
                return;
            }
            List<AgoraAPIOnlySignal> members = CHANNELS.get(channel);
            if (members == null) CHANNELS.put(channel, members = new ArrayList<>());
            if (members.contains(this)) return;
            final String myAccount = account;
            final int myUid = uid;
            post(cb -> cb.onChannelJoined(channel));
            for (AgoraAPIOnlySignal other : members) other.post(cb -> cb.onChannelUserJoined(myAccount, myUid));
            members.add(this);
        }
    }

    public void channelLeave(String channel) {
        synchronized (CHANNELS) {
            List<AgoraAPIOnlySignal> members = CHANNELS.get(channel);
            if (members == null || !members.remove(this)) return;
            if (members.isEmpty()) CHANNELS.remove(channel);
            final String myAccount = account;
            final int myUid = uid;
            for (AgoraAPIOnlySignal other : members) other.post(cb -> cb.onChannelUserLeaved(myAccount, myUid));
        }
    }

    public void setAttr(String name, String value) {
        synchronized (CHANNELS) {
            Map<String, String> attributes = ATTRIBUTES.get(account);
            if (attributes == null) ATTRIBUTES.put(account, attributes = new HashMap<>());
            attributes.put(name, value);
        }
    }

    /** Answers onUserAttrResult; "" for an attribute that was never set. */
    public void getUserAttr(final String account, final String name) {
        synchronized (CHANNELS) {
            Map<String, String> attributes = ATTRIBUTES.get(account);
            String value = attributes == null ? null : attributes.get(name);
            final String result = value == null ? "" : value;
            post(cb -> cb.onUserAttrResult(account, name, result));
        }
    }

    public void messageChannelSend(final String channel, final String msg, String msgID) {
        final String id = msgID == null ? "" : msgID;
        synchronized (CHANNELS) {
            List<AgoraAPIOnlySignal> members = CHANNELS.get(channel);
            if (members == null || !members.contains(this)) {
                post(cb -> cb.onMessageSendError(id, 1));
                return;
            }
            final String myAccount = account;
            final int myUid = uid;
            for (AgoraAPIOnlySignal member : members) {
                member.post(cb -> cb.onMessageChannelReceive(channel, myAccount, myUid, msg));
            }
            post(cb -> cb.onMessageSendSuccess(id));
        }
    }

    /** The accounts in a channel. */
    public List<String> getMembers(String channel) {
        List<String> accounts = new ArrayList<>();
        synchronized (CHANNELS) {
            List<AgoraAPIOnlySignal> members = CHANNELS.get(channel);
            if (members != null) for (AgoraAPIOnlySignal member : members) accounts.add(member.account);
        }
        return accounts;
    }

    private interface Call {
        void on(NativeAgoraAPI.CallBack callback);
    }

    private void post(final Call call) {
        MAIN.post(() -> {
            NativeAgoraAPI.CallBack cb = callback;
            if (cb != null) call.on(cb);
        });
    }
}
