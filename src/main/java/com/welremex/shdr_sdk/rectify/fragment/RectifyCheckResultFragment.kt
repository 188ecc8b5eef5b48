/*
 * A page that loads the check result for one contract number through its presenter and lists the
 * returned check points. onAttach takes the callback and contNo from the hosting RectifyActivity.
 * onViewCreated builds the list and then asks the presenter to load. On success the video and
 * thumbnail URLs go back to the activity before the adapter is filled, and on failure only a short
 * toast appears.
 */
package com.welremex.shdr_sdk.rectify.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseMVPFragment
import com.welremex.shdr_sdk.rectify.RectifyActivity
import com.welremex.shdr_sdk.rectify.adapter.RectifyCheckResultAdapter
import com.welremex.shdr_sdk.rectify.adapter.RectifyCheckResultDecoration
import com.welremex.shdr_sdk.rectify.fragment.contract.RectifyCheckResultContract
import com.welremex.shdr_sdk.rectify.fragment.contract.RectifyCheckResultPresenter
import com.welremex.shdr_sdk.service.model.CheckResult

class RectifyCheckResultFragment : BaseMVPFragment<RectifyCheckResultContract.IRectifyCheckResultView,
        RectifyCheckResultContract.IRectifyCheckResultPresenter>(), RectifyCheckResultContract.IRectifyCheckResultView {

    private lateinit var adapter: RectifyCheckResultAdapter
    /**
     * Assigned in onAttach from the host activity, which must implement this interface. It is used
     * by loadCheckResultSucc.
     */
    private lateinit var callback: OnVideoCallback

    private lateinit var contNo: String

    private var checkResult: CheckResult? = null

    interface OnVideoCallback {

        fun onVideoPlay(videoUrl: String?, thumbnailUrl: String?)

    }

    override fun createPresenter(): RectifyCheckResultContract.IRectifyCheckResultPresenter {
        return RectifyCheckResultPresenter(requireContext())
    }

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        (activity as RectifyActivity).run {
            callback = this
            this@RectifyCheckResultFragment.contNo = contNo
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_preview_result_fragment_tpsl, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initWidget()
        // initWidget must run first, because the load result is handed to adapter, a lateinit
        // field that only initWidget assigns.
        presenter.loadCheckResult(contNo)
    }

    private fun initWidget() {
        val context = requireContext()
        adapter = RectifyCheckResultAdapter(context)
        requireView().findViewById<RecyclerView>(R.id.rv_tpsl).adapter = adapter
        requireView().findViewById<RecyclerView>(R.id.rv_tpsl).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.rv_tpsl).addItemDecoration(RectifyCheckResultDecoration(context, adapter))
    }

    override fun loadCheckResultSucc(checkResult: CheckResult) {
        this.checkResult = checkResult
        // The activity receives the URLs before the list is filled, and either URL may be null.
        callback.onVideoPlay(checkResult.videoUrl, checkResult.thumbnailUrl)
        adapter.setCheckResult(checkResult.qcPoint)
    }

    override fun loadCheckResultFail(message: String) {
        // context is null once the fragment is detached, and in that case the message is dropped.
        context?.run { Toast.makeText(this, message, Toast.LENGTH_SHORT).show()}
    }

    override fun onVisible() {
    }

    override fun onInvisible() {
    }

}
