/** Stand-in for Agora RTC 2.x (not served by any registry; 4.x moved to io.agora.rtc2): constants. */
package io.agora.rtc;

public class Constants {
    public static final int CHANNEL_PROFILE_COMMUNICATION = 0;
}
