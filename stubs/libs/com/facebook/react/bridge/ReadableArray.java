// Stand-in for React Native's bridge: an array from JS, as a plain Java list.
package com.facebook.react.bridge;

import java.util.ArrayList;

public class ReadableArray extends ArrayList<Object> {
}
