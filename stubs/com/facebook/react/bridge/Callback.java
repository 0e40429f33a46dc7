/*
 * Stand-in for React Native's class of this name, written for this project: the real bridge
 * needs Android-only native libraries that no JVM can load. Only what RNShoppingList and its
 * package call is here.
 */
package com.facebook.react.bridge;

// A JS function handed to a module method; invoke sends its arguments back to JS.
public interface Callback {

    void invoke(Object... args);
}
