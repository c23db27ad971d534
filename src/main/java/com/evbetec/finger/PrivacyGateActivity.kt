/*
 * Keeps the user out of MainActivity until they accept a consent dialog once. onCreate reads a
 * boolean from private SharedPreferences. If the flag is set, goMain runs straight away; if not, a
 * dialog that cannot be cancelled shows the policy text with two tappable links, and each link
 * opens PolicyWebViewActivity. Agreeing stores the flag and proceeds. Declining opens a second
 * dialog that can only reopen the consent dialog or close the task.
 */
package com.evbetec.finger

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.text.style.StyleSpan
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity

/**
 * Shown until the user agrees. Once agreement is stored,
 * it forwards the incoming extras to MainActivity.
 */
class PrivacyGateActivity : AppCompatActivity() {

    companion object {
        private const val PREFS = "privacy_prefs"
        /**
         * Changing this key makes isAgreed find no stored value, so every user is asked again.
         */
        private const val KEY_AGREED = "privacy_agreed_v1"

        private const val USER_AGREEMENT_URL =
            "https://docs.example/user-agreement.html"
        private const val PRIVACY_URL =
            "https://docs.example/privacy"

        /**
         * Defaults to false when nothing is stored, so the dialog appears on the first launch.
         */
        fun isAgreed(ctx: Context): Boolean =
            ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AGREED, false)

        /**
         * apply() updates the in-memory preferences at once and writes to disk in the background,
         * so a later isAgreed call in the same process already sees true.
         */
        fun setAgreed(ctx: Context) =
            ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean(KEY_AGREED, true).apply()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (isAgreed(this)) {
            goMain()
            // Returning here keeps the dialog from being built for an activity that is already
            // finishing.
            return
        }

        showPrivacyDialog()
    }

    private fun goMain() {
        val next = Intent(this, MainActivity::class.java)
        // Copies every extra from the launching intent so MainActivity gets the same inputs; a
        // null intent or an empty bundle adds nothing.
        intent?.extras?.let { next.putExtras(it) }
        startActivity(next)
        // Finishing removes this gate from the back stack, so back from MainActivity does not
        // return here.
        finish()
    }

    private fun openPolicy(url: String, title: String) {
        startActivity(
            Intent(this, PolicyWebViewActivity::class.java)
                .putExtra("url", url)
                .putExtra("title", title)
        )
    }

    private fun showPrivacyDialog() {
        val builder = SpannableStringBuilder()

        builder.append("本个人信息保护指引将通过")
        appendLink(builder, "《用户协议》") {
            openPolicy(USER_AGREEMENT_URL, "用户协议")
        }
        builder.append("和")
        appendLink(builder, "《隐私政策》") {
            openPolicy(PRIVACY_URL, "隐私政策")
        }
        builder.append("帮助您了解我们如何收集、处理个人信息。\n\n")

        builder.append("您在使用照护同道产品进行血糖和血压测量时，我们需要开启您设备的蓝牙权限以便于血糖仪和血压计的连接、数据的传输和读取，包括血糖（血压）的测量结果数据和测量时间，以便于收集用户的疾病管理情况和效果。\n\n")

        appendBold(builder, "1、麦克风权限\n")
        builder.append("您在使用照护同道产品进行沟通的信息传输时，我们需要开启您设备的麦克风权限以便于语音内容的传输和读取，以便于收集用户的疾病管理情况和效果。\n\n")

        appendBold(builder, "2、通知权限\n")
        builder.append("您在使用照护同道产品或服务的过程中，我们可能有关于您的消息、动态或广告进行推送，我们需要开启您设备的通知权限以便于消息、动态或广告的推送和收取，以达到通知用户的目的。\n\n")

        appendBold(builder, "3、无线网络的使用权限\n")
        builder.append("您在使用照护同道产品或服务过程中，我们需要开启您的无线网络权限以便于数据和信息的传输、存储和更新。\n\n")

        appendBold(builder, "4、设备信息\n")
        builder.append("我们会收集设备专用的信息，例如您的设备型号、设备品牌、CPU型号、设备制造商、设备所在地区、设备使用的语言、设备所用系统、系统版本号、设备IMEI和MAC地址等信息。\n\n")

        appendBold(builder, "5、相册权限\n")
        builder.append("为了给您提供全方位的管理血糖服务体验，经过您的授权，我们的服务器会提取您设备中的视频、图片、软件名、版本号等，并通过加密上传到服务器进行比对，用于匹配与该视频、图片、软件相对应的显示功能。\n\n")

        builder.append("在您点击「同意」之前，我们及第三方 SDK 不会收集、使用您的任何个人信息。")

        val dp = resources.displayMetrics.density
        val hPad = (20 * dp).toInt()
        val vPad = (8 * dp).toInt()

        val messageView = TextView(this).apply {
            text = builder
            setTextColor(Color.parseColor("#666666"))
            textSize = 14f
            setLineSpacing(0f, 1.2f)
            // Without LinkMovementMethod the ClickableSpans would be drawn but would not receive
            // taps.
            movementMethod = LinkMovementMethod.getInstance()
            setPadding(hPad, vPad, hPad, 0)
        }

        // Wrapping the text in a ScrollView lets the long text scroll inside the dialog instead of
        // being cut off.
        val scrollView = ScrollView(this).apply {
            addView(messageView)
        }

        // Cancelable false blocks back presses and outside taps, so the dialog ends only through
        // one of its two buttons.
        AlertDialog.Builder(this)
            .setTitle("欢迎使用照护同道")
            .setView(scrollView)
            .setCancelable(false)
            .setPositiveButton("同意") { _, _ ->
                setAgreed(this)
                goMain()
            }
            .setNegativeButton("不同意") { _, _ ->
                showRejectDialog()
            }
            .create()
            .show()
    }

    /**
     * Also cannot be cancelled; the user must either go back to the consent dialog or exit.
     */
    private fun showRejectDialog() {
        AlertDialog.Builder(this)
            .setTitle("温馨提示")
            .setMessage("您需要阅读并同意相关协议才能继续使用照护同道。")
            .setCancelable(false)
            .setPositiveButton("去同意") { _, _ ->
                showPrivacyDialog()
            }
            .setNegativeButton("退出应用") { _, _ ->
                finishAffinity()
            }
            .show()
    }

    /**
     * The start index is taken before appending, so the span covers exactly the new text. If sb
     * holds 12 characters and text has 6, the span covers 12 to 18. EXCLUSIVE_EXCLUSIVE stops
     * later appends from growing the span.
     */
    private fun appendLink(sb: SpannableStringBuilder, text: String, onClick: () -> Unit) {
        val start = sb.length
        sb.append(text)
        sb.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) { onClick() }
        }, start, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
    }

    /**
     * Uses the same start-index rule as appendLink, with two spans over one range: bold, and a
     * darker colour than the body text's #666666.
     */
    private fun appendBold(sb: SpannableStringBuilder, text: String) {
        val start = sb.length
        sb.append(text)
        sb.setSpan(StyleSpan(Typeface.BOLD), start, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        sb.setSpan(
            ForegroundColorSpan(Color.parseColor("#333333")),
            start, sb.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
    }
}
