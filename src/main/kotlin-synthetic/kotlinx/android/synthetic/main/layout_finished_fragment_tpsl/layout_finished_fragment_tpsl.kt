// Stand-in for the removed kotlin-android-extensions plugin: the synthetic view properties of layout_finished_fragment_tpsl.
package kotlinx.android.synthetic.main.layout_finished_fragment_tpsl

import androidx.fragment.app.Fragment
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.main.ui.pullrefreshrecyclerview.PullRefreshRecyclerview

inline val Fragment.rv_tpsl: PullRefreshRecyclerview get() = requireView().findViewById(R.id.rv_tpsl)
