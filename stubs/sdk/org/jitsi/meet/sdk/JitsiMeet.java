package org.jitsi.meet.sdk;

/**
 * Stand-in for the video conference SDK's entry point (the real SDK is a whole conference client
 * that no registry here serves): it keeps the process-wide default options.
 */
public class JitsiMeet {
    static JitsiMeetConferenceOptions defaultOptions;

    public static void setDefaultConferenceOptions(JitsiMeetConferenceOptions options) {
        defaultOptions = options;
    }
}
