/*
 * Shows a list of trial-recording policies and lets the user open one or copy its number. onCreate
 * sets the layout, wires the toolbar, list and description text, then asks the presenter to load.
 * The ITrialView callbacks loadTrialPolicySucc and loadTrialPolicyFail receive the outcome. On
 * success the list is stored in policyList and the same instance is given to the adapter. The
 * adapter's click callbacks come back here, where policyList is read to build the extras for the
 * next screen.
 */
package com.welremex.shdr_sdk.trial

import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alibaba.android.arouter.launcher.ARouter
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseMVPActivity
import com.welremex.shdr_sdk.service.model.PolicyListItem
import com.welremex.shdr_sdk.trial.adapter.TrialAdapter
import com.welremex.shdr_sdk.trial.adapter.TrialItemDecoration
import com.welremex.shdr_sdk.trial.contract.ITrialPresenter
import com.welremex.shdr_sdk.trial.contract.ITrialView
import com.welremex.shdr_sdk.trial.contract.TrialPresenter
import com.welremex.shdr_sdk.ui.CustomToast
import com.welremex.shdr_sdk.utils.ClipBoardUtils
import com.welremex.shdr_sdk.utils.MappingUtils

class TrialActivity : BaseMVPActivity<ITrialView, ITrialPresenter>(),ITrialView {

    /**
     * Assigned only in loadTrialPolicySucc. The item click handler reads it safely because rows
     * exist only after that same call has given the list to the adapter.
     */
    private lateinit var policyList : ArrayList<PolicyListItem>
    private lateinit var adapter: TrialAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.layout_trial_activity_tpsl)
        // Must run before the load request, since loadTrialPolicySucc uses the lateinit adapter
        // created in initRv.
        initWidget()
        presenter.loadTrialPolicy()
    }

    override fun createPresenter(): ITrialPresenter {
        // Gives the presenter this activity as its view.
        return TrialPresenter(this)
    }

    private fun initWidget(){
        initToolbar()
        initRv()
        // Html.fromHtml renders the font tag, so the final phrase shows in the given color instead
        // of as literal markup.
        var descriptionHtml = "请选择您要试录的投保单，试录投保单<font color='#FF4100'>不投递质检</font>"
        var info = Html.fromHtml(descriptionHtml)
        findViewById<TextView>(R.id.tv_content_tpsl).text = info
    }

    private fun initToolbar(){
        findViewById<ImageView>(R.id.iv_back_tpsl).setOnClickListener {
            onBackPressed()
        }
        findViewById<ImageView>(R.id.iv_center_tpsl).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_right_tpsl).visibility = View.GONE
        findViewById<TextView>(R.id.tv_title_tpsl).visibility = View.VISIBLE
        findViewById<TextView>(R.id.tv_title_tpsl).text = "新手试录"
    }

    private fun initRv(){
        adapter = TrialAdapter(this)
        findViewById<RecyclerView>(R.id.rv_tpsl).adapter = adapter
        findViewById<RecyclerView>(R.id.rv_tpsl).setLayoutManager(LinearLayoutManager(this))
        findViewById<RecyclerView>(R.id.rv_tpsl).addItemDecoration(TrialItemDecoration(this))
        adapter.setOnItemClickListener(object : TrialAdapter.OnItemClickListener{
            override fun onItemClick(item: PolicyListItem) {
                // Navigates by route path. The extras carry the chosen policy and its details,
                // plus a list of the other non-customer-service policies whose applicant name
                // matches.
                ARouter.getInstance().build("/home/MattersNeedingAttentionActivity")
                    .withParcelable("KEY_APPLICANT", item)
                    .withString("KEY_SCAN_DATE_TIME", item.policyDateTime)
                    .withString("KEY_APPLICANT_NAME", item.applicant.name)
                    .withInt("KEY_APPLICANT_GENDER", MappingUtils.mapGender(item.applicant.gender))
                    .withString("KEY_RECORD_TYPE", item.recordType)
                    .withParcelableArrayList(
                        "KEY_APPLICANT_LIST", ArrayList(policyList.filter { it.applicant.name == item.applicant.name && !it.isCustomerService() })
                            .apply {
                                // Removes the clicked item from the filtered copy; policyList
                                // itself is untouched. Example: with three policies for this
                                // applicant, one of them customer-service, the list passed on
                                // holds only the other non-customer-service one.
                                remove(item)
                            })
                    .withString("KEY_FROM", "trial")
                    .navigation()
            }

            override fun onPolicyNumCopy(policyNum: String) {
                // Skips the copy and the toast once the activity is finishing.
                if(!isFinishing){
                    ClipBoardUtils.copy(this@TrialActivity,policyNum){isSuccess ->
                        var toastText = if (isSuccess) {
                            resources.getString(R.string.policy_copy_success_tpsl)
                        } else {
                            resources.getString(R.string.policy_copy_fail_tpsl)
                        }
                        showCustomToast(toastText)
                    }
                }
            }

        })
    }

    /**
     * Builds a new custom toast on every call; here it reports the result of a copy.
     */
    internal fun showCustomToast(toastText:String){
        CustomToast.Builder()
            .setContext(this)
            .setToastText(toastText)
            .build()
            .show()
    }

    /**
     * 加载新手试录保单列表请求成功
     * @param list ArrayList<PolicyListItem>
     */
    override fun loadTrialPolicySucc(list: ArrayList<PolicyListItem>) {
        // Keeps the very list the adapter shows, so the click handler filters exactly the rows on
        // screen.
        policyList = list
        // Clears every item's selection flag before display.
        for (item in list) {
            item.isSelected = false
        }
        adapter.setPolicyList(list)
        // An empty list still gives one empty-state row in the adapter; the hint layout is hidden
        // as well.
        if(list.isEmpty()){
            findViewById<LinearLayout>(R.id.ll_hint_tpsl).visibility = View.GONE
        }
    }

    /**
     * 加载新手试录保单列表请求失败
     * @param message String
     */
    override fun loadTrialPolicyFail(message: String) {
        // On failure only the message is shown. The list stays as it was, and policyList stays
        // unassigned if no load has succeeded yet.
        showMessage(message)
    }
}
