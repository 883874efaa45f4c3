/*
 * Builds a JavaScript bridge out of dynamic proxies and plugs it into the app's own
 * ReactInstanceManager, so tests can call ReaderModule and read back what it sent. A
 * ReactApplicationContext is initialized with the proxy CatalystInstance and set, by reflection,
 * as the manager's current context. The module is then created from the ReaderPackage in the
 * manager's package list, using that same context. Every call into a JS module is appended to
 * calls as text.
 */
package id.weldelin.kbk1280562;

import android.app.Application;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.queue.MessageQueueThread;
import com.facebook.react.bridge.queue.ReactQueueConfiguration;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The JavaScript side, which can't run on the JVM: a Proxy CatalystInstance that records each call
 * the app makes into JS, set as React Native's current context, and the ReaderModule that the
 * app's ReaderPackage hands React Native.
 */
final class FakeJs {
  /**
   * Each entry is a method name followed by Arrays.toString of its arguments, for example
   * emit[conference, {action=conference_joined}].
   */
  final List<String> calls = new ArrayList<>();
  final ReaderModule module;

  FakeJs(Application app) throws Exception {
    // Runs each posted Runnable at once on the caller's thread and reports being on any queue
    // thread, so work the module queues finishes before the call returns.
    MessageQueueThread thread = proxy(MessageQueueThread.class, (p, m, a) -> {
      if (m.getName().equals("runOnQueue")) ((Runnable) a[0]).run();
      return m.getName().equals("runOnQueue") || m.getName().equals("isOnThread") ? true : null;
    });
    // Each getter whose name ends in Thread returns that same inline queue.
    ReactQueueConfiguration queues = proxy(ReactQueueConfiguration.class, (p, m, a) -> m.getName().endsWith("Thread") ? thread : null);
    CatalystInstance instance = proxy(CatalystInstance.class, (p, m, a) -> {
      if (m.getName().equals("getReactQueueConfiguration")) return queues;
      if (!m.getName().equals("getJSModule")) return null;
      // Each requested JS module interface is answered with a recording proxy whose methods all
      // return null, or a zero default for primitive types.
      return proxy((Class<?>) a[0], (p2, m2, a2) -> {
        calls.add(m2.getName() + Arrays.toString(a2));
        return null;
      });
    });
    ReactApplicationContext context = new ReactApplicationContext(app);
    context.initializeWithInstance(instance);
    ReactInstanceManager manager = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager();
    // mCurrentReactContext is private, so it is set by reflection.
    Field current = ReactInstanceManager.class.getDeclaredField("mCurrentReactContext");
    current.setAccessible(true);
    current.set(manager, context);
    ReaderModule found = null;
    for (ReactPackage reactPackage : manager.getPackages()) {
      // If no ReaderPackage is listed, module stays null and the tests fail on first use.
      if (reactPackage instanceof ReaderPackage) found = (ReaderModule) reactPackage.createNativeModules(context).get(0);
    }
    module = found;
  }

  static <T> T proxy(Class<T> type, InvocationHandler handler) {
    // Object methods are answered here, so proxies can be hashed, compared by identity and printed
    // without reaching the handler.
    return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> {
      switch (m.getName()) {
        case "hashCode": return System.identityHashCode(p);
        case "equals": return p == a[0];
        case "toString": return type.getSimpleName();
      }
      Object result = handler.invoke(p, m, a);
      Class<?> t = m.getReturnType();
      // For a primitive return type, a null from the handler would fail on unboxing, so it is
      // replaced with false or a zero, for example 0L for long.
      if (result != null || !t.isPrimitive() || t == void.class) return result;
      return t == boolean.class ? (Object) false : t == long.class ? (Object) 0L : t == double.class ? (Object) 0d : t == float.class ? (Object) 0f : (Object) 0;
    }));
  }
}
