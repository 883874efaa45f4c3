/*
 * Robolectric tests that boot the app as Android would and drive ReaderModule, the native module
 * JavaScript calls, checking the activities it starts and the events it sends back. Each test
 * builds a FakeJs, which puts a recording JavaScript side into the app's React instance and
 * returns the module. The tests then read the intents the shadow application captured. Conference
 * tests also build the conference activity from a captured intent and idle the main looper, so
 * that queued events and hang-ups are delivered before the asserts run.
 */
package id.weldelin.kbk1280562;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactPackage;
import com.facebook.react.ReactRootView;
import com.facebook.react.shell.MainReactPackage;

import java.util.List;

import org.jitsi.meet.sdk.JitsiMeetActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowArguments.class)
public class AppTest {
  /**
   * Room payload in loose JSON, with single quotes and unquoted keys, which the module has to
   * accept; %s fills user_level, and the tests use pengajar and siswa.
   */
  static final String CONFERENCE = "{url:'https://meet.example',room:'kelas-5',token:'jwt',user_level:'%s',"
      + "user_info:{email:'guru@sd.example',nama:'Bu Ani',avatar:'https://sd.example/a.png'}}";
  ShadowApplication app;

  @Before
  public void setUp() {
    app = shadowOf(RuntimeEnvironment.getApplication());
  }

  @Test
  public void appStartsWithTheAppsPackagesAndAsksForItsComponent() {
    assertTrue(RuntimeEnvironment.getApplication() instanceof MainApplication);
    Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    // The React root view is the first child of the content frame; the app's component name is
    // read from it.
    ReactRootView root = (ReactRootView) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    assertEquals("SDAnakSalehMalang", root.getJSModuleName());
    List<ReactPackage> packages = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
        .getReactInstanceManager().getPackages();
    // Index 0 is not checked; these asserts fix MainReactPackage as the second entry and
    // ReaderPackage as the third.
    assertTrue(packages.get(1) instanceof MainReactPackage);
    assertTrue(packages.get(2) instanceof ReaderPackage);
  }

  @Test
  public void readerPackageRegistersReaderModule() throws Exception {
    // FakeJs takes the module from the app's own package list, so this checks the registration
    // path, not just the class.
    assertEquals("ReaderModule", new FakeJs(RuntimeEnvironment.getApplication()).module.getName());
  }

  @Test
  public void startReaderOpensTheReaderInANewTask() throws Exception {
    new FakeJs(RuntimeEnvironment.getApplication()).module.startReader("{\"id\":\"7\"}");
    Intent intent = app.getNextStartedActivity();
    assertEquals(ReadingActivity.class.getName(), intent.getComponent().getClassName());
    // The flag is tested bitwise, so other flags may be set alongside it.
    assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    // The JSON string reaches the reader unchanged, as the data extra.
    assertEquals("{\"id\":\"7\"}", intent.getStringExtra("data"));
  }

  @Test
  public void startConferenceLaunchesTheRoomWithUserAndFlags() throws Exception {
    ReaderModule module = new FakeJs(RuntimeEnvironment.getApplication()).module;
    module.startConference(String.format(CONFERENCE, "pengajar"));
    Bundle options = app.getNextStartedActivity().getBundleExtra("JitsiMeetConferenceOptions");
    assertEquals("kelas-5", options.getString("room"));
    assertEquals("jwt", options.getString("token"));
    assertEquals("https://meet.example", options.getString("serverURL"));
    assertEquals("Bu Ani", options.getBundle("userInfo").getString("displayName"));
    assertEquals("guru@sd.example", options.getBundle("userInfo").getString("email"));
    // kick-out is on for pengajar; invite is read with a default of true, so the assert passes
    // only if the flag is stored as false.
    assertTrue(options.getBundle("flags").getBoolean("kick-out.enabled"));
    assertFalse(options.getBundle("flags").getBoolean("invite.enabled", true));

    // With siswa the same room is launched, but kick-out comes out false.
    module.startConference(String.format(CONFERENCE, "siswa"));
    assertFalse(app.getNextStartedActivity().getBundleExtra("JitsiMeetConferenceOptions")
        .getBundle("flags").getBoolean("kick-out.enabled"));

    // Neither call launches anything: the first has no user_info, and the second has an avatar URL
    // with the scheme bad. getNextStartedActivity gives null because the earlier intents were
    // already taken.
    module.startConference("{url:'https://meet.example',room:'r',token:'t',user_level:'siswa'}");
    module.startConference(String.format(CONFERENCE, "siswa").replace("https://sd", "bad://sd"));
    assertNull(app.getNextStartedActivity());
  }

  @Test
  public void conferenceEventsReachJsUntilTerminated() throws Exception {
    FakeJs js = new FakeJs(RuntimeEnvironment.getApplication());
    js.module.startConference(String.format(CONFERENCE, "siswa"));
    Intent launch = app.getNextStartedActivity();
    // Building the conference activity from the captured intent joins the room; idling the looper
    // delivers the join, which reaches JS as one emit on the conference channel.
    Robolectric.buildActivity(JitsiMeetActivity.class, launch).setup();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("[emit[conference, {action=conference_joined}]]", js.calls.toString());

    // A terminate request from JS hangs up, and the terminated event becomes the second recorded
    // call.
    js.module.sendBroadcast("{\"action\":\"conference_terminate\"}");
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("emit[conference, {action=conference_terminated}]", js.calls.get(1));

    // Reopening with the old launch intent after termination emits nothing, so calls stays at two;
    // after a new startConference, a join is emitted again as the third call.
    Robolectric.buildActivity(JitsiMeetActivity.class, launch).setup();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(2, js.calls.size());
    js.module.startConference(String.format(CONFERENCE, "siswa"));
    Robolectric.buildActivity(JitsiMeetActivity.class, app.getNextStartedActivity()).setup();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("emit[conference, {action=conference_joined}]", js.calls.get(2));
  }

  @Test
  public void sendBroadcastHangsUpOnlyOnConferenceTerminate() throws Exception {
    ReaderModule module = new FakeJs(RuntimeEnvironment.getApplication()).module;
    module.startConference(String.format(CONFERENCE, "siswa"));
    Activity conference = Robolectric.buildActivity(JitsiMeetActivity.class, app.getNextStartedActivity()).setup().get();
    // An unknown action and text that is not JSON are both ignored without throwing, and the
    // activity keeps running; conference_terminate then finishes it.
    module.sendBroadcast("{\"action\":\"conference_mute\"}");
    module.sendBroadcast("not json");
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(conference.isFinishing());
    module.sendBroadcast("{\"action\":\"conference_terminate\"}");
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(conference.isFinishing());
  }
}
