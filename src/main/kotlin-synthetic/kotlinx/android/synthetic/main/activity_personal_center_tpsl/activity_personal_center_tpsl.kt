// Stand-in for the removed kotlin-android-extensions plugin: the synthetic view properties PersonalCenterActivity uses.
package kotlinx.android.synthetic.main.activity_personal_center_tpsl

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.welremex.shdr_sdk.R

/**
 * Every read repeats findViewById from the window, so code that touches a view many times can keep
 * it in a local. If the layout lacks the id, the read throws. If the view with that id is of
 * another class, the cast fails.
 */
inline val Activity.iv_back_tpsl: ImageView get() = findViewById(R.id.iv_back_tpsl)
inline val Activity.iv_center_tpsl: ImageView get() = findViewById(R.id.iv_center_tpsl)
inline val Activity.iv_right_tpsl: ImageView get() = findViewById(R.id.iv_right_tpsl)
/**
 * The title-bar properties resolve the same ids as the properties of the same name in the other
 * layout files. Which file's property a call uses depends only on the import.
 */
inline val Activity.tv_title_tpsl: TextView get() = findViewById(R.id.tv_title_tpsl)
/**
 * Properties typed as plain View, like this one and the content and pic views below, give callers
 * only View members such as visibility and clicks unless they cast.
 */
inline val Activity.view_personal_center: View get() = findViewById(R.id.view_personal_center)
inline val Activity.tv_agent_name: TextView get() = findViewById(R.id.tv_agent_name)
inline val Activity.tv_agent_code: TextView get() = findViewById(R.id.tv_agent_code)
inline val Activity.tv_tab_certi_zy: TextView get() = findViewById(R.id.tv_tab_certi_zy)
inline val Activity.tv_tab_id_card: TextView get() = findViewById(R.id.tv_tab_id_card)
inline val Activity.view_tab_certi_zy_select: View get() = findViewById(R.id.view_tab_certi_zy_select)
inline val Activity.view_tab_id_card_select: View get() = findViewById(R.id.view_tab_id_card_select)
inline val Activity.view_certi_zy: View get() = findViewById(R.id.view_certi_zy)
inline val Activity.view_certi_zy_content: View get() = findViewById(R.id.view_certi_zy_content)
inline val Activity.tv_certi_zy_not_open_tip: TextView get() = findViewById(R.id.tv_certi_zy_not_open_tip)
inline val Activity.tv_certi_zy_no_pic: TextView get() = findViewById(R.id.tv_certi_zy_no_pic)
inline val Activity.tv_certi_zy_validity_period: TextView get() = findViewById(R.id.tv_certi_zy_validity_period)
inline val Activity.tv_certi_zy_update: TextView get() = findViewById(R.id.tv_certi_zy_update)
inline val Activity.tv_certi_zy_look: TextView get() = findViewById(R.id.tv_certi_zy_look)
/**
 * This property is declared as ImageView despite its tv_ prefix, so the view with this id must be
 * an ImageView or a subclass.
 */
inline val Activity.tv_certi_zy_pic: ImageView get() = findViewById(R.id.tv_certi_zy_pic)
inline val Activity.view_id_card: View get() = findViewById(R.id.view_id_card)
inline val Activity.view_id_card_content: View get() = findViewById(R.id.view_id_card_content)
inline val Activity.view_id_card_pic: View get() = findViewById(R.id.view_id_card_pic)
inline val Activity.tv_id_card_not_open_tip: TextView get() = findViewById(R.id.tv_id_card_not_open_tip)
inline val Activity.tv_id_card_no_pic: TextView get() = findViewById(R.id.tv_id_card_no_pic)
inline val Activity.tv_id_card_validity_period: TextView get() = findViewById(R.id.tv_id_card_validity_period)
inline val Activity.tv_id_card_update: TextView get() = findViewById(R.id.tv_id_card_update)
inline val Activity.tv_id_card_look: TextView get() = findViewById(R.id.tv_id_card_look)
/**
 * This property is typed as androidx's ViewPager, so the layout must use that class or a subclass
 * for this id. Its pages and adapter are set by the caller through this property.
 */
inline val Activity.vp_id_card_pic: ViewPager get() = findViewById(R.id.vp_id_card_pic)
inline val Activity.iv_id_card_arrow_left: ImageView get() = findViewById(R.id.iv_id_card_arrow_left)
inline val Activity.iv_id_card_arrow_right: ImageView get() = findViewById(R.id.iv_id_card_arrow_right)
