/*
 * Exposes FingerPushModule to React Native as a package with one native module and no view
 * managers.
 */
package com.evbetec.finger.push

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * Registers FingerPushModule with React Native. It provides no native views.
 */
class FingerPushPackage : ReactPackage {

    /**
     * Each call builds a new module bound to the given context.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(FingerPushModule(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*>> =
        emptyList()
}
