// Stand-in for React Native's Promise (no JavaScript host here): a JS promise handed to native code.
package com.facebook.react.bridge;

public interface Promise {
    /**
     * Only resolve is declared; React Native's Promise also has reject methods.
     */
    void resolve(Object value);
}
