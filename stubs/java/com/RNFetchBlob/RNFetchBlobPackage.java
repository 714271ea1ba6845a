// Stand-in for the npm package react-native-fetch-blob's RNFetchBlobPackage (no JavaScript host
// here): its file-transfer module only serves JS, which cannot run, so it contributes nothing.
package com.RNFetchBlob;

import com.facebook.react.ReactPackage;

/**
 * Adds no native modules, unlike the real package, which registers its RNFetchBlob module.
 */
public class RNFetchBlobPackage implements ReactPackage {
}
