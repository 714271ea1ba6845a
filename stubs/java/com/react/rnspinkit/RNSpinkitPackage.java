// Stand-in for the npm package react-native-spinkit's RNSpinkitPackage (no JavaScript host
// here): its spinner view is drawn for JS, which cannot run, so it contributes nothing.
package com.react.rnspinkit;

import com.facebook.react.ReactPackage;

public class RNSpinkitPackage implements ReactPackage {
}
