/*
 * Runs a QR-code scanning screen that reads a code either from the live camera, through a ZXing
 * capture fragment, or from an image picked in the gallery. The KEY_IS_UTIL intent extra picks
 * where the text goes. In that mode it is posted as QRCodeScanRes on the default EventBus and the
 * screen closes. Otherwise the code and the agent code stored in MMKV under "agentInfo" go to
 * HomeViewModel.recordByQrCode. The observer set up in initObserve then handles the reply from
 * recordByQrCodeLiveData. Both scan paths check, in this order, for empty content, missing agent
 * info and an empty agent code.
 */
package com.example.home.ui

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.paging.ExperimentalPagingApi
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.elvishew.xlog.XLog
import com.example.common.base.BaseActivity
import com.example.common.event.QRCodeScanRes
import com.example.common.network.RetrofitManager
import com.example.common.utils.GlideEngine
import com.example.common.utils.MMKVUtil
import com.example.common.utils.QRCodeUtils
import com.example.home.R
import com.example.home.databinding.ActivityScanInputZxingBinding
import com.example.home.viewmodel.HomeViewModel
import com.google.android.material.button.MaterialButton
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.permissionx.guolindev.PermissionX
import com.welremex.shdr_sdk.service.model.AgentInfo
import com.welremex.shdr_sdk.utils.Configs
import com.welremex.shdr_sdk.utils.withContextCommonPool
import com.uuzuche.lib_zxing.activity.CaptureFragment
import com.uuzuche.lib_zxing.activity.CodeUtils
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.koin.androidx.viewmodel.ext.android.viewModel

@ExperimentalPagingApi
class ScanInputZXingActivity: BaseActivity<ActivityScanInputZxingBinding>() {
    companion object{
        const val TAG="ScanInputZXingActivity"
    }
    /**
     * Koin-provided view model; initObserve listens to its recordByQrCodeLiveData, and both scan
     * paths call its recordByQrCode.
     */
    val mViewMode: HomeViewModel by viewModel()
    /**
     * Read lazily from the launching intent and false when the extra is absent; it picks EventBus
     * delivery over the server request and web view in all three places that handle a result.
     */
    val isUtil by lazy {
        intent.getBooleanExtra("KEY_IS_UTIL", false)
    }

    /**
     * Looked up by id the first time it is used, which is in initlistener, after the layout is in
     * place.
     */
    private val btnCancel: MaterialButton by lazy {
        findViewById(R.id.btnCancel)
    }
    /**
     * Wires the toolbar, the cancel button and the LiveData observer before it attaches the camera
     * fragment, so a scan result always finds the observer already registered.
     */
    override fun initData(savedInstanceState: Bundle?) {
        mBinding?.toolbarScan?.let { toolbarScan ->
            toolbarScan.setNavigationOnClickListener(View.OnClickListener {
                finish()
            })
            toolbarScan.setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    // The gallery is opened only after both storage permissions are granted; if
                    // any is denied, a toast lists the denied ones.
                    R.id.photo -> PermissionX.init(this).permissions(
                        READ_EXTERNAL_STORAGE,
                        WRITE_EXTERNAL_STORAGE
                    )
                        .onExplainRequestReason { scope, deniedList ->
                            scope.showRequestReasonDialog(
                                deniedList,
                                "PermissionX需要您同意存储权限才能正常使用",
                                "确定",
                                "取消"
                            )
                        }
                        .onForwardToSettings { scope, deniedList ->
                            scope.showForwardToSettingsDialog(
                                deniedList,
                                "您需要去应用程序设置当中手动开启权限",
                                "我已明白"
                            )
                        }
                        .request { allGranted, grantedList, deniedList ->
                            if (allGranted) {
                                openImage()
                            } else {
                                ToastUtils.showShort("您拒绝了如下权限：$deniedList")
                            }
                        }
                }
                // The listener returns the superclass result for every item, because the value of
                // the when expression is not used.
                super.onOptionsItemSelected(item)
            }
        }
        initlistener()
        initObserve()
        var analyzeCallback = object : CodeUtils.AnalyzeCallback {
            override fun onAnalyzeSuccess(mBitmap: Bitmap?, result: String?) {
                // In util mode the raw text is forwarded unchecked, with null turned into an empty
                // string, and no server call is made.
                if (isUtil){
                    EventBus.getDefault().post(QRCodeScanRes(result ?: ""))
                    finish()
                }else{
                    XLog.e("onScanResultCallback","" + result)
                    Configs.agentInfo.agentCode
                    Configs.accessToken
                    // The agent info is decoded again from MMKV on every scan, so a value stored
                    // while this screen is open is still picked up.
                    val agentInfo=MMKVUtil.decodeParcelable("agentInfo", AgentInfo::class.java)
                    // Checks run in order and stop at the first failure, so a null scan result
                    // shows the empty-code toast even when the agent info is missing too.
                    if (result.isNullOrEmpty()) {
                        ToastUtils.showShort("二维码信息为空")
                    } else if (agentInfo == null) {
                        ToastUtils.showShort("代理人信息为空")
                    } else if (agentInfo.agentCode.isEmpty()) {
                        ToastUtils.showShort("代理人编号为空")
                    }else{
                        mViewMode.recordByQrCode(result, agentInfo.agentCode?:"")
                    }
                }
            }

            // A failed decode shows the same toast as an empty result.
            override fun onAnalyzeFailed() {
                ToastUtils.showShort("二维码信息为空")
            }
        }
        // Capture fragment with the custom camera layout
        val captureFragment = CaptureFragment()
        // Gives the capture fragment the custom camera layout before its callback is set and
        // before it is attached.
        CodeUtils.setFragmentArgs(captureFragment, R.layout.my_camera)
        captureFragment.setAnalyzeCallback(analyzeCallback)
        // Replaces anything already in the container, so only one capture fragment is attached at
        // a time.
        supportFragmentManager.beginTransaction().replace(R.id.fl_my_container, captureFragment)
            .commit()
    }

    /**
     * Uses the picker in paged mode with the Glide image engine and applies the same routing as
     * the camera callback to a code decoded from the chosen image.
     */
    private fun openImage() {
        PictureSelector.create(this)
            .openGallery(SelectMimeType.ofImage())
            .setImageEngine(GlideEngine.createGlideEngine())
            .isPageStrategy(true)
            .setLanguage(0)
            .forResult(object : OnResultCallbackListener<LocalMedia> {
                override fun onResult(result: ArrayList<LocalMedia>) {
                    // If the selection is empty, nothing happens and no toast is shown.
                    if (result.isNotEmpty()) {
                        lifecycleScope.launch {
                            // Decodes on the common pool, then continues on the lifecycle scope,
                            // so the toasts and finish calls below run after the suspension.
                            val qrResult = withContextCommonPool {
                                // Only the first selected image is decoded.
                                QRCodeUtils.parseQRCode(result[0]?.realPath)
                            }
                            if (TextUtils.isEmpty(qrResult)) {
                                ToastUtils.showShort("二维码信息为空")
                            }else{
                                if (isUtil){
                                    EventBus.getDefault().post(QRCodeScanRes(qrResult ?: ""))
                                    finish()
                                }else {
                                    XLog.e("onScanResultCallback", "" + qrResult)
                                    Configs.agentInfo.agentCode
                                    Configs.accessToken
                                    val agentInfo=MMKVUtil.decodeParcelable("agentInfo", AgentInfo::class.java)
                                    // Already excluded by the TextUtils check above, so in
                                    // practice the agent checks are the ones that decide here.
                                    if (qrResult.isNullOrEmpty()) {
                                        ToastUtils.showShort("二维码信息为空")
                                    } else if (agentInfo == null) {
                                        ToastUtils.showShort("代理人信息为空")
                                    } else if (agentInfo.agentCode.isEmpty()) {
                                        ToastUtils.showShort("代理人编号为空")
                                    } else {
                                        mViewMode.recordByQrCode(qrResult, agentInfo.agentCode ?: "")
                                    }
                                }
                            }
                        }
                    }
                }

                // Closing the picker without a selection shows a cancel toast.
                override fun onCancel() {
                    ToastUtils.showShort("图片选取取消")
                }
            })
    }

    private fun initlistener() {
        btnCancel.setOnClickListener {
            finish()
        }
    }

    /**
     * Observes with this activity as owner, so replies only arrive while the screen is active.
     */
    private fun initObserve() {
        mViewMode.recordByQrCodeLiveData.observe(this) { resp ->
            XLog.e("")
            if (resp.code == 0) {
                // A success reply with null data skips this whole block, and no toast is shown.
                resp.data?.length?.let {
                    if (it > 0) {
                        XLog.e("recordByQrCodeLiveData","prtNo=${resp.data}")
                        if (isUtil){
                            EventBus.getDefault().post(QRCodeScanRes(resp.data ?: ""))
                            finish()
                        }else {
                            // For example, a data value of 123 opens the server URL plus
                            // "app/policynote?prtNo=123" with the scan-entry title; this screen
                            // itself stays open.
                            ARouter.getInstance().build("/webView/WebviewActivity")
                                .withString(
                                    "KEY_WEBVIEW_PATH",
                                    RetrofitManager.serverUrl + "app/policynote?prtNo=" + resp.data
                                )
                                .withString("KEY_WEBVIEW_TITLE", "扫码入件")
                                .navigation()

                        }
                    } else {
                        // Reached when the code is 0 but the data is an empty string.
                        ToastUtils.showShort("投保单号为空")
                    }
                }
            } else {
                // Shows the server message, or a fixed retry message if the message is null.
                ToastUtils.showShort(resp.message ?: "投保单号获取时发生错误，请重试")
            }
        }
    }

    /**
     * Names the layout that the base class inflates for this activity.
     */
    override fun getLayoutId() = R.layout.activity_scan_input_zxing

}
