/*
 * Hosts three tab pages in a ViewPager, with a row of BoldTextView labels and an IndicatorView
 * underline that follows both swipes and tab taps. On creation it requests a fixed set of runtime
 * permissions and closes itself if any remain denied after the request. It then asks the presenter
 * for the agent's certificate state; a nonzero status opens a non-cancelable dialog whose confirm
 * button leads to the ID photo update screen or the personal center, depending on that status. The
 * toolbar links to the personal center, and a separate button opens the trial screen.
 */
package com.welremex.shdr_sdk.main.ui

import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseMVPActivity
import com.welremex.shdr_sdk.dialog.BaseSelectDialog
import com.welremex.shdr_sdk.main.adapter.MainTabAdapter
import com.welremex.shdr_sdk.main.contract.IMainTabPresenter
import com.welremex.shdr_sdk.main.contract.IMainTabView
import com.welremex.shdr_sdk.main.contract.MainTabPresenter
import com.welremex.shdr_sdk.personalcenter.PersonalCenterActivity
import com.welremex.shdr_sdk.personalcenter.UpdateIDPhotoActivity
import com.welremex.shdr_sdk.personalcenter.service.model.CheckAgentCertiInfoStateModel
import com.welremex.shdr_sdk.trial.TrialActivity
import com.welremex.shdr_sdk.utils.Configs
import com.welremex.shdr_sdk.utils.DisplayUtils

@Route(path = "/shdrSdk/MainTabActivity")
class MainTabActivity : BaseMVPActivity<IMainTabView, IMainTabPresenter>(), IMainTabView {


    /**
     * Tab labels in page order; a label's index equals its page index, and both the page listener
     * and the click handlers rely on this.
     */
    private lateinit var tabList: ArrayList<BoldTextView>
    private lateinit var adapter: MainTabAdapter
    /**
     * Width of the first tab in pixels, measured after layout; it stays 0 until then, so indicator
     * offsets computed earlier collapse to 0.
     */
    private var tabWidth = 0F
    /**
     * Last page reported by onPageSelected; tab clicks use it as the start point of the indicator
     * animation.
     */
    private var currentPosition = 0
    /**
     * Built on first need, then reused; dismissed and released in onDestroy.
     */
    private var updateDialog: BaseSelectDialog? = null

    /**
     * hasPermissions checks every entry here; any one denied triggers a request in onCreate and,
     * if it is still denied afterwards, closes the activity.
     */
    private val PERMISSIONS = arrayOf(
        "android.permission.INTERNET",
        "android.permission.ACCESS_NETWORK_STATE",
        "android.permission.READ_PHONE_STATE",
        "android.permission.ACCESS_WIFI_STATE",
        "android.permission.CHANGE_WIFI_STATE",
        "android.permission.CAMERA",
        "android.permission.READ_EXTERNAL_STORAGE",
        "android.permission.WRITE_EXTERNAL_STORAGE",
        "android.permission.RECORD_AUDIO",
        "android.permission.MODIFY_AUDIO_SETTINGS",
        "android.permission.ACCESS_NOTIFICATION_POLICY",
        "android.permission.ACCESS_FINE_LOCATION",
        "android.permission.ACCESS_COARSE_LOCATION"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runtime permission requests exist only from API 23; older versions grant them at
        // install.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!hasPermissions()) {
                requestPermissions(PERMISSIONS, 101)
            }
        }

        setContentView(R.layout.layout_main_activity_tpsl)

        initWidget()

        // The result comes back through checkAgentCertiInfoStateSucc or
        // checkAgentCertiInfoStateFail.
        presenter.checkAgentCertiInfoState(Configs.agentInfo.agentCode)
    }

    override fun onDestroy() {
        // Dismiss while the activity's window still exists, then drop the reference so the dialog
        // and its listeners, which capture this activity, are not kept.
        updateDialog?.dismiss()
        updateDialog = null
        super.onDestroy()
    }

    override fun createPresenter(): IMainTabPresenter = MainTabPresenter(this)

    override fun checkAgentCertiInfoStateSucc(model: CheckAgentCertiInfoStateModel) {
        // Status 0 shows no dialog; any other status goes on to the dialog.
        if (model.status == 0) {
            return
        }
        val cInfo = model.certis
        // Only the first certificate's type is used; an empty or null list passes -1, which later
        // sets is_id_card to false.
        showUpdateDialog(if (cInfo.isNullOrEmpty()) -1 else cInfo[0].certiType, model.status, model.message)
    }

    override fun checkAgentCertiInfoStateFail(message: String) {

    }

    private fun showUpdateDialog(certiType: Int, state: Int, msg: String?) {
        // Skipped while finishing or while the dialog is already on screen, so repeated results
        // never stack dialogs.
        if (isFinishing) return

        updateDialog?.apply {
            if (isShowing) return
        }
        // The builder runs only while updateDialog is null, so the message and the certiType and
        // state captured by the listener come from the first call; later calls re-show this same
        // dialog with those values.
        if (updateDialog == null) {
            updateDialog = BaseSelectDialog.Builder()
                .setContext(this)
                .setMessage(msg ?: "你的证件信息有变更")
                .setConfirmText("去处理")
                .showCancel(false)
                .setOnConfirmListener {
                    updateDialog!!.dismiss()
                    // Status 1 opens the ID photo update, 2 and 4 open the personal center, and
                    // any other nonzero status only closes the dialog.
                    if (state == 1) {
                        gotoUpdateIDPhoto(certiType)
                    } else if (state == 2) {
                        gotoPersonalCenter(certiType)
                    } else if (state == 4) {
                        gotoPersonalCenter(certiType)
                    }
                }
                .setOnCancelListener {
                    updateDialog!!.dismiss()
                }
                .build()
        }

        // Back presses and touches outside are disabled, leaving the dialog's own buttons as the
        // way to close it.
        updateDialog?.setCancelable(false)
        updateDialog?.setCanceledOnTouchOutside(false)
        updateDialog?.show()
    }

    private fun gotoUpdateIDPhoto(certiType: Int) {
        val intent = Intent(this, UpdateIDPhotoActivity::class.java)
        // certiType 1 maps to true; any other value, including -1, maps to false.
        intent.putExtra("is_id_card", certiType == 1)
        // Agent code and name are read from the shared Configs.agentInfo at launch time.
        intent.putExtra("agent_code", Configs.agentInfo.agentCode)
        intent.putExtra("agent_name", Configs.agentInfo.name)
        intent.putExtra("id_num", "")
        intent.putExtra("from", 1)
        startActivity(intent)
    }

    private fun gotoPersonalCenter(certiType: Int) {
        val intent = Intent(this, PersonalCenterActivity::class.java)
        intent.putExtra("is_id_card", certiType == 1)
        startActivity(intent)
    }

    private fun initWidget() {
        initToolbar()
        initViewPager()

        findViewById<RelativeLayout>(R.id.rl_trial_tpsl).setOnClickListener {
            startActivity(Intent(this, TrialActivity::class.java))
        }
    }

    private fun initToolbar() {
        findViewById<ImageView>(R.id.iv_back_tpsl).setOnClickListener {
            onBackPressed()
        }

        // The center image is hidden and a text title is shown in its place.
        findViewById<ImageView>(R.id.iv_center_tpsl).visibility = View.GONE

        val tvTitle = findViewById<TextView>(R.id.tv_title_tpsl)
        tvTitle.visibility = View.VISIBLE
        tvTitle.text = "智能双录"

        val ivRight = findViewById<ImageView>(R.id.iv_right_tpsl)
        ivRight.visibility = View.VISIBLE
        ivRight.setImageResource(R.drawable.icon_personal_center_tpsl)
        // This route opens the personal center without the is_id_card extra, unlike the dialog
        // route.
        ivRight.setOnClickListener {
            startActivity(Intent(this, PersonalCenterActivity::class.java))
        }

        // Makes the right icon 40dp square with 10dp right padding, converted to pixels for the
        // current screen density.
        ivRight.layoutParams.height = DisplayUtils.dip2px(applicationContext, 40f)
        ivRight.layoutParams.width = DisplayUtils.dip2px(applicationContext, 40f)
        ivRight.setPadding(0, 0, DisplayUtils.dip2px(applicationContext, 10f), 0)
    }

    private fun initViewPager() {
        // The width is known only after layout, so it is read in a posted runnable; the indicator
        // then starts centered under the first tab.
        findViewById<BoldTextView>(R.id.tv_pending_tpsl).post {
            tabWidth = findViewById<BoldTextView>(R.id.tv_pending_tpsl).width.toFloat()
            findViewById<IndicatorView>(R.id.indicator_tpsl).setOffset(tabWidth / 2)
        }

        adapter = MainTabAdapter(supportFragmentManager)
        val mPager = findViewById<ViewPager>(R.id.vp_tpsl)
        mPager.adapter = adapter

        findViewById<ViewPager>(R.id.vp_tpsl).addOnPageChangeListener(object :
            ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
                when (state) {
                    ViewPager.SCROLL_STATE_SETTLING ->
                        Log.d("base_fragment", "viewpager scroll setting time = ${System.currentTimeMillis()}")
                    ViewPager.SCROLL_STATE_IDLE ->
                        Log.d("base_fragment", "viewpager scroll idle time = ${System.currentTimeMillis()}")
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                Log.d("maintab_activity", "position = $position, offset = $positionOffset")
                // Tab i is centered at (2i+1)·tabWidth/2, and positionOffset slides the indicator
                // toward the next tab; with tabWidth 300, position 1 and offset 0.5 this gives
                // 3·150 + 150 = 600. Every tab is assumed to be as wide as the first.
                val offset = (position * 2 + 1) * (tabWidth / 2) + positionOffset * tabWidth
                findViewById<IndicatorView>(R.id.indicator_tpsl).setOffset( offset)
            }

            override fun onPageSelected(position: Int) {
                currentPosition = position
                // Only the label whose index matches the new page is selected, which also switches
                // its size and weight.
                tabList.forEach {
                    it.isSelected = position == tabList.indexOf(it)
                }
            }

        })

        // This is assigned after the listener is registered, and the listener reads it, so it must
        // be set before any page-change callback runs.
        tabList = arrayListOf(findViewById(R.id.tv_pending_tpsl), findViewById(R.id.tv_inspecting_tpsl), findViewById(R.id.tv_finished_tpsl))
        tabList.forEach {
            it.setOnClickListener { _ ->
                val index = tabList.indexOf(it)
                // Animates from the current tab's center to the tapped tab's center; it has to run
                // before setCurrentItem, whose onPageSelected overwrites currentPosition.
                findViewById<IndicatorView>(R.id.indicator_tpsl).setAnimation(
                    (currentPosition * 2 + 1) * (tabWidth / 2),
                    (index * 2 + 1) * (tabWidth / 2))
                // No smooth scroll: the page jumps, and the indicator animation supplies the
                // visible motion.
                findViewById<ViewPager>(R.id.vp_tpsl).setCurrentItem(index, false)
                tabList.forEach { tab ->
                    tab.isSelected = index == tabList.indexOf(tab)
                }
            }
        }
        // Selection is set by hand for the initial page so that page 0's label starts highlighted.
        tabList[0].isSelected = true

        // A limit equal to the page count keeps all three pages alive while switching tabs.
        findViewById<ViewPager>(R.id.vp_tpsl).offscreenPageLimit = tabList.size
    }


    /**
     * 判断是否有所需权限
     */
    private fun hasPermissions(): Boolean {
        // Returns false at the first denied permission and true only when all are granted.
        for (permission in PERMISSIONS) {
            val state = ContextCompat.checkSelfPermission(this, permission)
            if (state == PackageManager.PERMISSION_DENIED) {
                return false
            }
        }
        return true
    }

    /**
     * 权限申请回调
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Any permission result re-checks the full list, and the activity closes if anything is
        // still denied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (!hasPermissions()) {
            finish()
        }
    }
}
