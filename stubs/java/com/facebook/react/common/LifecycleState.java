// Stand-in for React Native's LifecycleState (no JavaScript host here).
package com.facebook.react.common;

public enum LifecycleState {
    /**
     * Only RESUMED exists; React Native also has BEFORE_CREATE and BEFORE_RESUME.
     */
    RESUMED
}
