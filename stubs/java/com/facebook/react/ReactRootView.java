// Stand-in for React Native's ReactRootView (no JavaScript host here): the view the app lays out;
// starting it makes the instance manager create its context and the packages' native modules.
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ReactRootView extends FrameLayout {
    private ReactInstanceManager reactInstanceManager;
    private String jsModuleName;

    public ReactRootView(Context context) {
        super(context);
    }

    public ReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startReactApplication(ReactInstanceManager manager, String moduleName, Bundle initialProperties) {
        reactInstanceManager = manager;
        jsModuleName = moduleName;
        // Ignores initialProperties and runs no JS app; React Native also attaches this view and
        // hands the properties to JS.
        manager.createReactContextInBackground();
    }

    /** Detaches the instance manager; the view can be started again. */
    public void unmountReactApplication() {
        reactInstanceManager = null;
        jsModuleName = null;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    public String getJSModuleName() {
        return jsModuleName;
    }
}
