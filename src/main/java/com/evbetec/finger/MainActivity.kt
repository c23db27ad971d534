package com.evbetec.finger

import com.facebook.react.ReactActivity

/**
 * The React Native host screen. The gate forwards the launch intent's extras here, and
 * MyIntentModule hands them to JS.
 */
class MainActivity : ReactActivity() {

    override fun getMainComponentName(): String = "finger"
}
