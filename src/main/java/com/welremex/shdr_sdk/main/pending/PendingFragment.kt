/*
 * Shows a pull-to-refresh list of policy records with three filter tabs that split them by record
 * status, and opens a different screen for each status when an item is tapped. onViewCreated
 * builds the adapter and the tab list, which the tab click handlers and loadSucc both depend on.
 * Each list request goes through loadPolicyList, which blocks repeats within 15 seconds, and then
 * through the presenter. loadSucc stores the list, splits it into the three category lists and
 * refreshes the tab counts. It then shows either the whole list or the merged, sorted lists of the
 * selected tabs, which tab clicks add to or remove from selectedList.
 */
package com.welremex.shdr_sdk.main.pending

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseMVPFragment
import com.welremex.shdr_sdk.detail.PolicyDetailActivity
import com.welremex.shdr_sdk.main.pending.contract.IPendingPresenter
import com.welremex.shdr_sdk.main.pending.contract.IPendingView
import com.welremex.shdr_sdk.main.pending.contract.PendingPresenter
import com.welremex.shdr_sdk.main.ui.MainTabActivity
import com.welremex.shdr_sdk.main.ui.SecondTabView
import com.welremex.shdr_sdk.main.ui.pullrefreshrecyclerview.PullRefreshAdapter
import com.welremex.shdr_sdk.main.ui.pullrefreshrecyclerview.PullRefreshItemDecoration
import com.welremex.shdr_sdk.main.ui.pullrefreshrecyclerview.PullRefreshRecyclerview
import com.welremex.shdr_sdk.rectify.RectifyActivity
import com.welremex.shdr_sdk.service.model.PolicyListItem
import com.welremex.shdr_sdk.ui.CustomToast
import com.welremex.shdr_sdk.upload.UploadActivity
import com.welremex.shdr_sdk.utils.ClipBoardUtils
import com.welremex.shdr_sdk.utils.DateUtils
import com.welremex.shdr_sdk.utils.MappingUtils

class PendingFragment : BaseMVPFragment<IPendingView, IPendingPresenter>(), IPendingView {

    /**
     * Shared between the list view, its item decoration and every place that swaps the shown list.
     */
    private lateinit var adapter: PullRefreshAdapter

    /**
     * The latest full list, replaced on every load result and reset to empty on failure; it is
     * shown when no tab is selected.
     */
    private lateinit var policyList: ArrayList<PolicyListItem>

    /**
     * True from the moment a request is sent until loadSucc or loadFail runs; tab clicks are
     * ignored while it is set.
     */
    private var isLoading: Boolean = false

    /**
     * Set only by the pull gesture, so the result handlers know to end the pull animation and
     * loadPolicyList skips the loading dialog.
     */
    private var isRefreshing: Boolean = false

    /**
     * Starts at 0, so the first request is never throttled.
     */
    private var lastRequestTime: Long = 0

    /**
     * The merged items of every selected tab; the adapter is given this list whenever at least one
     * tab is selected.
     */
    private val selectedList = ArrayList<PolicyListItem>()

    private lateinit var tabList: ArrayList<SecondTabView>

    /**
     * Rebuilt from policyList by initTab on each load result; tab clicks and loadSucc pick one of
     * them by the tab's tag.
     */
    private lateinit var pendingList: ArrayList<PolicyListItem>
    private lateinit var rectifyList: ArrayList<PolicyListItem>
    private lateinit var uploadList: ArrayList<PolicyListItem>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_pending_fragment_tpsl, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Log.d("pending_fragment", "onViewCreated")

        initRv()

        initWidget()
    }

    override fun onVisible() {
        loadPolicyList()
    }

    override fun onInvisible() {
    }

    private fun initWidget() {
        // Listed in pending, rectify, upload order, which is also the order loadSucc merges
        // selected tabs in.
        tabList = arrayListOf(
            requireView().findViewById(R.id.tab_pending_tpsl),
            requireView().findViewById(R.id.tab_rectification_tpsl),
            requireView().findViewById(R.id.tab_upload_tpsl)
        )

        // The tags equal the record status codes that initTab filters on. The upload tab's "K" is
        // never matched directly: it falls to the else branch, which picks uploadList, holding
        // both "K" and "J" items.
        requireView().findViewById<SecondTabView>(R.id.tab_pending_tpsl).tag = "W"
        requireView().findViewById<SecondTabView>(R.id.tab_rectification_tpsl).tag = "L"
        requireView().findViewById<SecondTabView>(R.id.tab_upload_tpsl).tag = "K"

        // All tabs start unselected, so the first result shows the whole list.
        for (tab in tabList) {
            tab.isSelected = false
        }

        for (tab in tabList) {
            tab.setOnClickListener {
                if (isLoading) return@setOnClickListener
                tab.isSelected = !tab.isSelected
                if (!tab.isSelected) {
                    // Deselecting the last selected tab returns to the full, unsorted list rather
                    // than an empty one.
                    if (isAllUnselected()) {
                        selectedList.clear()
                        adapter.setPolicyList(policyList)
                    } else {
                        val target = when (tab.tag) {
                            "W" -> pendingList
                            "L" -> rectifyList
                            else -> uploadList
                        }

                        // Removes by equality; the items left are already in sorted order, so no
                        // re-sort is needed here.
                        selectedList.removeAll(target)
                        Log.d("pending_fragment", "size = ${selectedList.size}")
                        adapter.setPolicyList(selectedList)
                    }
                } else {

                    val target = when (tab.tag) {
                        "W" -> pendingList
                        "L" -> rectifyList
                        else -> uploadList
                    }

                    // New items are appended, so the merged list must be sorted again before it is
                    // shown.
                    selectedList.addAll(target)
                    Log.d("pending_fragment", "size = ${selectedList.size}")
                    sortPolicyList()
                    adapter.setPolicyList(selectedList)
                }
            }
        }
    }

    private fun initTab() {
        // The upload category groups two statuses, "K" and "J"; any other status appears only in
        // the full list.
        pendingList = ArrayList(policyList.filter { it.recordStatus == "W" })
        rectifyList = ArrayList(policyList.filter { it.recordStatus == "L" })
        uploadList = ArrayList(policyList.filter { it.recordStatus == "K" || it.recordStatus == "J" })

        requireView().findViewById<SecondTabView>(R.id.tab_pending_tpsl).apply {
            setText("待录${getFormattedNum(pendingList.size)}件")
            // A tab with no items is made unclickable unless it is already selected, so an empty
            // category cannot be selected by a click but can still be deselected.
            isClickable = pendingList.isNotEmpty() || isSelected
        }

        requireView().findViewById<SecondTabView>(R.id.tab_rectification_tpsl).apply {
            setText("整改${getFormattedNum(rectifyList.size)}件")
            isClickable = rectifyList.isNotEmpty() || isSelected
        }

        requireView().findViewById<SecondTabView>(R.id.tab_upload_tpsl).apply {
            setText("上传${getFormattedNum(uploadList.size)}件")
            isClickable = uploadList.isNotEmpty() || isSelected
        }
    }

    /**
     * True when no tab is selected, meaning the full policyList should be shown.
     */
    private fun isAllUnselected(): Boolean {
        for (tab in tabList) {
            if (tab.isSelected) return false
        }

        return true
    }

    private fun initRv() {
        adapter = PullRefreshAdapter(requireContext(), "pending")
        requireView().findViewById<PullRefreshRecyclerview>(R.id.rv_tpsl).adapter = adapter
        adapter.setOnItemClickListener(object : PullRefreshAdapter.OnItemClickListener {
            override fun onItemClick(item: PolicyListItem) {
                Log.d("pending_fragment", "item${policyList.indexOf(item)} is clicked")
                navigate(item)
            }

            // This refresh path does not set isRefreshing, so loadPolicyList shows the loading
            // dialog.
            override fun onRefresh() {
                loadPolicyList()
            }

            override fun onExit() {
                // Assumes the host is a MainTabActivity; any other host would fail the cast.
                if (activity != null)
                    (activity as MainTabActivity).onBackPressed()
            }

            override fun onPolicyNumCopy(policyNum: String) {
                // The copy is skipped when the fragment is detached, because showing the toast
                // needs requireContext.
                if (isAdded)
                    ClipBoardUtils.copy(requireContext(), policyNum) { success ->
                        val toastTxt = if (success) {
                            requireContext().resources.getString(R.string.policy_copy_success_tpsl)
                        } else {
                            requireContext().resources.getString(R.string.policy_copy_fail_tpsl)
                        }
                        showCustomToast(toastTxt)
                    }
            }

        })

        requireView().findViewById<PullRefreshRecyclerview>(R.id.rv_tpsl).apply {
            layoutManager = LinearLayoutManager(requireContext())
            addItemDecoration(PullRefreshItemDecoration(requireContext(), this@PendingFragment.adapter))
            setOnRefreshListener(object : PullRefreshRecyclerview.OnRefreshListener {
                override fun onRefresh() {
                    // Set before loading so that no loading dialog is shown and the pull animation
                    // is ended when the result or throttle arrives.
                    isRefreshing = true
                    loadPolicyList()
                }
            })
        }
    }

    fun showCustomToast(toastText: String) {
        CustomToast.Builder().setContext(requireContext()).setToastText(toastText).build().show()
    }

    private fun navigate(item: PolicyListItem) {
        when (item.recordStatus) {
            "W" -> {
                // Resets the per-item isSelected flag on every loaded record before the detail
                // screen opens.
                for (policy in policyList) {
                    policy.isSelected = false
                }

                startActivity(Intent(context, PolicyDetailActivity::class.java).apply {
                    putExtra("applicant", item)
                    putExtra("scan_date_time", item.policyDateTime)
                    putExtra("applicant_name", item.applicant.name)
                    putExtra("applicant_gender", MappingUtils.mapGender(item.applicant.gender))
                    putExtra("record_type", item.recordType)
                    // Other pending, non-customer-service records of the same applicant name, with
                    // the tapped item itself removed; for example, with three matching records,
                    // two are passed.
                    val applicantList = ArrayList(pendingList.filter { it.applicant.name == item.applicant.name && !it.isCustomerService() })
                    applicantList.remove(item)
                    putParcelableArrayListExtra(
                        "applicant_list",
                        applicantList
                    )
                })
            }

            "L" -> {
                startActivity(Intent(context, RectifyActivity::class.java).apply {
                    putExtra("policy_num_list", item.busiNums)
                    putExtra("contNo", item.contNo)
                    putExtra("scan_date_time", item.policyDateTime)
                    putExtra("applicant_name", item.applicant.name)
                    putExtra("applicant_gender", MappingUtils.mapGender(item.applicant.gender))
                    putExtra("record_type", item.recordType)
                })
            }

            "K", "J" -> {
                startActivity(Intent(context, UploadActivity::class.java).apply {
                    putExtra("policy_num_list", item.busiNums)
                    putExtra("contNo", item.contNo)
                    putExtra("record_time", item.recordDateTime)
                    putExtra("scan_date_time", item.policyDateTime)
                    putExtra("status", item.recordStatus)
                    putExtra("device_id", item.deviceId)
                    putExtra("from", "pending")
                    putExtra("applicant_name", item.applicant.name)
                    putExtra("applicant_gender", MappingUtils.mapGender(item.applicant.gender))
                    putExtra("record_type", item.recordType)
                    putExtra("face_from", "pending")
                })
            }
        }
    }

    override fun createPresenter(): IPendingPresenter {
        return PendingPresenter(requireContext())
    }

    /**
     * Caps the label at three characters: 98 gives "98", while 99 and above give "99+".
     */
    private fun getFormattedNum(num: Int): String {
        return if (num >= 99) "99+" else num.toString()
    }

    private fun loadPolicyList() {
        // Requests within 15000 ms of the last one are dropped; for example, a request 10000 ms
        // after the previous one is refused. Only the pull animation is ended, and lastRequestTime
        // is not moved.
        if (System.currentTimeMillis() - lastRequestTime < 15000) {
            operationRestrict()
            return
        }

        lastRequestTime = System.currentTimeMillis()
        // A pull refresh already shows its own indicator, so the dialog is shown only for other
        // triggers.
        if (!isRefreshing)
            showLoading("加载中...")
        isLoading = true
        presenter.loadPolicyList()
    }

    private fun operationRestrict() {
        // Ends a pull refresh that was refused, so the indicator does not spin forever.
        if (isRefreshing) {
            requireView().findViewById<PullRefreshRecyclerview>(R.id.rv_tpsl).refreshComplete()
            isRefreshing = false
        }
    }

    private fun sortPolicyList() {
        if (selectedList.size > 1) {
            // Newest first, by a date chosen by status: pending items use posDateTime for customer
            // service and policyDateTime otherwise, "J" and "K" items use recordDateTime, and all
            // others use checkDateTime.
            selectedList.sortByDescending { item ->
                when (item.recordStatus) {
                    "W" -> if (item.isCustomerService()) {
                        DateUtils.date2Timestamp(item.posDateTime)
                    } else {
                        DateUtils.date2Timestamp(item.policyDateTime)
                    }

                    "J", "K" -> {
                        DateUtils.date2Timestamp(item.recordDateTime)
                    }

                    else -> {
                        DateUtils.date2Timestamp(item.checkDateTime)
                    }
                }
            }
        }
    }

    /* override & interface */
    override fun loadSucc(list: ArrayList<PolicyListItem>) {
        policyList = list
        isLoading = false
        // Recounts the tabs before choosing what to show, so that a tab whose category is now
        // empty turns unclickable unless it is still selected.
        initTab()
        if (isAllUnselected()) {
            adapter.setPolicyList(policyList)
        } else {
            // Tab selection survives a reload: selectedList is rebuilt from the fresh category
            // lists of every tab that is still selected, then sorted.
            selectedList.clear()
            for (tab in tabList) {
                if (tab.isSelected) {
                    val target = when (tab.tag) {
                        "W" -> pendingList
                        "L" -> rectifyList
                        else -> uploadList
                    }

                    selectedList.addAll(target)
                }
            }
            sortPolicyList()
            adapter.setPolicyList(selectedList)
        }

        // Ends the pull animation only after the new data has been handed to the adapter.
        if (isRefreshing) {
            requireView().findViewById<PullRefreshRecyclerview>(R.id.rv_tpsl).refreshComplete()
            isRefreshing = false
        }
    }

    override fun loadFail(exceptionType: Int, errorMessage: String) {
        // A result arriving after the fragment is detached is dropped, because the handler needs
        // requireView.
        if (!isAdded) return
        // An empty list sets every tab count to 0 and makes all unselected tabs unclickable.
        policyList = ArrayList()
        // The adapter receives the error type and message together with the empty list.
        adapter.setPolicyList(policyList, exceptionType, errorMessage)
        isLoading = false
        initTab()

        if (isRefreshing) {
            requireView().findViewById<PullRefreshRecyclerview>(R.id.rv_tpsl).refreshComplete()
            isRefreshing = false
        }
    }

}
