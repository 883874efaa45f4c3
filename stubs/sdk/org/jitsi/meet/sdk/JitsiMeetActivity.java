/*
 * launch copies the options and takes a missing server URL from the process-wide defaults. The
 * local hang-up receiver is registered only from onCreate to onDestroy, so a hang-up sent before
 * onCreate is not seen.
 */
package org.jitsi.meet.sdk;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Stand-in for the video conference SDK's conference screen. It joins at once (no media, no
 * server), says so with a CONFERENCE_JOINED broadcast, and ends with a CONFERENCE_TERMINATED
 * broadcast when the hang-up intent arrives. It shows the room name and the user's display name.
 */
public class JitsiMeetActivity extends Activity {
    static final String EXTRA_OPTIONS = "JitsiMeetConferenceOptions";

    public static void launch(Context context, JitsiMeetConferenceOptions options) {
        Bundle bundle = new Bundle(options.bundle);
        if (!bundle.containsKey("serverURL") && JitsiMeet.defaultOptions != null) {
            bundle.putString("serverURL", JitsiMeet.defaultOptions.bundle.getString("serverURL"));
        }
        Intent intent = new Intent(context, JitsiMeetActivity.class).putExtra(EXTRA_OPTIONS, bundle);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private final BroadcastReceiver hangUpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            broadcast(BroadcastEvent.Type.CONFERENCE_TERMINATED);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle options = getIntent().getBundleExtra(EXTRA_OPTIONS);
        Bundle userInfo = options.getBundle("userInfo");
        TextView view = new TextView(this);
        view.setText(options.getString("room") + (userInfo == null ? "" : "\n" + userInfo.getString("displayName")));
        setContentView(view);
        LocalBroadcastManager.getInstance(this).registerReceiver(hangUpReceiver, new IntentFilter(BroadcastIntentHelper.HANG_UP));
        broadcast(BroadcastEvent.Type.CONFERENCE_JOINED);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(hangUpReceiver);
        super.onDestroy();
    }

    private void broadcast(BroadcastEvent.Type type) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(type.getAction()));
    }
}
