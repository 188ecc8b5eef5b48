// Stand-in for the removed kotlin-android-extensions plugin: the synthetic view properties VerificationCodeLayout uses.
package kotlinx.android.synthetic.main.layout_verification_code_tpsl.view

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.welremex.shdr_sdk.R

/**
 * These properties extend View, not Activity. The lookup searches only the receiver and its
 * descendants, so they are read on the inflated verification-code layout.
 */
inline val View.et_verification_code_tpsl: EditText get() = findViewById(R.id.et_verification_code_tpsl)
/**
 * tv_code_1_tpsl to tv_code_6_tpsl are six separate lookups, each repeated on every read.
 */
inline val View.tv_code_1_tpsl: TextView get() = findViewById(R.id.tv_code_1_tpsl)
inline val View.tv_code_2_tpsl: TextView get() = findViewById(R.id.tv_code_2_tpsl)
inline val View.tv_code_3_tpsl: TextView get() = findViewById(R.id.tv_code_3_tpsl)
inline val View.tv_code_4_tpsl: TextView get() = findViewById(R.id.tv_code_4_tpsl)
inline val View.tv_code_5_tpsl: TextView get() = findViewById(R.id.tv_code_5_tpsl)
inline val View.tv_code_6_tpsl: TextView get() = findViewById(R.id.tv_code_6_tpsl)
