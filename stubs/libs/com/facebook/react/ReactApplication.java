// Stand-in for React Native's host: the application hands the host its packages.
package com.facebook.react;

import java.util.List;

public interface ReactApplication {
    List<ReactPackage> getPackages();
}
