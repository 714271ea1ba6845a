// Stand-in for React Native's ViewManager (no JavaScript host here): only named as a list type.
package com.facebook.react.uimanager;

/**
 * Empty and not generic, unlike React Native's ViewManager, which declares view-creation methods.
 */
public abstract class ViewManager {
}
