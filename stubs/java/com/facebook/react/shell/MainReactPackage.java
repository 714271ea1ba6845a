// Stand-in for React Native's MainReactPackage (no JavaScript host here): the core modules and
// views live inside the JavaScript runtime, which cannot run, so it contributes nothing.
package com.facebook.react.shell;

import com.facebook.react.ReactPackage;

/**
 * Adds no modules or view managers, unlike React Native's, which supplies the core ones.
 */
public class MainReactPackage implements ReactPackage {
}
