/*
 * Lists the results of previewing the recording inside UploadActivity. Attaching copies the
 * preview list, the other-device, self-read and video-not-found flags, and the replay listener
 * from the activity. Once the view exists, the adapter is built and given an empty list whenever
 * any of the flags is set. Between onCreate and onDestroy the fragment listens on the default
 * EventBus and sends the list to the adapter again when a start_upload message arrives.
 */
package com.welremex.shdr_sdk.upload.fragment

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseFragment
import com.welremex.shdr_sdk.record.model.PreviewResult
import com.welremex.shdr_sdk.upload.UploadActivity
import com.welremex.shdr_sdk.upload.adapter.PreviewResultAdapter
import com.welremex.shdr_sdk.upload.adapter.PreviewResultDecoration

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class PreviewResultFragment : BaseFragment() {

    // 是否异机
    private var isOtherDevice = false

    // 是否自读
    private var isSelfRead = false

    // 假视频丢失
    private var isVideoNotFound = false

    // 预览结果列表
    private lateinit var previewResultList: java.util.ArrayList<PreviewResult>

    // 适配器
    private lateinit var adapter: PreviewResultAdapter

    // 回放回调接口
    interface OnReplayListener {
        fun onReplay(timeStamp: Int)
    }

    /**
     * The activity itself is cast here, so it must implement OnReplayListener; initWidget hands
     * this listener to the adapter.
     */
    private lateinit var onReplayListener: OnReplayListener

    override fun onAttach(activity: Activity) {
        super.onAttach(activity)
        val uploadActivity = activity as UploadActivity
        previewResultList = uploadActivity.previewResultList
        isOtherDevice = uploadActivity.isOtherDevice
        isSelfRead = uploadActivity.isSelfRead
        isVideoNotFound = uploadActivity.isVideoNotFound
        onReplayListener = activity as OnReplayListener
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_preview_result_fragment_tpsl, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initWidget()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The check avoids registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    @Subscribe(sticky = false, threadMode = ThreadMode.MAIN)
    fun receive(receiveMessage: String) {
        // Any message other than start_upload is ignored.
        when (receiveMessage) {
            "start_upload" -> {
                // Unlike the first call in initWidget, this one passes false to the adapter as a
                // second argument.
                adapter.setPreviewResultList(previewResultList, false)
            }
        }
    }

    private fun initWidget() {
        adapter = PreviewResultAdapter(context!!, isOtherDevice, isSelfRead, isVideoNotFound)

        requireView().findViewById<RecyclerView>(R.id.rv_tpsl).run {
            adapter = this@PreviewResultFragment.adapter
            layoutManager = LinearLayoutManager(context!!)
            addItemDecoration(
                PreviewResultDecoration(
                    context,
                    this@PreviewResultFragment.adapter
                )
            )
        }

        // 异机、自读或假视频丢失时填入空列表
        adapter.run {
            // If any one of the three flags is set, previewResultList is replaced with a new empty
            // list before it reaches the adapter.
            if (isVideoNotFound || isOtherDevice || isSelfRead) previewResultList = arrayListOf()

            setPreviewResultList(previewResultList)
            setOnReplayListener(onReplayListener)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Pairs with the registration in onCreate, so the bus keeps no reference to the fragment
        // once it is destroyed.
        EventBus.getDefault().unregister(this)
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
