package org.jitsi.meet.sdk;

import android.os.Bundle;

import java.net.URL;

/** Stand-in for the video conference SDK's user info: the fields travel in a Bundle. */
public class JitsiMeetUserInfo {
    final Bundle bundle = new Bundle();

    public void setEmail(String email) {
        bundle.putString("email", email);
    }

    public void setDisplayName(String displayName) {
        bundle.putString("displayName", displayName);
    }

    public void setAvatar(URL avatar) {
        bundle.putString("avatarURL", avatar.toString());
    }
}
