/**
 * Stand-in for Agora RTC 2.x (not served by any registry; 4.x moved to io.agora.rtc2): the
 * engine's callbacks, each doing nothing unless overridden.
 */
package io.agora.rtc;

public abstract class IRtcEngineEventHandler {

    public static class AudioVolumeInfo {
    }

    public static class RtcStats {
    }

    public void onJoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onRejoinChannelSuccess(String channel, int uid, int elapsed) {
    }

    public void onWarning(int warn) {
    }

    public void onError(int err) {
    }

    public void onAudioQuality(int uid, int quality, short delay, short lost) {
    }

    public void onAudioVolumeIndication(AudioVolumeInfo[] speakers, int totalVolume) {
    }

    public void onLeaveChannel(RtcStats stats) {
    }

    public void onAudioRouteChanged(int routing) {
    }

    public void onRtcStats(RtcStats stats) {
    }

    public void onUserOffline(int uid, int reason) {
    }

    public void onUserJoined(int uid, int elapsed) {
    }

    public void onConnectionLost() {
    }

    public void onConnectionInterrupted() {
    }

    public void onLastmileQuality(int quality) {
    }
}
