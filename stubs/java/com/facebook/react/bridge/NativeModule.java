// Stand-in for React Native's NativeModule interface (no JavaScript host here).
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();
}
