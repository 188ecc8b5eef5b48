/*
 * Shows a web page in a bridged WebView and answers the handlers the page calls by name. Scan and
 * upload reply later, so their bridge callbacks wait in fields. A scan result arrives as an
 * EventBus event, while an upload goes through the view model's upload-info response, the
 * object-store put in putArchive and the success notice. uploadVideo fills uploadItem,
 * uploadResult and uploadCallback for those steps, and starting another upload first replaces
 * them.
 */
package com.example.webview

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.paging.ExperimentalPagingApi
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.blankj.utilcode.util.ToastUtils
import com.example.common.base.BaseActivity
import com.example.common.bean.LocalVideoData
import com.example.common.bean.LocalVideoItemData
import com.example.common.constants.Constants
import com.example.common.event.QRCodeScanRes
import com.example.common.ktx.registerEvent
import com.example.common.ktx.unregisterEvent
import com.example.common.utils.MMKVUtil
import com.example.home.ui.ScanInputZXingActivity
import com.example.webview.bean.IntoShdrResultBean
import com.example.webview.bean.SystemInfoBean
import com.example.webview.bean.VideoShdrResultBean
import com.example.webview.databinding.ActivityWebviewBinding
import com.example.webview.viewmodel.WebviewViewModel
import com.github.lzyzsd.jsbridge.CallBackFunction
import com.google.gson.Gson
import com.welremex.shdr_sdk.service.model.RecordResult
import com.welremex.shdr_sdk.service.model.UploadInfoRequest
import com.welremex.shdr_sdk.service.model.UploadInfoResponse
import com.welremex.shdr_sdk.service.model.UploadNotifyRequest
import com.welremex.shdr_sdk.upload.putArchive
import com.welremex.shdr_sdk.utils.Configs
import com.welremex.shdr_sdk.utils.DateUtils
import com.welremex.shdr_sdk.utils.MappingUtils
import com.welremex.shdr_sdk.utils.withContextCommonPool
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.Subscribe
import java.io.File

/**
 * The H5 pages (KEY_WEBVIEW_PATH, titled KEY_WEBVIEW_TITLE) with the native handlers they call
 * through the JS bridge.
 */
@OptIn(ExperimentalPagingApi::class)
@Route(path = "/webView/WebviewActivity")
class WebviewActivity : BaseActivity<ActivityWebviewBinding>() {

    private val viewModel: WebviewViewModel by lazy(WebviewViewModelProvider(this, null, ViewModelOwnerProvider(this), null))

    private val gson = Gson()

    /** The page waiting for a scanned code. */
    private var scanCallback: CallBackFunction? = null

    /** The local recording being handed to the upload, its result kept for the upload, and the page waiting for it. */
    private var uploadItem: LocalVideoItemData? = null
    /**
     * putArchive does nothing while this is null, and a successful put writes zipUrl into this
     * same object.
     */
    private var uploadResult: RecordResult? = null
    private var uploadCallback: CallBackFunction? = null

    override fun getLayoutId() = R.layout.activity_webview

    override fun initData(savedInstanceState: Bundle?) {
        // Without a binding nothing is set up, not even the page load.
        val binding = mBinding ?: return
        binding.toolbarWeb.title = intent.getStringExtra("KEY_WEBVIEW_TITLE")
        binding.toolbarWeb.setNavigationOnClickListener { finish() }
        val web = binding.webView
        web.webViewClient = MyWebViewClient(web)
        // Answers at once with five stored strings as JSON, and a key missing from MMKV is sent as
        // an empty string, never null.
        web.registerHandler("getSystemInfo") { _, callback ->
            callback.onCallBack(gson.toJson(SystemInfoBean(
                MMKVUtil.decodeString(Constants.APP_TOKEN) ?: "",
                MMKVUtil.decodeString(Constants.DEVICE_INFOR) ?: "",
                MMKVUtil.decodeString(Constants.OS_TYPE) ?: "",
                MMKVUtil.decodeString(Constants.OS_VERSION) ?: "",
                MMKVUtil.decodeString(Constants.SDK_VERSION) ?: ""
            )))
        }
        web.registerHandler("intoShdr") { data, _ -> intoShdr(gson.fromJson(data, IntoShdrResultBean::class.java)) }
        web.registerHandler("playVideo") { data, _ ->
            val video = gson.fromJson(data, VideoShdrResultBean::class.java)
            VideoPlayActivity.newInstance(this, video.contNo, video.videoUrl)
        }
        // A later scan request replaces the stored callback, so only the newest request receives
        // the next result.
        web.registerHandler("scanQrCode") { _, callback ->
            scanCallback = callback
            startActivity(Intent(this, ScanInputZXingActivity::class.java).putExtra("KEY_IS_UTIL", true))
        }
        web.registerHandler("uploadVideo") { contNo, callback -> uploadVideo(contNo, callback) }
        // navigateToMain suspends, so it runs in lifecycleScope and is cancelled if the activity
        // is destroyed first.
        web.registerHandler("goToMain") { _, _ -> lifecycleScope.launch { navigateToMain() } }

        // Calls the private one-argument putArchive below, not the imported four-argument one.
        viewModel.uploadInfoResponseLiveData.observe(this) { putArchive(it) }
        // Hides the overlay and answers the page with uploadItem's policy number, or null if no
        // item is held.
        viewModel.uploadSuccResponseLiveData.observe(this) {
            binding.rlRecordProgressWeb.visibility = View.GONE
            uploadCallback?.onCallBack(uploadItem?.contNo)
        }
        // On error the page callback is left unanswered, and only the overlay and a toast react.
        viewModel.uploadInfoResponseErrorLiveData.observe(this) {
            binding.rlRecordProgressWeb.visibility = View.GONE
            ToastUtils.showShort(it)
        }
        registerEvent()
        // Loaded last so that every handler and observer exists before the page can call the
        // bridge. A missing path loads an empty URL.
        web.loadUrl(intent.getStringExtra("KEY_WEBVIEW_PATH") ?: "")
    }

    /** 进入双录: the pre-recording notice of the page's policy. */
    private fun intoShdr(result: IntoShdrResultBean) {
        // The same info goes to the notice screen whole, as a Parcelable, and as separate extras,
        // with the gender passed through MappingUtils.mapGender to an Int.
        val item = result.info
        ARouter.getInstance().build("/home/MattersNeedingAttentionActivity")
            .withParcelable("KEY_APPLICANT", item)
            .withString("KEY_SCAN_DATE_TIME", item.policyDateTime)
            .withString("KEY_APPLICANT_NAME", item.applicant.name)
            .withInt("KEY_APPLICANT_GENDER", MappingUtils.mapGender(item.applicant.gender))
            .withString("KEY_RECORD_TYPE", item.recordType)
            .navigation(this)
    }

    @Subscribe
    fun onQRCodeScanRes(res: QRCodeScanRes) {
        scanCallback?.onCallBack(res.qrCodeScanRes)
        // Cleared so that each scan request gets at most one answer.
        scanCallback = null
    }

    /** 上传: the local recording of the policy, kept under localVideoPath by the recording. */
    private fun uploadVideo(contNo: String, callback: CallBackFunction) {
        // Takes the first stored recording whose contNo matches, and no store, no items or no
        // match all give null.
        val item = MMKVUtil.decodeParcelable(Constants.LOCAL_VIDEO_PATH, LocalVideoData::class.java)
            ?.items?.firstOrNull { it.contNo == contNo }
        val result = getSharedPreferences("preview_result", MODE_PRIVATE).getString(contNo, null)
        // When either is missing a toast is shown, the callback is never answered, and the fields
        // keep any earlier upload's values.
        if (item == null || result == null) {
            ToastUtils.showShort("本地没有该保单的双录视频")
            return
        }
        // Set before the task starts, because the later steps read these fields rather than
        // receiving arguments.
        uploadItem = item
        uploadResult = gson.fromJson(result, RecordResult::class.java)
        uploadCallback = callback
        mBinding?.rlRecordProgressWeb?.visibility = View.VISIBLE
        lifecycleScope.launch { withContextCommonPool { uploadVideoTask(item.path) } }
    }

    /** 上传通知: zips the recording's folder, gets the upload credentials and marks it uploading. */
    internal fun uploadNotify() {
        val item = uploadItem ?: return
        val dir = File(item.path)   // the recording's folder, as the record flow saves it
        // The folder's last-modified time, formatted by DateUtils, becomes the request's date, and
        // a missing folder reports 0, the epoch.
        val request = UploadNotifyRequest(Configs.source, item.contNo, "24002",
            DateUtils.timestamp2Date(dir.lastModified()), "3.2.0", Configs.deviceId)
        val uploadInfoRequest = UploadInfoRequest(Configs.uploadBucketName, item.contNo + ".zip", item.contNo, "Android", "3.2.0", "24002")
        // Passes the recording folder and the zip path, and putArchive later reads the zip from
        // that same path.
        viewModel.uploadNotify(request, uploadInfoRequest, item.path, zipFile(item.contNo))
    }

    /**
     * For contNo P1 this is the app's external files folder followed by /P1.zip. uploadNotify and
     * putArchive both call it so that their paths agree.
     */
    private fun zipFile(contNo: String) = getExternalFilesDir("").toString() + "/" + contNo + ".zip"

    /** The archive goes to the object store under the key granted, then the commitment with the recording's result. */
    private fun putArchive(info: UploadInfoResponse) {
        val result = uploadResult ?: return
        // The zip is chosen by info.contNo, so the response must name the policy that was zipped.
        putArchive(this, info, zipFile(info.contNo),
            object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                override fun onSuccess(request: PutObjectRequest, putResult: PutObjectResult) {
                    // Stores the granted object key with a leading slash, so the key x/P1.zip
                    // becomes /x/P1.zip.
                    result.zipUrl = "/${request.objectKey}"
                    viewModel.uploadSuccNotify(result)
                }

                override fun onFailure(request: PutObjectRequest, clientException: ClientException?, serviceException: ServiceException?) {
                    // View and toast work is moved to the main thread because this callback may
                    // arrive on another thread.
                    runOnUiThread {
                        mBinding?.rlRecordProgressWeb?.visibility = View.GONE
                        ToastUtils.showShort(clientException?.message ?: serviceException?.message)
                    }
                }
            })
    }

    override fun onDestroy() {
        unregisterEvent()
        super.onDestroy()
    }
}
