/*
 * Shows the policy details for an upload as a list and reports the outcome to the hosting
 * UploadActivity, which must also implement OnPolicyDetailListener or the casts in onAttach throw.
 * Attaching copies the policy numbers and record type from the activity. Once the view exists, the
 * adapter is built and the presenter is asked to load. loadSucc then prepares each policy's
 * insured map, fills the adapter and forwards the list and config; loadFail forwards the message.
 */
package com.welremex.shdr_sdk.upload.fragment

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseMVPFragment
import com.welremex.shdr_sdk.detail.adapter.PolicyDetailAdapter
import com.welremex.shdr_sdk.detail.adapter.PolicyDetailItemDecoration
import com.welremex.shdr_sdk.service.model.ConfigResponse
import com.welremex.shdr_sdk.service.model.Insured
import com.welremex.shdr_sdk.service.model.PolicyDetailItem
import com.welremex.shdr_sdk.upload.UploadActivity
import com.welremex.shdr_sdk.upload.fragment.contract.IUploadPolicyDetailPresenter
import com.welremex.shdr_sdk.upload.fragment.contract.IUploadPolicyDetailView
import com.welremex.shdr_sdk.upload.fragment.contract.UploadPolicyDetailPresenter
import com.welremex.shdr_sdk.utils.ConfigUtils

class PolicyDetailFragment :
    BaseMVPFragment<IUploadPolicyDetailView, IUploadPolicyDetailPresenter>(),
    IUploadPolicyDetailView {
    // 保单集
    private lateinit var policyNumList: String

    // 策略
    private lateinit var recordType: String

    // 适配器
    private lateinit var adapter: PolicyDetailAdapter

    // 保单详情展示回调接口
    interface OnPolicyDetailListener {
        /**
         * 加载完成
         */
        fun onPolicyDetailSucc(
            policyDetailList: ArrayList<PolicyDetailItem>,
            configResponse: ConfigResponse
        )

        /**
         * 加载失败
         */
        fun onPolicyDetailFail(message: String)
    }

    /**
     * Points at the hosting activity after onAttach and is null before that, so the safe calls
     * drop any result that arrives earlier.
     */
    private var listener: OnPolicyDetailListener? = null

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val uploadActivity = activity as UploadActivity
        policyNumList = uploadActivity.policyNumList
        recordType = uploadActivity.recordType
        listener = uploadActivity as OnPolicyDetailListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_policy_detail_fragment_tpsl, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initWidget()
        // initWidget must run first, because loadSucc writes to adapter and only initWidget sets
        // it.
        loadPolicyDetail()
    }

    private fun initWidget() {
        adapter = PolicyDetailAdapter(context!!, false)

        requireView().findViewById<RecyclerView>(R.id.rv_tpsl).run {
            // The qualified reference picks the fragment's adapter field; a bare adapter inside
            // run would be the RecyclerView's own property.
            adapter = this@PolicyDetailFragment.adapter
            layoutManager = LinearLayoutManager(context!!)
            addItemDecoration(
                PolicyDetailItemDecoration(
                    this@PolicyDetailFragment.adapter,
                    this@PolicyDetailFragment.context!!
                )
            )
        }
    }

    private fun loadPolicyDetail() {
        // The four names go through ConfigUtils.generateConfigCodes to form the config part of the
        // request.
        presenter.loadPolicyDetail(
            policyNumList,
            recordType,
            ConfigUtils.generateConfigCodes(
                "RTC",
                "DOCSHOW",
                "WATERMARK",
                "FORCEREAD"
            )
        )
    }

    override fun createPresenter(): IUploadPolicyDetailPresenter {
        return UploadPolicyDetailPresenter()
    }

    override fun loadSucc(
        policyDetailList: ArrayList<PolicyDetailItem>,
        configResponse: ConfigResponse
    ) {
        // 设置头部投保信息
        val headerItem = PolicyDetailAdapter.HeaderItem(policyDetailList[0].content.applicant)
        adapter.setHeaderItem(headerItem, true)

        // 保全件只取isNewRisk_2的险种的被保险人,其余取全部险种的被保险人
        val insuredSet = HashSet<Insured>()
        // The set is cleared on each pass, so each policy's map holds only its own insured
        // persons, with duplicates merged. Example: products A (isNewRisk_2, insured X) and B (not
        // isNewRisk_2, insured Y) give {X} for a customer-service policy and {X, Y} for any other
        // policy.
        for (policyDetailItem in policyDetailList) {
            insuredSet.clear()

            if (policyDetailItem.isCustomerService()) {
                val newRiskProducts = policyDetailItem.content.products.filter { it.isNewRisk_2 }
                for (product in newRiskProducts) {
                    insuredSet.add(product.insured)
                }
            } else {
                for (product in policyDetailItem.content.products) {
                    insuredSet.add(product.insured)
                }
            }

            // A new map replaces any earlier one, and every insured starts mapped to null.
            policyDetailItem.map = HashMap<Insured, Uri?>()
            for (insured in insuredSet) {
                policyDetailItem.map!![insured] = null
            }
        }

        adapter.setPolicyList(policyDetailList)
        // The activity receives the same list instance that was passed to the adapter, with its
        // maps filled in.
        listener?.onPolicyDetailSucc(policyDetailList, configResponse)
    }

    override fun loadFail(message: String?) {
        // A null message becomes an empty string because the listener takes a non-null String.
        listener?.onPolicyDetailFail(message ?: "")
    }

    /**
     * Fragment由隐藏切换至显示
     */
    override fun onVisible() {

    }

    /**
     * Fragment由显示切换至隐藏
     */
    override fun onInvisible() {

    }
}
