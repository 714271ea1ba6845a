// Stand-in for React Native's DeviceEventManagerModule (no JavaScript host here): its
// RCTDeviceEventEmitter JS module, which ReactContext.getJSModule hands out as a recorder.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;

public class DeviceEventManagerModule {
    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }
}
