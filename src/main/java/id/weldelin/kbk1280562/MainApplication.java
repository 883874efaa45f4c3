/*
 * Sets up the React Native host for the app: it loads the prebuilt JavaScript bundle from the
 * asset `app.bundle` with developer support turned off, and it appends `ReaderPackage` to the
 * autolinked package list. `onCreate` initialises SoLoader before it asks the host for its
 * instance manager, and then passes that manager to a helper that does nothing.
 */
package id.weldelin.kbk1280562;

import android.app.Application;
import android.content.Context;

import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;

import java.util.List;

public class MainApplication extends Application implements ReactApplication {

  private final ReactNativeHost mReactNativeHost =
      new ReactNativeHost(this) {
        @Override
        public boolean getUseDeveloperSupport() {
          // With developer support off, the host reads the bundle asset below instead of a
          // development server.
          return false;
        }

        @Override
        protected String getBundleAssetName() {
          return "app.bundle";
        }

        @Override
        protected String getJSMainModuleName() {
          return "index";
        }

        @Override
        protected List<ReactPackage> getPackages() {
          @SuppressWarnings("UnnecessaryLocalVariable")
          List<ReactPackage> packages = new PackageList(this).getPackages();
          // `ReaderPackage` is appended after all autolinked packages, so the native modules it
          // supplies are added to the same list.
          packages.add(new ReaderPackage());
          return packages;
        }
      };

  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // SoLoader must be initialised before the React instance manager is requested on the next
    // line, which needs the native libraries.
    SoLoader.init(this, /* native exopackage */ false);
    initializeFlipper(this, getReactNativeHost().getReactInstanceManager());
  }

  private static void initializeFlipper(Context context, ReactInstanceManager reactInstanceManager) {
    // Nothing to initialize.
  }
}
