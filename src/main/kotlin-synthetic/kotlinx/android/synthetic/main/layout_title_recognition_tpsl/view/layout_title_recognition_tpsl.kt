// Stand-in for the removed kotlin-android-extensions plugin: the synthetic view properties TitleRecognitionView uses.
package kotlinx.android.synthetic.main.layout_title_recognition_tpsl.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.welremex.shdr_sdk.R

inline val View.iv_id_rectangle_tpsl: ImageView get() = findViewById(R.id.iv_id_rectangle_tpsl)
inline val View.tv_id_hint_tpsl: TextView get() = findViewById(R.id.tv_id_hint_tpsl)
