/*
 * Shows an agent's certificate records in two tabs, one for certiType 909 entries (the zy tab) and
 * one for certiType 1 entries (the ID card tab), each with a picture, a validity line and upload
 * and preview actions. On create it requests data through the presenter, using the agent code from
 * Configs. The presenter calls back with either a response, which is stored in respone and
 * rendered by updateView, or an error message. Upload buttons open UpdateIDPhotoActivity, and a
 * later EventBus string event triggers a fresh request, so the screen redraws from new data.
 */
package com.welremex.shdr_sdk.personalcenter

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseMVPActivity
import com.welremex.shdr_sdk.personalcenter.adapter.IdCardAdapter
import com.welremex.shdr_sdk.personalcenter.contract.IPersonalCenterPresenter
import com.welremex.shdr_sdk.personalcenter.contract.IPersonalCenterView
import com.welremex.shdr_sdk.personalcenter.contract.PersonalCenterPresenter
import com.welremex.shdr_sdk.personalcenter.service.model.AgentCertiInfo
import com.welremex.shdr_sdk.personalcenter.service.model.AgentCertiInfoResponse
import com.welremex.shdr_sdk.personalcenter.service.model.CertiFileInfo
import com.welremex.shdr_sdk.ui.PicturePreviewActivity
import com.welremex.shdr_sdk.utils.Configs
import kotlinx.android.synthetic.main.activity_personal_center_tpsl.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 个人中心界面
 */
class PersonalCenterActivity : BaseMVPActivity<IPersonalCenterView, IPersonalCenterPresenter>(), IPersonalCenterView {

    /**
     * URL of the first zy file, set by updateZyContent and read by previewZyPic; null or empty
     * means there is no zy picture to preview.
     */
    private var zyPicUrl: String? = null
    /**
     * Set only when every ID card file has a URL, so previewIDCardPic works from the same list the
     * pager shows.
     */
    private var idCardFileInfos: ArrayList<CertiFileInfo>? = null // 身份证图片信息列表
    private lateinit var idAdapter: IdCardAdapter
    /**
     * Assigned in getAgentCertiInfoFromTpslSucc; the upload click handlers and the code lookups
     * read it.
     */
    private lateinit var respone: AgentCertiInfoResponse

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_center_tpsl)
        // Registered here and unregistered in onDestroy, so receive gets events for the whole life
        // of the activity, including while another activity is in front.
        EventBus.getDefault().register(this)
        initWidget()
        // Runs after initWidget so idAdapter exists before a response can reach
        // updateIDCardContent.
        requestData()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun createPresenter(): IPersonalCenterPresenter = PersonalCenterPresenter(this)

    override fun getAgentCertiInfoFromTpslSucc(respone: AgentCertiInfoResponse) {
        this.respone = respone
        updateView()
    }

    override fun getAgentCertiInfoFromTpslFail(message: String) {
        // The view keeps its previous content when a request fails; only the message is shown.
        showMessage(message)
    }

    /**
     * 初始化部件
     */
    private fun initWidget() {
        initToolbar()

        // 展业证标签
        tv_tab_certi_zy.setOnClickListener {
            selectZyTab()
        }

        // 身份证标签
        tv_tab_id_card.setOnClickListener {
            selectIDCardTab()
        }

        // 展业证上传照片
        tv_certi_zy_update.setOnClickListener {
            val intent = Intent(this, UpdateIDPhotoActivity::class.java)
            // The is_id_card flag tells UpdateIDPhotoActivity which certificate it is uploading.
            // The zy button sends false and the ID card button sends true.
            intent.putExtra("is_id_card", false)
            intent.putExtra("agent_code", Configs.getAgentInfo().agentCode)
            intent.putExtra("agent_name", respone.agentName)
            intent.putExtra("id_num", getZyCertiCode())
            startActivity(intent)
        }

        // 展业证预览照片
        tv_certi_zy_look.setOnClickListener {
            previewZyPic()
        }

        // 身份证上传照片
        tv_id_card_update.setOnClickListener {
            val intent = Intent(this, UpdateIDPhotoActivity::class.java)
            intent.putExtra("is_id_card", true)
            intent.putExtra("agent_code", Configs.getAgentInfo().agentCode)
            intent.putExtra("agent_name", respone.agentName)
            intent.putExtra("id_num", getIdCardCode())
            startActivity(intent)
        }

        // 预览身份证图片
        tv_id_card_look.setOnClickListener {
            previewIDCardPic()
        }

        // 预览身份证图片 左右切换
        iv_id_card_arrow_left.setOnClickListener {
            // The bounds check stops paging before the first page. For example, at currentItem 0
            // the check gives -1 >= 0, which is false, so nothing moves.
            if (vp_id_card_pic.currentItem - 1 >= 0 && vp_id_card_pic.currentItem - 1 < idAdapter.count) {
                vp_id_card_pic.currentItem = vp_id_card_pic.currentItem - 1
            }
        }

        // 预览身份证图片 左右切换
        iv_id_card_arrow_right.setOnClickListener {
            // With 2 pages and currentItem 1, the check gives 2 < 2, which is false, so the last
            // page stays put.
            if (vp_id_card_pic.currentItem + 1 >= 0 && vp_id_card_pic.currentItem + 1 < idAdapter.count) {
                vp_id_card_pic.currentItem = vp_id_card_pic.currentItem + 1
            }
        }

        // The arrow listeners above only read idAdapter when clicked, and by then this line has
        // already assigned it.
        idAdapter = IdCardAdapter(this)
        vp_id_card_pic.adapter = idAdapter
        vp_id_card_pic.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Keeps the arrows in step with swipes as well as arrow taps.
                updateIdCardArrow(position)
            }
        })

        // A caller can open the screen on the ID card tab by passing is_id_card as true; otherwise
        // the zy tab is shown.
        if (intent.getBooleanExtra("is_id_card", false)) {
            selectIDCardTab()
        } else {
            selectZyTab()
        }
    }

    private fun initToolbar() {
        iv_back_tpsl.setOnClickListener {
            onBackPressed()
        }

        iv_center_tpsl.visibility = View.GONE

        tv_title_tpsl.visibility = View.VISIBLE
        tv_title_tpsl.text = "个人中心"

        iv_right_tpsl.visibility = View.GONE
    }

    /**
     * 更新视图
     */
    private fun updateView() {
        // The content container is made visible only once a successful response has been applied.
        view_personal_center.visibility = View.VISIBLE
        tv_agent_name.text = respone.agentName
        tv_agent_code.text = "工号：${respone.agentCode}"
        var zyInfo: AgentCertiInfo? = null
        var idCardInfo: AgentCertiInfo? = null

        // When several entries share a certiType, the last one in the list wins, because each
        // match overwrites the earlier one.
        respone.certiInfos?.apply {
            if (isNotEmpty()) {
                forEach {
                    if (it.certiType == 1) {
                        idCardInfo = it
                    } else if (it.certiType == 909) {
                        zyInfo = it
                    }
                }
            }
        }

        // A null argument means no entry of that type was found, and each update method handles
        // that case itself.
        updateZyContent(zyInfo)

        updateIDCardContent(idCardInfo)
    }

    private fun selectZyTab() {
        // The selected tab is disabled so tapping it again does nothing. Its text turns black
        // while the other tab's text turns grey.
        tv_tab_certi_zy.isEnabled = false
        tv_tab_certi_zy.setTextColor(Color.parseColor("#000000"))
        view_tab_certi_zy_select.visibility = View.VISIBLE
        view_certi_zy.visibility = View.VISIBLE

        tv_tab_id_card.isEnabled = true
        tv_tab_id_card.setTextColor(Color.parseColor("#9E9E9E"))
        view_tab_id_card_select.visibility = View.INVISIBLE
        view_id_card.visibility = View.INVISIBLE
    }

    private fun selectIDCardTab() {
        tv_tab_certi_zy.isEnabled = true
        tv_tab_certi_zy.setTextColor(Color.parseColor("#9E9E9E"))
        view_tab_certi_zy_select.visibility = View.INVISIBLE

        // Unlike selectZyTab, which uses INVISIBLE for the ID card view, this hides the zy view
        // with GONE, so it no longer takes up layout space.
        view_certi_zy.visibility = View.GONE

        tv_tab_id_card.isEnabled = false
        tv_tab_id_card.setTextColor(Color.parseColor("#000000"))
        view_tab_id_card_select.visibility = View.VISIBLE
        view_id_card.visibility = View.VISIBLE
    }

    private fun updateZyContent(zyInfo: AgentCertiInfo?) {
        // There are three states: no entry hides both the tip and the content, a disabled entry
        // shows the not-open tip, and an enabled entry fills in the content.
        if (zyInfo == null) {
            tv_certi_zy_not_open_tip.visibility = View.GONE
            view_certi_zy_content.visibility = View.GONE
            return
        }
        if (zyInfo.enable) {
            // Only the first file's URL is used. A null list or an empty list both leave zyPicUrl
            // null.
            zyPicUrl = zyInfo.fileInfos?.run {
                if (isNotEmpty()) this[0].fileUrl else null
            }

            if (TextUtils.isEmpty(zyPicUrl)) {
                tv_certi_zy_no_pic.visibility = View.VISIBLE
                tv_certi_zy_pic.visibility = View.INVISIBLE
            } else {
                tv_certi_zy_no_pic.visibility = View.INVISIBLE
                tv_certi_zy_pic.visibility = View.VISIBLE
                Glide.with(this).load(zyPicUrl).into(tv_certi_zy_pic)
            }

            // The validity line follows the picture, so it is hidden whenever no picture is shown.
            tv_certi_zy_validity_period.visibility = tv_certi_zy_pic.visibility
            // longEffective takes priority over any end date. Without it, a missing
            // effectiveEndDate shows as "-".
            val endDate = when {
                zyInfo.longEffective -> "长期有效"
                else -> zyInfo.effectiveEndDate ?: "-"
            }
            tv_certi_zy_validity_period.text = "证件有效期：$endDate"

            if (zyInfo.expired) {
                showMessage("你的展业证已过期，请更新")
            }

        } else {
            tv_certi_zy_not_open_tip.visibility = View.VISIBLE
            view_certi_zy_content.visibility = View.INVISIBLE
        }
    }

    private fun updateIDCardContent(idCardInfo: AgentCertiInfo?) {
        if (idCardInfo == null) {
            tv_id_card_not_open_tip.visibility = View.INVISIBLE
            view_id_card_content.visibility = View.INVISIBLE
            return
        }
        if (idCardInfo.enable) {
            // 任一图片地址为空则不可预览
            var canPreview = idCardInfo.fileInfos?.isNotEmpty() == true
            idCardInfo.fileInfos?.run {
                if (this.isNotEmpty()) {
                    forEach {
                        if (TextUtils.isEmpty(it.fileUrl)) {
                            canPreview = false
                        }
                    }
                }
            }
            if (canPreview) {
                idCardFileInfos = idCardInfo.fileInfos
                tv_id_card_no_pic.visibility = View.INVISIBLE
                view_id_card_pic.visibility = View.VISIBLE

                idAdapter.setFileInfos(idCardInfo.fileInfos)
                // updateIdCardArrow is called directly afterwards because ViewPager does not fire
                // onPageSelected when page 0 is already current, and then the arrows would stay
                // stale.
                vp_id_card_pic.currentItem = 0
                updateIdCardArrow(0)
            } else {
                tv_id_card_no_pic.visibility = View.VISIBLE
                view_id_card_pic.visibility = View.INVISIBLE
            }

            // As in the zy section, the validity line is hidden whenever the pictures are.
            tv_id_card_validity_period.visibility = view_id_card_pic.visibility
            val endDate = when {
                idCardInfo.longEffective -> "长期有效"
                else -> idCardInfo.effectiveEndDate ?: "-"
            }
            tv_id_card_validity_period.text = "证件有效期：$endDate"

            if (idCardInfo.expired) {
                showMessage("你的身份证已过期，请更新")
            }
        } else {
            tv_id_card_not_open_tip.visibility = View.VISIBLE
            view_id_card_content.visibility = View.INVISIBLE
        }
    }

    private fun updateIdCardArrow(position: Int) {
        // An empty adapter hides both arrows before any position checks run. Without this, count -
        // 1 would be -1.
        if (idAdapter.count <= 0) {
            iv_id_card_arrow_left.visibility = View.INVISIBLE
            iv_id_card_arrow_right.visibility = View.INVISIBLE
            return
        }

        // With a single page, position 0 matches this branch first, so the right arrow is shown
        // only when a next page exists.
        if (position == 0) {
            iv_id_card_arrow_left.visibility = View.INVISIBLE
            iv_id_card_arrow_right.visibility = if (idAdapter.count > 1) View.VISIBLE else View.INVISIBLE
        } else if (position == idAdapter.count - 1) {
            iv_id_card_arrow_left.visibility = View.VISIBLE
            iv_id_card_arrow_right.visibility = View.INVISIBLE
        } else {
            iv_id_card_arrow_left.visibility = View.VISIBLE
            iv_id_card_arrow_right.visibility = View.VISIBLE
        }
    }

    private fun previewZyPic() {
        if (TextUtils.isEmpty(zyPicUrl)) {
            return
        }
        // PicturePreviewActivity takes a list of URLs under preview_pics, so the single zy URL is
        // wrapped in a one-item list.
        ArrayList<String>().apply list@{
            add(zyPicUrl!!)
            Intent(this@PersonalCenterActivity, PicturePreviewActivity::class.java).apply {
                putStringArrayListExtra("preview_pics", this@list)
                startActivity(this)
            }
        }
    }

    private fun previewIDCardPic() {
        if (idCardFileInfos?.isNotEmpty() == true) {
            ArrayList<String>().apply list@{
                // Empty URLs are skipped. If none remain, the return exits previewIDCardPic
                // itself, because apply is inline, and no activity is started.
                idCardFileInfos!!.forEach {
                    if (!TextUtils.isEmpty(it.fileUrl)) {
                        add(it.fileUrl!!)
                    }
                }
                if (isEmpty()) {
                    return
                }
                Intent(this@PersonalCenterActivity, PicturePreviewActivity::class.java).apply {
                    putStringArrayListExtra("preview_pics", this@list)
                    startActivity(this)
                }
            }
        }
    }

    /**
     * 获取展业证证件号码
     */
    private fun getZyCertiCode(): String? {
        // Returns the first matching entry's code, or null when certiInfos is null or has no
        // type-909 entry.
        respone.certiInfos?.forEach { info ->
            if (info.certiType == 909) return info.certiCode
        }
        return null
    }

    /**
     * 获取身份证证件号码
     */
    private fun getIdCardCode(): String? {
        // Same lookup as getZyCertiCode but for certiType 1; the result is sent as id_num to the
        // upload screen.
        respone.certiInfos?.forEach { info ->
            if (info.certiType == 1) return info.certiCode
        }
        return null
    }

    /**
     * 请求数据
     */
    private fun requestData() {
        // The second argument is always null here. The result arrives later through
        // getAgentCertiInfoFromTpslSucc or getAgentCertiInfoFromTpslFail.
        presenter.getAgentCertiInfoFromTpsl(Configs.getAgentInfo().agentCode, null)
    }

    /**
     * 接收数据
     */
    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    fun receive(evnet: Any) {
        // The subscriber accepts any event type, so only String events reach the check. Of those,
        // only update_certi_photo_succ triggers a reload, which runs on the main thread as set by
        // ThreadMode.MAIN.
        if (evnet is String) {
            if (evnet == "update_certi_photo_succ") {
                // 更新照片成功
                requestData()
            }
        }
    }
}
