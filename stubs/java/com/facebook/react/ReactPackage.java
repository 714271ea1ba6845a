// Stand-in for React Native's ReactPackage interface (no JavaScript host here): what a package
// hands to the instance manager. A package that serves only JavaScript contributes nothing: the
// defaults are empty lists.
package com.facebook.react;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Every method defaults to an empty list; React Native's interface leaves them for each package to
 * implement.
 */
public interface ReactPackage {
    default List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    default List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    default List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }
}
