/*
 * Shows the finished policy list in a pull-to-refresh list and loads it through the presenter when
 * the fragment becomes visible, when the user pulls, or when the adapter asks for a refresh. Every
 * request goes through loadPolicyList, which drops calls made within 15 seconds of the last one.
 * The isRefreshing flag records whether a pull started the load, so the spinner shows instead of
 * the loading dialog. loadSucc and loadFail both give the adapter a list and close any pending
 * spinner.
 */
package com.welremex.shdr_sdk.main.finished

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager

import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseMVPFragment
import com.welremex.shdr_sdk.main.finished.contract.FinishedPresenter
import com.welremex.shdr_sdk.main.finished.contract.IFinishedPresenter
import com.welremex.shdr_sdk.main.finished.contract.IFinishedView
import com.welremex.shdr_sdk.main.ui.MainTabActivity
import com.welremex.shdr_sdk.main.ui.pullrefreshrecyclerview.PullRefreshAdapter
import com.welremex.shdr_sdk.main.ui.pullrefreshrecyclerview.PullRefreshItemDecoration
import com.welremex.shdr_sdk.main.ui.pullrefreshrecyclerview.PullRefreshRecyclerview
import com.welremex.shdr_sdk.service.model.PolicyListItem
import com.welremex.shdr_sdk.ui.CustomToast
import com.welremex.shdr_sdk.utils.ClipBoardUtils
import kotlinx.android.synthetic.main.layout_finished_fragment_tpsl.*

class FinishedFragment : BaseMVPFragment<IFinishedView, IFinishedPresenter>(), IFinishedView {

    private lateinit var adapter: PullRefreshAdapter
    // True only from a pull gesture until its spinner is closed; it decides between spinner and
    // loading dialog.
    private var isRefreshing = false
    // Epoch milliseconds of the last request sent; the starting zero lets the first call through.
    private var lastRequestTime:Long = 0
    private lateinit var policyList: ArrayList<PolicyListItem>


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.layout_finished_fragment_tpsl, container, false)


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWidget()
    }


    private fun initWidget() {

        val context = context!!
        adapter = PullRefreshAdapter(context,"finish")
        rv_tpsl.adapter = adapter
        rv_tpsl.layoutManager = LinearLayoutManager(context)
        rv_tpsl.addItemDecoration(PullRefreshItemDecoration(context, adapter))
        adapter.setOnItemClickListener(object : PullRefreshAdapter.OnItemClickListener {
            override fun onItemClick(item: PolicyListItem) {
            }

            // A refresh from the adapter leaves isRefreshing false, so the loading dialog is shown
            // instead of the spinner.
            override fun onRefresh() {
                loadPolicyList()
            }

            override fun onExit() {
                if(activity == null) return
                (activity as MainTabActivity).onBackPressed()
            }

            override fun onPolicyNumCopy(policyNum: String) {
                if (!isAdded) return
                ClipBoardUtils.copy(context!!,policyNum){
                    showCustomToast(
                        if(it)
                            context!!.resources.getString(R.string.policy_copy_success_tpsl)
                        else
                            context!!.resources.getString(R.string.policy_copy_fail_tpsl)
                    )
                }
            }

        })

        rv_tpsl.setOnRefreshListener(object: PullRefreshRecyclerview.OnRefreshListener{
            override fun onRefresh() {
                // Set before loading so that loadPolicyList skips the dialog and the result
                // callbacks know to close the spinner.
                isRefreshing=true
                loadPolicyList()
            }
        })

    }


    /**
     * 展示迷你toast
     */
    internal fun showCustomToast(toastText: String) {
        CustomToast.Builder()
            .setContext(context!!)
            .setToastText(toastText)
            .build()
            .show()
    }

    override fun createPresenter(): IFinishedPresenter = FinishedPresenter(context!!)

    override fun onVisible() {
        loadPolicyList()
    }

    override fun onInvisible() {
    }


    // Closes the spinner of a throttled pull, because no presenter callback will arrive to close
    // it.
    private fun operationRestrict(){
        if(isRefreshing) {
            rv_tpsl.refreshComplete()
            isRefreshing=false
        }
    }

    /**
     * 拉取已处理保单列表
     */
    private fun loadPolicyList() {

        // Example: a pull 10 s after the last request (10000 < 15000) sends nothing and only stops
        // the spinner, while one at 16 s goes through.
        if (System.currentTimeMillis() - lastRequestTime < 15 * 1000){
            operationRestrict()
            return
        }
        // Stamped before the presenter call, so a request that fails still starts the 15-second
        // window.
        lastRequestTime = System.currentTimeMillis()

        if(!isRefreshing){
            showLoading("加载中...")
        }
        presenter.loadPolicyList()
    }

    override fun loadSucc(list: ArrayList<PolicyListItem>) {
        policyList = list
        adapter.setPolicyList(policyList)

        if(isRefreshing) {
            rv_tpsl.refreshComplete()
            isRefreshing=false
        }
    }

    override fun loadFail(exceptionType: Int,errorMessage:String) {
        if (!isAdded) return
        // An empty list replaces the old data, and the adapter also gets the error type and
        // message to show.
        policyList = ArrayList()
        adapter.setPolicyList(policyList,exceptionType,errorMessage)

        if(isRefreshing) {
            rv_tpsl.refreshComplete()
            isRefreshing=false
        }
    }


}
