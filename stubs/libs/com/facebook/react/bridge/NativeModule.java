// Stand-in for React Native's bridge: a native module that JS calls by name.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    void invalidate();
}
