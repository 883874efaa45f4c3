/*
 * The type is found by an exact match on the action string, and any other action gives a null
 * type.
 */
package org.jitsi.meet.sdk;

import android.content.Intent;

/** Stand-in for the video conference SDK's broadcast event: the type read from the Intent's action. */
public class BroadcastEvent {
    private final Type type;

    public BroadcastEvent(Intent intent) {
        type = Type.of(intent.getAction());
    }

    public Type getType() {
        return type;
    }

    public enum Type {
        CONFERENCE_JOINED("org.jitsi.meet.sdk.CONFERENCE_JOINED"),
        CONFERENCE_TERMINATED("org.jitsi.meet.sdk.CONFERENCE_TERMINATED");

        private final String action;

        Type(String action) {
            this.action = action;
        }

        public String getAction() {
            return action;
        }

        static Type of(String action) {
            for (Type type : values()) {
                if (type.action.equals(action)) return type;
            }
            return null;
        }
    }
}
