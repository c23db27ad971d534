/*
 * Lists the three ReactPackages that React Native loads for the app.
 */
package com.evbetec.finger

import android.app.Application
import com.evbetec.finger.MyIntent.MyIntentPackage
import com.evbetec.finger.barcode.GS1CameraStreamPackage
import com.evbetec.finger.push.FingerPushPackage
import com.facebook.react.ReactApplication
import com.facebook.react.ReactPackage

/**
 * Hands the React Native host the app's packages.
 */
class MainApplication : Application(), ReactApplication {

    /**
     * Each call builds a new list of new package objects.
     */
    override fun getPackages(): List<ReactPackage> = listOf(
        MyIntentPackage(),
        FingerPushPackage(),
        GS1CameraStreamPackage(),
    )
}
