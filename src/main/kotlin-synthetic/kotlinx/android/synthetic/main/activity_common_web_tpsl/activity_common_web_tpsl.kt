// Stand-in for the removed kotlin-android-extensions plugin: the synthetic properties CommonWebViewActivity uses.
package kotlinx.android.synthetic.main.activity_common_web_tpsl

import android.app.Activity
import android.webkit.WebView
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.welremex.shdr_sdk.R

/**
 * Each property looks its id up again on every read, starting from the activity's window. It works
 * only after setContentView has set a layout holding that id. When there is no such view, the read
 * throws rather than giving null.
 */
inline val Activity.my_webview: WebView get() = findViewById(R.id.my_webview)
inline val Activity.pb_web_load: ProgressBar get() = findViewById(R.id.pb_web_load)
inline val Activity.iv_back_tpsl: ImageView get() = findViewById(R.id.iv_back_tpsl)
inline val Activity.iv_center_tpsl: ImageView get() = findViewById(R.id.iv_center_tpsl)
inline val Activity.tv_title_tpsl: TextView get() = findViewById(R.id.tv_title_tpsl)
inline val Activity.iv_right_tpsl: ImageView get() = findViewById(R.id.iv_right_tpsl)
