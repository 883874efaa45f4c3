/*
 * Each setter writes into the builder's own bundle. build copies that bundle and nests a copy of
 * the feature flags under "flags", so later builder calls leave options that are already built
 * unchanged.
 */
package org.jitsi.meet.sdk;

import android.os.Bundle;

import java.net.URL;

/**
 * Stand-in for the video conference SDK's options: what the builder is given is kept in a Bundle
 * that the conference activity receives as an Intent extra.
 */
public class JitsiMeetConferenceOptions {
    final Bundle bundle;

    private JitsiMeetConferenceOptions(Bundle bundle) {
        this.bundle = bundle;
    }

    public static class Builder {
        private final Bundle bundle = new Bundle();
        private final Bundle flags = new Bundle();

        public Builder setServerURL(URL serverURL) {
            bundle.putString("serverURL", serverURL.toString());
            return this;
        }

        public Builder setRoom(String room) {
            bundle.putString("room", room);
            return this;
        }

        public Builder setToken(String token) {
            bundle.putString("token", token);
            return this;
        }

        public Builder setFeatureFlag(String flag, boolean value) {
            flags.putBoolean(flag, value);
            return this;
        }

        public Builder setAudioMuted(boolean muted) {
            bundle.putBoolean("audioMuted", muted);
            return this;
        }

        public Builder setVideoMuted(boolean muted) {
            bundle.putBoolean("videoMuted", muted);
            return this;
        }

        public Builder setUserInfo(JitsiMeetUserInfo userInfo) {
            bundle.putBundle("userInfo", userInfo.bundle);
            return this;
        }

        public JitsiMeetConferenceOptions build() {
            Bundle options = new Bundle(bundle);
            options.putBundle("flags", new Bundle(flags));
            return new JitsiMeetConferenceOptions(options);
        }
    }
}
