package id.weldelin.kbk1280562;

import android.os.Bundle;

import com.facebook.react.ReactActivity;

public class MainActivity extends ReactActivity {
  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    // Must match the name the JavaScript bundle registers with AppRegistry, or nothing renders.
    return "SDAnakSalehMalang";
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Passing null means the superclass never restores saved state, so after a process restart the
    // screen starts fresh.
    super.onCreate(null);
  }
}
