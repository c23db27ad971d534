// Stand-in for React Native's bridge: an array handed to JS, as a plain Java list.
package com.facebook.react.bridge;

public class WritableArray extends ReadableArray {
    public void pushMap(WritableMap map) {
        add(map);
    }
}
