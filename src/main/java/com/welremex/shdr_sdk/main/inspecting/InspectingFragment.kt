/*
 * Shows the inspecting policy list in a pull-to-refresh RecyclerView and asks the presenter to
 * load it when the fragment becomes visible or a refresh is requested. Loads are throttled by
 * lastRequestTime to at most one every 15 seconds. The isRefreshing flag records whether a load
 * came from the pull gesture. That decides whether a loading dialog is shown and whether the
 * refresh animation is ended when loadSucc, loadFail or the throttle returns. Adapter callbacks
 * handle refresh, exit and copying a policy number.
 */
package com.welremex.shdr_sdk.main.inspecting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseMVPFragment
import com.welremex.shdr_sdk.main.inspecting.contract.IInspectingPresenter
import com.welremex.shdr_sdk.main.inspecting.contract.IInspectingView
import com.welremex.shdr_sdk.main.inspecting.contract.InspectingPresenter
import com.welremex.shdr_sdk.main.ui.MainTabActivity
import com.welremex.shdr_sdk.main.ui.pullrefreshrecyclerview.PullRefreshAdapter
import com.welremex.shdr_sdk.main.ui.pullrefreshrecyclerview.PullRefreshItemDecoration
import com.welremex.shdr_sdk.main.ui.pullrefreshrecyclerview.PullRefreshRecyclerview
import com.welremex.shdr_sdk.service.model.PolicyListItem
import com.welremex.shdr_sdk.ui.CustomToast
import com.welremex.shdr_sdk.utils.ClipBoardUtils
import kotlinx.android.synthetic.main.layout_inspecting_fragment_tpsl.*

/**
 * 审核中模块
 */

class InspectingFragment : BaseMVPFragment<IInspectingView, IInspectingPresenter>(),
    IInspectingView {

    // Starts at 0, so the first load always passes the 15-second check.
    private var lastRequestTime = 0L
    // Assigned only in loadSucc and loadFail.
    private lateinit var policyList: ArrayList<PolicyListItem>
    private lateinit var adapter: PullRefreshAdapter
    // True from a pull gesture until its result or the throttle closes the refresh animation.
    private var isRefreshing = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.layout_inspecting_fragment_tpsl, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWidget()
    }

    private fun initWidget() {
        adapter = PullRefreshAdapter(context!!, "inspecting")
        rv_tpsl.adapter = adapter
        rv_tpsl.layoutManager = LinearLayoutManager(context!!)
        rv_tpsl.addItemDecoration(
            PullRefreshItemDecoration(
                context!!, adapter
            )
        )
        adapter.setOnItemClickListener(object : PullRefreshAdapter.OnItemClickListener {
            override fun onItemClick(item: PolicyListItem) {

            }

            // Unlike the pull gesture, this leaves isRefreshing false, so the load shows the
            // loading dialog instead.
            override fun onRefresh() {
                loadPolicyList()
            }

            // The cast assumes the host activity is a MainTabActivity.
            override fun onExit() {
                if (activity != null) {
                    (activity as MainTabActivity).onBackPressed()
                }
            }

            override fun onPolicyNumCopy(policyNum: String) {
                // Guards the context!! calls; the callback chooses a success or failure string for
                // the toast.
                if (isAdded) {
                    ClipBoardUtils.copy(context!!, policyNum) { isSucc ->
                        val result = if (isSucc) {
                            context!!.resources.getString(R.string.policy_copy_success_tpsl)
                        } else {
                            context!!.resources.getString(R.string.policy_copy_fail_tpsl)
                        }
                        showCustomToast(result)
                    }
                }

            }

        })
        rv_tpsl.setOnRefreshListener(object : PullRefreshRecyclerview.OnRefreshListener {
            override fun onRefresh() {
                // Set before loading so showLoading is skipped and refreshComplete is called when
                // the result arrives.
                isRefreshing = true
                loadPolicyList()
            }

        })

    }

    internal fun showCustomToast(toastText: String) {
        CustomToast.Builder().setContext(context!!).setToastText(toastText)
            .build().show()
    }

    override fun createPresenter(): IInspectingPresenter {
        return InspectingPresenter(context!!)
    }

    private fun operationRestrict() {
        // A throttled load gets no result callback, so without this the pull-refresh animation
        // would keep spinning.
        if (isRefreshing) {
            rv_tpsl.refreshComplete()
            isRefreshing = false
        }
    }

    private fun loadPolicyList() {
        // Example: a load at 0 ms and a pull at 10000 ms gives 10000 < 15000, so the pull only
        // closes the animation; a pull at 15000 ms loads. The time is recorded before the result
        // arrives, so failed loads also start the window.
        if (System.currentTimeMillis() - lastRequestTime < 15000) {
            operationRestrict()
            return
        }
        lastRequestTime = System.currentTimeMillis()
        if (!isRefreshing) {
            showLoading("加载中...")
        }
        presenter.loadPolicyList()
    }

    // Each time the fragment becomes visible, a load is attempted, subject to the throttle.
    override fun onVisible() {
        loadPolicyList()
    }

    override fun onInvisible() {

    }

    override fun loadSucc(list: ArrayList<PolicyListItem>) {
        policyList = list
        adapter.setPolicyList(policyList)
        if (isRefreshing) {
            rv_tpsl.refreshComplete()
            isRefreshing = false
        }
    }

    override fun loadFail(exceptionType: Int, errorMessage: String) {
        // Skips all UI work once the fragment is detached.
        if (!isAdded) return
        policyList = arrayListOf()
        // Replaces any shown items with an empty list and passes the failure type and message to
        // the adapter.
        adapter.setPolicyList(policyList, exceptionType, errorMessage)
        if (isRefreshing) {
            rv_tpsl.refreshComplete()
            isRefreshing = false
        }
    }
}
