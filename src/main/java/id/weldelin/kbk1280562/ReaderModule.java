/*
 * Acts as the React Native native module "ReaderModule". It starts the reading screen, launches
 * Jitsi Meet video conferences from a JSON description, and forwards conference events back to
 * JavaScript. `startConference` registers a local broadcast receiver once. The receiver turns
 * Jitsi "joined" and "terminated" broadcasts into JS "conference" events, and on termination it
 * unregisters itself and clears `isReceiverRegistered`, so the next conference registers it again.
 * `sendBroadcast` lets JavaScript ask the running conference to hang up. Parse or URL errors in
 * either JSON method are caught inside the method, so nothing is launched and JavaScript receives
 * no error.
 */
package id.weldelin.kbk1280562;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.net.URL;

import org.jitsi.meet.sdk.BroadcastEvent;
import org.jitsi.meet.sdk.BroadcastIntentHelper;
import org.jitsi.meet.sdk.JitsiMeet;
import org.jitsi.meet.sdk.JitsiMeetActivity;
import org.jitsi.meet.sdk.JitsiMeetConferenceOptions;
import org.jitsi.meet.sdk.JitsiMeetUserInfo;
import org.json.JSONObject;

public class ReaderModule extends ReactContextBaseJavaModule  {

    ReaderModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "ReaderModule";
    }

    /**
     * JavaScript event subscriptions call these two methods. Events are emitted in `sendEvent`
     * regardless of them, so they keep no state and do nothing.
     */
    @ReactMethod
    public void addListener(String eventName) {

    }

    @ReactMethod
    public void removeListeners(Integer count) {

    }

    @ReactMethod
    public void startReader(String data) {
        Context context = this.getReactApplicationContext();
        Intent intent = new Intent(context, ReadingActivity.class);

        // The application context is not an Activity, and Android requires this flag to start an
        // activity from it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The string is passed through unparsed; `ReadingActivity` receives it as the "data"
        // extra.
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    @ReactMethod
    public void sendBroadcast(String json){
        try {
            // This expects JSON such as {"action":"conference_terminate"}. Any other action is
            // ignored, and malformed JSON or a missing "action" key lands in the catch block.
            JSONObject dataObj = new JSONObject(json);
            String action = dataObj.getString("action");

            if ("conference_terminate".equals(action)){
                // The hang-up intent is built by the Jitsi SDK and delivered over the local
                // broadcast manager, which the SDK listens on.
                Intent terminateConference = BroadcastIntentHelper.buildHangUpIntent();
                LocalBroadcastManager.getInstance(getReactApplicationContext()).sendBroadcast(terminateConference);
            }

        } catch(Exception e){
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void startConference(String json) {
        ReactApplicationContext context = this.getReactApplicationContext();

        try {
            // Required keys are "url", "room", "token", "user_info" (with "email", "nama",
            // "avatar") and "user_level". If any key is missing, a JSONException skips the launch
            // and the receiver registration.
            JSONObject dataObj = new JSONObject(json);

            String baseUrl = dataObj.getString("url");
            String roomName = dataObj.getString("room");
            String jwt = dataObj.getString("token");
            JSONObject info = dataObj.getJSONObject("user_info");

            JitsiMeetUserInfo userInfo = new JitsiMeetUserInfo();
            userInfo.setEmail(info.getString("email"));
            userInfo.setDisplayName(info.getString("nama"));
            // The avatar must be an absolute URL; otherwise MalformedURLException aborts before
            // the conference launches.
            userInfo.setAvatar(new URL(info.getString("avatar")));

            URL serverURL = new URL(baseUrl);
            // The server URL goes into the global default options, so the per-call options below
            // carry only the room, token, flags and user info and take the server from these
            // defaults.
            JitsiMeetConferenceOptions defaultOptions
                    = new JitsiMeetConferenceOptions.Builder()
                    .setServerURL(serverURL)
                    .setFeatureFlag("call-integration.enabled", false)
                    .build();

            JitsiMeet.setDefaultConferenceOptions(defaultOptions);


            JitsiMeetConferenceOptions options
                    = new JitsiMeetConferenceOptions.Builder()
                    .setRoom(roomName)
                    .setToken(jwt)
                    .setFeatureFlag("invite.enabled", false)
                    .setFeatureFlag("pip.enabled", true)
                    .setFeatureFlag("meeting-name.enabled", false)
                    .setFeatureFlag("conference-timer.enabled", false)
                    .setFeatureFlag("security-options.enabled", false)
                    .setFeatureFlag("speakerstats.enabled", false)
                    .setFeatureFlag("live-streaming.enabled", false)
                    .setFeatureFlag("recording.enabled", false)
                    .setFeatureFlag("video-share.enabled", true)
                    .setFeatureFlag("close-caption.enabled", false)
                    .setFeatureFlag("add-people.enabled", false)
                    .setFeatureFlag("meeting-password.enabled", false)
                    .setFeatureFlag("filmstrip.enabled", false)
                    .setFeatureFlag("close-caption.enabled", false)
                    .setFeatureFlag("notifications.enabled", false)
                    .setFeatureFlag("kick-out.enabled", dataObj.getString("user_level").equals("pengajar"))
                    .setAudioMuted(false)
                    .setVideoMuted(false)
                    .setUserInfo(userInfo)
                    .build();

            JitsiMeetActivity.launch(context, options);

            // The flag keeps repeated conference launches from registering the same receiver
            // twice. It is set in `registerBroadcastMessage` and cleared when the conference ends.
            if(!isReceiverRegistered){
                Log.d("[WELDELIN]", "REGISTERED RECEIVER");
                registerBroadcastMessage();
            }

        } catch (Exception e) {

        }
    }

    /**
     * This state is shared between `startConference` and the receiver's termination branch.
     */
    boolean isReceiverRegistered = false;

    private void registerBroadcastMessage(){
        IntentFilter intentFilter = new IntentFilter();

        // The filter subscribes to every Jitsi broadcast type, although `onReceive` acts on only
        // two of them and ignores the rest.
        for (BroadcastEvent.Type type : BroadcastEvent.Type.values()) {
            intentFilter.addAction(type.getAction());
        }

        LocalBroadcastManager.getInstance(this.getReactApplicationContext()).registerReceiver(broadcastReceiver, intentFilter);
        isReceiverRegistered = true;
    }

    private void sendEvent(String eventName, WritableMap params) {
        // The event is delivered to JavaScript listeners through the device event emitter, under
        // the given event name.
        this.getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(eventName, params);
    }

    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            WritableMap event = Arguments.createMap();

            if (intent != null) {
                BroadcastEvent broadcastEvent = new BroadcastEvent(intent);
                // Both handled types emit the same "conference" event name and differ only in the
                // "action" value.
                switch (broadcastEvent.getType()) {

                    case CONFERENCE_JOINED:
                        event.putString("action","conference_joined");
                        sendEvent("conference",event);
                        break;


                    case CONFERENCE_TERMINATED:
                        event.putString("action","conference_terminated");
                        sendEvent("conference",event);
                        // The receiver is unregistered after the terminated event has been
                        // emitted, which closes the registration cycle started in
                        // `startConference`.
                        LocalBroadcastManager.getInstance(getReactApplicationContext()).unregisterReceiver(broadcastReceiver);
                        isReceiverRegistered = false;
                        Log.d("[WELDELIN]", "UNREGISTER RECEIVER");
                    default:
                        break;
                }
            }
        }
    };


}
