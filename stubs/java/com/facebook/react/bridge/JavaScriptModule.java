// Stand-in for React Native's JavaScriptModule marker interface (no JavaScript host here).
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
