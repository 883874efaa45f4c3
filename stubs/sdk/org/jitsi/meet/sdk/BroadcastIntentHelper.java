package org.jitsi.meet.sdk;

import android.content.Intent;

/** Stand-in for the video conference SDK's intents that the app broadcasts to a running conference. */
public class BroadcastIntentHelper {
    static final String HANG_UP = "org.jitsi.meet.sdk.HANG_UP";

    public static Intent buildHangUpIntent() {
        return new Intent(HANG_UP);
    }
}
