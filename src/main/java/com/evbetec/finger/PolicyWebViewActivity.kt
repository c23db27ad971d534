/*
 * Shows a web page in a full-screen activity under a hand-built top bar. onCreate reads the "url"
 * and "title" extras, stacks the bar above a WebView that takes the remaining height, and loads
 * the page. The system back press and the bar's back button follow the same rule: step back
 * through the WebView's history, and close the activity only when no history is left.
 */
package com.evbetec.finger

import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity

class PolicyWebViewActivity : AppCompatActivity() {

    private lateinit var webView: WebView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // With no "url" extra the default page loads, and with no "title" extra the bar text stays
        // empty.
        val url = intent.getStringExtra("url") ?: "https://docs.example/privacy"
        val title = intent.getStringExtra("title") ?: ""

        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
        }

        root.addView(buildTopBar(title))

        webView = WebView(this).apply {
            // A height of 0 with weight 1 makes the WebView fill whatever height the 48dp bar
            // leaves in the vertical layout.
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f
            )
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            // Setting a plain WebViewClient keeps link navigation inside this WebView, so
            // canGoBack reflects pages visited here.
            webViewClient = WebViewClient()
            loadUrl(url)
        }
        root.addView(webView)

        setContentView(root)

        // The callback is tied to this activity's lifecycle and enabled from the start, so it
        // handles every back press while the activity is active.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    finish()
                }
            }
        })
    }

    private fun buildTopBar(title: String): LinearLayout {
        // Sizes are given in dp and converted to pixels; at density 3.0 the bar is 144 px tall and
        // each button slot is 120 px square.
        val barHeight = (48 * resources.displayMetrics.density).toInt()
        val btnSize = (40 * resources.displayMetrics.density).toInt()
        val hPad = (6 * resources.displayMetrics.density).toInt()

        val backBtn = ImageButton(this).apply {
            setImageResource(R.drawable.ic_arrow_back)
            background = null
            val iconPad = (8 * resources.displayMetrics.density).toInt()
            setPadding(iconPad, 0, iconPad, 0)
            scaleType = ImageView.ScaleType.FIT_CENTER
            contentDescription = "返回"
            // buildTopBar runs before webView is assigned in onCreate, but this listener only
            // reads webView when the button is clicked, which happens after the assignment.
            setOnClickListener {
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    finish()
                }
            }
        }

        val titleView = TextView(this).apply {
            text = title
            setTextColor(Color.parseColor("#222222"))
            textSize = 17f
            gravity = Gravity.CENTER
        }

        // Same width as the back button so the title stays centred
        val rightPlaceholder = View(this)

        return LinearLayout(this).apply {
            orientation = LinearLayout.HORIZONTAL
            layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, barHeight
            )
            setBackgroundColor(Color.WHITE)
            gravity = Gravity.CENTER_VERTICAL
            setPadding(hPad, 0, hPad, 0)
            addView(backBtn, LinearLayout.LayoutParams(btnSize, btnSize))
            // Zero width with weight 1 gives the title all space left between the two fixed 40dp
            // slots.
            addView(titleView, LinearLayout.LayoutParams(
                0, LinearLayout.LayoutParams.MATCH_PARENT, 1f
            ))
            addView(rightPlaceholder, LinearLayout.LayoutParams(btnSize, btnSize))
        }
    }
}
