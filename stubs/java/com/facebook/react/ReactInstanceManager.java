// Stand-in for React Native's ReactInstanceManager (a JavaScript host cannot run here). It keeps
// what the builder is given and, when a ReactRootView starts, creates the ReactApplicationContext
// and each package's native modules, view managers and JS modules.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.common.LifecycleState;

import java.util.ArrayList;
import java.util.List;

public class ReactInstanceManager {
    private final Application application;
    private final String bundleAssetName;
    private final String jsMainModuleName;
    private final List<ReactPackage> packages;
    private final LifecycleState lifecycleState;
    private Activity currentActivity;
    private ReactApplicationContext currentReactContext;

    private ReactInstanceManager(Builder builder) {
        application = builder.application;
        bundleAssetName = builder.bundleAssetName;
        jsMainModuleName = builder.jsMainModuleName;
        packages = new ArrayList<>(builder.packages);
        lifecycleState = builder.lifecycleState;
        currentActivity = builder.currentActivity;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<ReactPackage> getPackages() {
        return packages;
    }

    /** Null until a root view has started this instance. */
    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    /** Called by ReactRootView.startReactApplication: builds the context once. */
    void createReactContextInBackground() {
        // Runs at once on the calling thread and loads no JavaScript, where React Native builds
        // the context on a background thread; a second call returns here silently instead of
        // failing an assertion.
        if (currentReactContext != null) return;
        ReactApplicationContext context = new ReactApplicationContext(application);
        for (ReactPackage reactPackage : packages) {
            for (NativeModule module : reactPackage.createNativeModules(context)) {
                context.addNativeModule(module);
            }
            reactPackage.createViewManagers(context);
            reactPackage.createJSModules();
        }
        if (lifecycleState == LifecycleState.RESUMED && currentActivity != null) {
            context.onHostResume(currentActivity);
        }
        currentReactContext = context;
    }

    /** Drops the context, its modules and the activity; nothing of this instance is used after. */
    public void destroy() {
        if (currentReactContext != null) currentReactContext.onHostDestroy();
        currentReactContext = null;
        currentActivity = null;
    }

    public static class Builder {
        private Application application;
        private String bundleAssetName;
        private String jsMainModuleName;
        private final List<ReactPackage> packages = new ArrayList<>();
        private LifecycleState lifecycleState;
        private Activity currentActivity;

        public Builder setApplication(Application application) {
            this.application = application;
            return this;
        }

        public Builder setBundleAssetName(String bundleAssetName) {
            this.bundleAssetName = bundleAssetName;
            return this;
        }

        public Builder setJSMainModuleName(String jsMainModuleName) {
            this.jsMainModuleName = jsMainModuleName;
            return this;
        }

        public Builder addPackage(ReactPackage reactPackage) {
            packages.add(reactPackage);
            return this;
        }

        public Builder setInitialLifecycleState(LifecycleState state) {
            this.lifecycleState = state;
            return this;
        }

        /** There is no developer server here, so the flag is accepted and has no effect. */
        public Builder setUseDeveloperSupport(boolean useDeveloperSupport) {
            return this;
        }

        public Builder setCurrentActivity(Activity activity) {
            this.currentActivity = activity;
            return this;
        }

        /**
         * Builds without checking its inputs, whereas React Native's builder asserts that an
         * application and a JS bundle or main module were set.
         */
        public ReactInstanceManager build() {
            return new ReactInstanceManager(this);
        }
    }
}
