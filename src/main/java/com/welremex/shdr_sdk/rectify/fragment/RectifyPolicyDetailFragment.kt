/*
 * A page that loads policy details for the policy number list and record type taken from the host
 * RectifyActivity, shown with PolicyDetailAdapter. onViewCreated sets up the list, then asks the
 * presenter to load with config codes built from four fixed keys. On success it sets the header
 * from the first item's applicant and fills each item's map with its insured persons as keys. It
 * then hands the list to the adapter and forwards the list and config response to the activity.
 * Failures are only forwarded.
 */
package com.welremex.shdr_sdk.rectify.fragment

import android.app.Activity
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
import com.welremex.shdr_sdk.rectify.RectifyActivity
import com.welremex.shdr_sdk.rectify.fragment.contract.RectifyPolicyDetailContract
import com.welremex.shdr_sdk.rectify.fragment.contract.RectifyPolicyDetailPresenter
import com.welremex.shdr_sdk.service.model.ConfigResponse
import com.welremex.shdr_sdk.service.model.Insured
import com.welremex.shdr_sdk.service.model.PolicyDetailItem
import com.welremex.shdr_sdk.utils.ConfigUtils

class RectifyPolicyDetailFragment : BaseMVPFragment<RectifyPolicyDetailContract.IRectifyPolicyDetailView,
        RectifyPolicyDetailContract.IRectifyPolicyDetailPresenter>(), RectifyPolicyDetailContract.IRectifyPolicyDetailView {

    /**
     * Stays null until onAttach, and both load callbacks skip it through ?. while it is null.
     */
    private var callback: OnPolicyDetailCallback? = null
    private lateinit var adapter: PolicyDetailAdapter

    private lateinit var policyList: String
    private lateinit var recordType: String

    interface OnPolicyDetailCallback {

        fun onPolicyDetailSucc(list: ArrayList<PolicyDetailItem>, response: ConfigResponse)

        fun onPolicyDetailFail(message: String)

    }

    override fun createPresenter(): RectifyPolicyDetailContract.IRectifyPolicyDetailPresenter {
        return RectifyPolicyDetailPresenter()
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        (activity as RectifyActivity).run {
            // policyList receives the activity's policyNumList. recordType needs the qualified
            // receiver because inside run the bare name refers to the activity's property.
            policyList = policyNumList
            this@RectifyPolicyDetailFragment.recordType = recordType
            callback = this
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_policy_detail_fragment_tpsl, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWidget()
        loadPolicyDetail()
    }

    private fun initWidget() {
        val context = requireContext()
        this.adapter = PolicyDetailAdapter(context, false)
        requireView().findViewById<RecyclerView>(R.id.rv_tpsl).apply {
            adapter = this@RectifyPolicyDetailFragment.adapter
            layoutManager = LinearLayoutManager(this.context)
            // Inside apply, adapter is the RecyclerView's own property, set just above, so it is
            // cast back to PolicyDetailAdapter for the decoration.
            addItemDecoration(PolicyDetailItemDecoration(adapter as PolicyDetailAdapter, requireContext()))
        }
    }

    private fun loadPolicyDetail() = presenter.loadPolicyDetail(policyList, recordType, ConfigUtils.generateConfigCodes("RTC", "DOCSHOW", "WATERMARK", "FORCEREAD"))

    override fun loadSucc(list: ArrayList<PolicyDetailItem>, response: ConfigResponse) {
        adapter.run {
            // list[0] needs a non-empty list, and an empty list throws IndexOutOfBoundsException
            // here.
            val headerItem = PolicyDetailAdapter.HeaderItem(list[0].content.applicant)
            this.setHeaderItem(headerItem, true)
            // One set is reused across items and cleared at the start of each, so it only ever
            // holds the current item's insured persons. As a HashSet, it keeps an insured shared
            // by several products once, going by its equals.
            HashSet<Insured>().apply {
                list.forEach {
                    this.clear()
                    // For customer-service items only products flagged isNewRisk_2 add their
                    // insured, and otherwise every product does. With product A flagged and B not,
                    // isCustomerService() true yields only A's insured, and false yields both.
                    if (it.isCustomerService()) {
                        it.content.products.filter { product -> product.isNewRisk_2 }.forEach { product ->
                            this.add(product.insured)
                        }
                    } else {
                        it.content.products.forEach { product ->
                            this.add(product.insured)
                        }
                    }
                    // Each item gets a fresh map whose keys are its distinct insured persons, all
                    // mapped to null.
                    it.map = hashMapOf()
                    this.forEach { insured ->
                        it.map!![insured] = null
                    }
                }
            }
            this.setPolicyList(list)
        }
        // The activity is notified only after the adapter holds the processed list.
        callback?.onPolicyDetailSucc(list, response)
    }

    override fun loadFail(message: String) {
        callback?.onPolicyDetailFail(message)
    }

    override fun onVisible() {
    }

    override fun onInvisible() {
    }

}
