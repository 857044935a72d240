/**
 * Stand-in for Agora RTC 2.x (not served by any registry; 4.x moved to io.agora.rtc2): a live-audio
 * channel kept in this process, with no audio. The engine keeps its channel, its uid (0 asks for
 * one) and the mute state; joining answers onJoinChannelSuccess and tells the engines already in
 * the channel onUserJoined (and the newcomer about them); leaving answers onLeaveChannel and tells
 * the others onUserOffline. Callbacks come on the main thread. The getters read the state.
 */
package io.agora.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RtcEngine {

    private static final Map<String, List<RtcEngine>> CHANNELS = new HashMap<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static int nextUid = 1;

    private final IRtcEngineEventHandler handler;
    private String channel;
    private int uid;
    private boolean localAudioEnabled = true;
    private boolean remoteAudioMuted;

    private RtcEngine(IRtcEngineEventHandler handler) {
        this.handler = handler;
    }

    public static RtcEngine create(Context context, String appId, IRtcEngineEventHandler handler) {
        if (TextUtils.isEmpty(appId)) throw new IllegalArgumentException("no app id");
        return new RtcEngine(handler);
    }

    public int setChannelProfile(int profile) {
        return 0;
    }

    /** There is no audio, so no volume is ever reported. */
    public int enableAudioVolumeIndication(int interval, int smooth) {
        return 0;
    }

    public int setLogFile(String filePath) {
        return 0;
    }

    public int joinChannel(String token, final String channelName, String optionalInfo, int optionalUid) {
        synchronized (CHANNELS) {
            if (channel != null) leaveChannel();
            final int myUid = optionalUid != 0 ? optionalUid : nextUid++;
            channel = channelName;
            uid = myUid;
            List<RtcEngine> members = CHANNELS.get(channelName);
            if (members == null) CHANNELS.put(channelName, members = new ArrayList<>());
            post(h -> h.onJoinChannelSuccess(channelName, myUid, 0));
            for (RtcEngine other : members) {
                final int otherUid = other.uid;
                other.post(h -> h.onUserJoined(myUid, 0));
                post(h -> h.onUserJoined(otherUid, 0));
            }
            members.add(this);
        }
        return 0;
    }

    public int leaveChannel() {
        synchronized (CHANNELS) {
            if (channel == null) return 0;
            final int myUid = uid;
            List<RtcEngine> members = CHANNELS.get(channel);
            members.remove(this);
            if (members.isEmpty()) CHANNELS.remove(channel);
            for (RtcEngine other : members) other.post(h -> h.onUserOffline(myUid, 0));
            channel = null;
            post(h -> h.onLeaveChannel(new IRtcEngineEventHandler.RtcStats()));
        }
        return 0;
    }

    /** Frees the engine; this stand-in holds nothing native, and channels are left by leaveChannel. */
    public static void destroy() {
    }

    public int enableLocalAudio(boolean enabled) {
        localAudioEnabled = enabled;
        return 0;
    }

    public int muteAllRemoteAudioStreams(boolean muted) {
        remoteAudioMuted = muted;
        return 0;
    }

    public String getChannel() {
        return channel;
    }

    public boolean isLocalAudioEnabled() {
        return localAudioEnabled;
    }

    public boolean isRemoteAudioMuted() {
        return remoteAudioMuted;
    }

    private interface Call {
        void on(IRtcEngineEventHandler handler);
    }

    private void post(final Call call) {
        if (handler != null) MAIN.post(() -> call.on(handler));
    }
}
