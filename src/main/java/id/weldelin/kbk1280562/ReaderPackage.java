/*
 * Registers one ReaderModule, built on the context React Native passes in, and no view managers,
 * so JavaScript can reach that module by its name.
 */
package id.weldelin.kbk1280562;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Hands React Native the app's own native module, ReaderModule. It has no view managers.
 */
public class ReaderPackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    // Each call builds a new ReaderModule bound to that call's context, in a new list.
    List<NativeModule> modules = new ArrayList<>();
    modules.add(new ReaderModule(reactContext));
    return modules;
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
