/*
 * Stand-in for React Native's class of this name, written for this project: the real bridge
 * needs Android-only native libraries that no JVM can load. Only what RNShoppingList and its
 * package call is here.
 */
package com.facebook.react.bridge;

public interface NativeModule {

    // The name JS finds the module under in NativeModules.
    String getName();
}
