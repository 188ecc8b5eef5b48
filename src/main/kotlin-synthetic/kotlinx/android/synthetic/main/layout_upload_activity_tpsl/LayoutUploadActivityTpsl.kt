// Stand-in for the removed kotlin-android-extensions plugin: the synthetic view properties UploadActivity uses.
package kotlinx.android.synthetic.main.layout_upload_activity_tpsl

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import cn.jzvd.JzvdStd
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.main.ui.IndicatorView

/**
 * Each read calls findViewById again from the activity's window; no property here keeps its view
 * between reads.
 */
inline val Activity.iv_back_tpsl: ImageView get() = findViewById(R.id.iv_back_tpsl)
inline val Activity.tv_title_tpsl: TextView get() = findViewById(R.id.tv_title_tpsl)
inline val Activity.tv_preview_result_tpsl: TextView get() = findViewById(R.id.tv_preview_result_tpsl)
inline val Activity.tv_policy_detail_tpsl: TextView get() = findViewById(R.id.tv_policy_detail_tpsl)
/**
 * IndicatorView is the module's own view class from main.ui, so the layout must use that class or
 * a subclass for this id.
 */
inline val Activity.indicator_tpsl: IndicatorView get() = findViewById(R.id.indicator_tpsl)
inline val Activity.vp_tpsl: ViewPager get() = findViewById(R.id.vp_tpsl)
/**
 * This property is typed as the jzvd library's JzvdStd player; a read in an activity whose layout
 * lacks this id throws.
 */
inline val Activity.video_view_tpsl: JzvdStd get() = findViewById(R.id.video_view_tpsl)
inline val Activity.tv_start_upload_tpsl: TextView get() = findViewById(R.id.tv_start_upload_tpsl)
inline val Activity.tv_re_record_tpsl: TextView get() = findViewById(R.id.tv_re_record_tpsl)
inline val Activity.rl_progress_tpsl: RelativeLayout get() = findViewById(R.id.rl_progress_tpsl)
inline val Activity.tv_upload_progress_tpsl: TextView get() = findViewById(R.id.tv_upload_progress_tpsl)
/**
 * pb_upload_tpsl is a ProgressBar, so its progress and max can be set straight through the
 * property.
 */
inline val Activity.pb_upload_tpsl: ProgressBar get() = findViewById(R.id.pb_upload_tpsl)
inline val Activity.ll_bottom_tpsl: LinearLayout get() = findViewById(R.id.ll_bottom_tpsl)
/**
 * ll_upload_success is typed only as View despite its ll_ prefix, so LinearLayout members need a
 * cast.
 */
inline val Activity.ll_upload_success: View get() = findViewById(R.id.ll_upload_success)
