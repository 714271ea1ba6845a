// Stand-in for React Native's ReactContext (no JavaScript host here): holds the current activity
// and the native modules, and hands out a device event emitter that records each emitted event.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import com.facebook.react.modules.core.DeviceEventManagerModule;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ReactContext extends ContextWrapper {
    private final Map<String, NativeModule> nativeModules = new LinkedHashMap<>();
    private final List<String> emittedEvents = new ArrayList<>();
    private Activity currentActivity;

    public ReactContext(Context base) {
        super(base);
    }

    public void onHostResume(Activity activity) {
        currentActivity = activity;
    }

    public void onHostDestroy() {
        currentActivity = null;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    /** Registers a module under its getName(), as the instance manager does for each package. */
    public void addNativeModule(NativeModule module) {
        nativeModules.put(module.getName(), module);
    }

    public <T extends NativeModule> T getNativeModule(Class<T> moduleClass) {
        for (NativeModule module : nativeModules.values()) {
            if (moduleClass.isInstance(module)) return moduleClass.cast(module);
        }
        return null;
    }

    public NativeModule getNativeModule(String name) {
        return nativeModules.get(name);
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> moduleInterface) {
        // Only the device event emitter is available; any other interface throws.
        if (moduleInterface != DeviceEventManagerModule.RCTDeviceEventEmitter.class) {
            throw new IllegalArgumentException("JS module not registered: " + moduleInterface.getName());
        }
        // A fresh emitter per call that keeps only the event name and discards data, where React
        // Native sends both to JavaScript.
        DeviceEventManagerModule.RCTDeviceEventEmitter emitter = new DeviceEventManagerModule.RCTDeviceEventEmitter() {
            @Override
            public void emit(String eventName, Object data) {
                emittedEvents.add(eventName);
            }
        };
        return moduleInterface.cast(emitter);
    }

    /** The names of the events emitted to JS so far, in order. */
    public List<String> getEmittedEvents() {
        return emittedEvents;
    }
}
