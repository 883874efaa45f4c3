package id.weldelin.kbk1280562;

import com.facebook.soloader.SoLoader;

/** SoLoader can't load native code on the JVM: test mode first, then the app's own onCreate. */
public class TestMainApplication extends MainApplication {
  @Override
  public void onCreate() {
    SoLoader.setInTestMode();
    super.onCreate();
  }
}
