// Stand-in for the removed kotlin-android-extensions plugin: the synthetic properties FaceVerifyActivity uses.
package kotlinx.android.synthetic.main.layout_face_verify_activity_tpsl

import android.app.Activity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.welremex.shdr_sdk.R

inline val Activity.iv_back_tpsl: ImageView get() = findViewById(R.id.iv_back_tpsl)
inline val Activity.iv_center_tpsl: ImageView get() = findViewById(R.id.iv_center_tpsl)
inline val Activity.tv_title_tpsl: TextView get() = findViewById(R.id.tv_title_tpsl)
inline val Activity.iv_right_tpsl: ImageView get() = findViewById(R.id.iv_right_tpsl)
/**
 * fl_content_tpsl is typed FrameLayout, so callers can add child views to it directly. The
 * activity's content view must hold a FrameLayout or subclass under this id, or the read throws.
 */
inline val Activity.fl_content_tpsl: FrameLayout get() = findViewById(R.id.fl_content_tpsl)
