/*
 * Runs one recording step in which a user reads a set of documents and, when the step requires it,
 * gets them signed. Two flows start from construction. When signType is "0", the document list is
 * fetched, PDFs are downloaded and shown in a PDFView, HTML documents load in a BrowseWebView, and
 * reaching the bottom of each document enables the next action. When signType is "1", an H5
 * signing page opens in a web view instead. For the last unsigned document, a QR code is drawn
 * under the PDF, and polling of the QR-code status, then the sign status, moves signStatus from
 * UNSIGNED through SIGNING to SIGNED; after that the signed copies are downloaded and walked the
 * same way. mainHandler, docIndex, signStatus and the two polling jobs are shared by all these
 * paths, and the outcome reaches the host through OnElectronicSignListener.
 */
package com.welremex.shdr_sdk.record.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.net.http.SslError
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Layout
import android.text.SpannableString
import android.text.Spanned
import android.text.StaticLayout
import android.text.TextPaint
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.blankj.utilcode.util.ToastUtils
import com.elvishew.xlog.XLog
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.PdfFile
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener
import com.github.barteksc.pdfviewer.listener.OnShowExtraListener
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.dialog.WarningDialog
import com.welremex.shdr_sdk.extensions.MATCH_PARENT
import com.welremex.shdr_sdk.extensions.bringToFrontWithVisibility
import com.welremex.shdr_sdk.extensions.setClickState
import com.welremex.shdr_sdk.extensions.showToast
import com.welremex.shdr_sdk.extensions.showVisibility
import com.welremex.shdr_sdk.extensions.showWithCondition
import com.welremex.shdr_sdk.record.download.DownloadManager
import com.welremex.shdr_sdk.record.download.OnDownloadListener
import com.welremex.shdr_sdk.service.AIServiceManager
import com.welremex.shdr_sdk.service.ElectronicSignService
import com.welremex.shdr_sdk.service.model.DocItem
import com.welremex.shdr_sdk.service.model.DocShow
import com.welremex.shdr_sdk.service.model.ElectronicSignConfig
import com.welremex.shdr_sdk.service.model.ElectronicSignInfo
import com.welremex.shdr_sdk.service.model.PolicyItem
import com.welremex.shdr_sdk.service.model.SignRequest
import com.welremex.shdr_sdk.service.model.SignedDocs
import com.welremex.shdr_sdk.service.model.StepItem
import com.welremex.shdr_sdk.utils.Configs
import com.welremex.shdr_sdk.utils.DisplayUtils
import com.welremex.shdr_sdk.utils.RequestUtils
import com.welremex.shdr_sdk.utils.launchUI
import com.welremex.shdr_sdk.utils.withContextCommonPool
import com.welremex.shdr_sdk.utils.withContextUI
import com.welremex.shdr_sdk.utils.MESSAGE
import com.welremex.shdr_sdk.utils.DocException
import com.welremex.shdr_sdk.utils.QRCodeStatus
import com.welremex.shdr_sdk.utils.SIGN
import com.welremex.shdr_sdk.utils.SignedStatus
import kotlinx.coroutines.Job
import okhttp3.RequestBody
import java.io.File
import java.util.ArrayList
import com.welremex.shdr_sdk.service.model.QRCodeStatusResponse
import com.welremex.shdr_sdk.service.response.Response
import com.welremex.shdr_sdk.service.model.DocItemResponse
import com.welremex.shdr_sdk.utils.StringUtils
import com.welremex.shdr_sdk.service.model.QRCodeResponse
import com.welremex.shdr_sdk.utils.BitmapUtils
import com.welremex.shdr_sdk.service.model.SignedResponse

/**
 * Implements the download, PDF and web-view callbacks itself, so one object receives every event
 * of the flow. The lateinit listener must be assigned before any button press or completion
 * callback reads it.
 */
class ElectronicSignView : LinearLayout,
    OnDownloadListener,
    OnPageChangeListener, OnPageErrorListener, OnPageScrollListener, OnLoadCompleteListener,
    OnShowExtraListener, BrowseWebView.WebClientCallback {

    /**
     * Parent job for the coroutine started by obtainDocs. cancelAll cancels it, so a document
     * fetch still in flight stops touching the views.
     */
    private val job = Job()
    private lateinit var service: ElectronicSignService

    private lateinit var stepItem: StepItem
    lateinit var recordingNo: String
    /**
     * When false, the step is browse-only: documents are shown, but no QR code is requested and no
     * sign polling runs. init takes it from docShow.needSign and falls back to true when that is
     * null.
     */
    private var needSign = true
    /**
     * When true, signing happens on this device: tapping the QR area opens signWebView. When
     * false, the QR code is scanned on another device and this view polls for the result.
     */
    var signOnSingleDevice = false
    private var forceRead = false
    /**
     * Number of seconds a document must be open before its bottom action unlocks. It stays -1 when
     * unset; the elapsed seconds computed in onPageScrolled are never below zero, so -1 never
     * starts a countdown.
     */
    private var forceReadDuration = -1

    private lateinit var signType: String//签署类型，0：平台，1：H5
    private lateinit var singRole: String

    private lateinit var signName: String
    private lateinit var signIDNumber: String

    var qrcodeId: String? = null

    /**
     * Holds a DocException code for the stage that failed, or -1 when there is none.
     * handleException writes it, and onReloadClick reads it to pick the stage to retry.
     */
    private var docException = 0//0, 获取文档失败 1, 下载文档失败 2, 打开文档失败 -1, 重置异常。默认-1
    /**
     * Set by the download start message and cleared by the finish or fail message. onNextDocClick
     * ignores taps while it is true, so a second download cannot start on top of the first.
     */
    private var isDownloading = false
    /**
     * Text passed to onNext when the user skips. handleNextStep recomputes it from needSign and
     * signStatus each time it runs, and setFailReason overrides it until the next such call.
     */
    private var failReason: String? = null
    /**
     * Moves from UNSIGNED to SIGNING when either polling loop starts, and to SIGNED when
     * pollSignStatus sees completion. Once it is SIGNED, downloadDoc and handleScroll2Bottom walk
     * signedDocs instead of docItems.
     */
    var signStatus = SIGN.UNSIGNED

    private lateinit var electronicSignInfo: ElectronicSignInfo

    private lateinit var dirPath: String//下载目录
    /**
     * Path of the last downloaded file, used again when rendering is retried. It is lateinit, so a
     * RENDER retry before any download has finished would throw.
     */
    private lateinit var currentFilePath: String

    var signedDocs: ArrayList<SignedDocs>? = null
    /**
     * Filled by obtainDocs. Every later read of docItems assumes that fetch succeeded.
     */
    lateinit var docItems: ArrayList<DocItem>
    /**
     * Index of the next document to fetch. For PDFs, handleDownloadFinish increments it after each
     * file arrives; for web documents, onPdfFinished does. While document k (counting from 0) is
     * on screen it therefore equals k+1. For example, with three documents it reads 3 while the
     * last one is shown, which is how "last document" is detected.
     */
    var docIndex = 0
    /**
     * Set from the QR-code response. The sign-poll runnable does nothing while it is null, and
     * obtainSignResultResponse dereferences it with !!.
     */
    var docSignId: String? = null

    /**
     * QR bitmap drawn by showExtraContent. That method draws nothing at all while this is null.
     */
    var qrcodeImage: Bitmap? = null

    /**
     * Set by resetParams when a document finishes loading. onPageScrolled subtracts it to get the
     * seconds spent reading before the bottom was reached.
     */
    private var readStartTime = 0L
    private var polling4QRCodeJob: Job? = null
    private var polling4SignJob: Job? = null
    /**
     * Makes the PDF bottom handling run once per document. resetParams clears it when the next
     * document loads.
     */
    private var slide2Bottom = false

    lateinit var listener: OnElectronicSignListener
    /**
     * Main-looper handler that carries download messages, delayed UI steps, countdown ticks and
     * both polling loops. Several methods call removeCallbacksAndMessages(null), which drops all
     * of these at once, not only the runnable they started.
     */
    private lateinit var mainHandler: Handler

    /**
     * Built lazily on the first skip request and reused afterwards. pollSignStatus dismisses it
     * once signing completes.
     */
    private var skipDialog: WarningDialog? = null

    /**
     * Paint for the hint text drawn under the QR code.
     */
    private lateinit var textPaint: TextPaint
    /**
     * Paint for the translucent mask drawn over the QR code while a forced-read countdown is
     * running.
     */
    private lateinit var shadowPaint: Paint
    private lateinit var countDownTextPaint: TextPaint
    /**
     * Forced-read seconds still remaining. onPageScrolled sets it, startCountDown and
     * startQrCodeCountDown tick it down, and resetParams returns it to 0.
     */
    private var countDownNum = 0
    /**
     * Set when the QR countdown ends. It lifts the mask in showExtraContent and lets clipView open
     * the signing page.
     */
    private var countDownFinish = false

    //签署链接
    var signAddress: String? = null
    var docShow: DocShow? = null
    /**
     * Transparent tap target over the drawn QR code. It is created only in loadComplete, for the
     * single-device flow on the last unsigned document.
     */
    private var clipView: View? = null


    /**
     * Both constructors go through init, which inflates the layout and starts loading documents
     * during construction. The host therefore has to set listener right after constructing the
     * view.
     */
    constructor(
        context: Context,
        attributeSet: AttributeSet,
        recordingNo: String,
        stepItem: StepItem,
        info: ElectronicSignInfo,
        config: ElectronicSignConfig,
        signType: String,
        singRole: String,
        signName: String,
        signIDNumber: String
    ) : super(context,attributeSet) {
            init(
                recordingNo,
                stepItem,
                info,
                config,
                signType,
                singRole,
                signName,
                signIDNumber
            )


    }

    constructor(
        context: Context,
        recordingNo: String,
        stepItem: StepItem,
        info: ElectronicSignInfo,
        config: ElectronicSignConfig,
        signType: String,
        singRole: String,
        signName: String,
        signIDNumber: String
    ) : super(context) {
        init(
            recordingNo,
            stepItem,
            info,
            config,
            signType,
            singRole,
            signName,
            signIDNumber
        )
    }

    /**
     * Assigns the lateinit listener that the close, skip, finish and polling paths call.
     */
    fun setOnElectronicSignListener(listener: OnElectronicSignListener) {
        this.listener = listener
    }

    /**
     * webView shows HTML documents and signWebView shows the H5 signing page. Both are added to
     * rl_doc_root_tpsl, and cancelAll removes and destroys them.
     */
    private var webView: BrowseWebView? = null
    var signWebView: BrowseWebView? = null

    /**
     * The order of steps matters. The layout is inflated before any findViewById, every field is
     * assigned before initWidget and obtainDocs read them, and mainHandler exists before
     * obtainDocs can post to it.
     */
    private fun init(
        recordingNo: String,
        stepItem: StepItem,
        electronicSignInfo: ElectronicSignInfo,
        electronicSignConfig: ElectronicSignConfig,
        signType: String,
        singRole: String,
        signName: String,
        signIDNumber: String
    ) {
        LayoutInflater.from(context)
            .inflate(R.layout.layout_electronic_sign_tpsl, this, true)
        this.recordingNo = recordingNo
        this.stepItem = stepItem
        this.electronicSignInfo = electronicSignInfo
        this.docShow = stepItem.docShow
        this.needSign = docShow?.needSign ?: true//The default is to sign
        this.signType = signType
        this.singRole = singRole
        this.signName = signName
        this.signIDNumber = signIDNumber
        // Each missing config value falls back here: single-device signing off, forced reading
        // off, and duration -1.
        this.signOnSingleDevice = electronicSignConfig.signOnSingleDevice ?: false
        this.forceRead = electronicSignConfig.forceReadConfig?.on ?: false
        this.forceReadDuration = electronicSignConfig.forceReadConfig?.duration ?: -1
        this.textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            textSize = DisplayUtils.dip2px(context, 16f).toFloat()
            color = Color.parseColor("#3B3B3B")
        }
        this.shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = Color.parseColor("#F2FFFFFF")
        }

        this.countDownTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            textSize = DisplayUtils.dip2px(context, 24f).toFloat()
            color = Color.parseColor("#000000")
        }

        // Retrofit-style service whose calls return a stream; each call site reads it with
        // blockingFirst on a background context.
        service = AIServiceManager.instance.createService(ElectronicSignService::class.java)

        // 512: download start, 513: download finish, 514: download fail
        mainHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: android.os.Message) {
                when (msg.what) {
                    MESSAGE.DOWNLOAD_START -> handleDownloadStart()
                    MESSAGE.DOWNLOAD_FINISH -> if (msg.obj != null && msg.obj is String) handleDownloadFinish(msg.obj as String)
                    MESSAGE.DOWNLOAD_FAIL -> handleDownloadFail()
                }
            }
        }

        // Downloaded PDFs go into a pdfFiles folder under the app-specific external files
        // directory, which is created if missing.
        dirPath = "${context.getExternalFilesDir("")}/pdfFiles"
        File(dirPath).apply {
            if (!exists()) {
                mkdirs()
            }
        }

        initWidget()
        obtainDocs()
    }

    /**
     * Binds the title, content and button handlers. handleNextStep(false) then hides the skip
     * button until a timeout or an error shows it.
     */
    private fun initWidget() {
        findViewById<TextView>(R.id.tv_electronic_sign_title_tpsl).text =
            "${stepItem.stepName} (${electronicSignInfo.stepIndex})"
        findViewById<TextView>(R.id.tv_electronic_sign_content_tpsl).text =
            "${stepItem.talkContent}${stepItem.question}"
        //close
        findViewById<ImageView>(R.id.iv_electronic_sign_close_tpsl).setOnClickListener {
            listener.onClose()
        }
        //next step
        findViewById<TextView>(R.id.tv_next_step_tpsl).setOnClickListener {
            showSkipDialog()
        }
        //next doc
        findViewById<TextView>(R.id.tv_next_doc_tpsl).setOnClickListener {
            onNextDocClick()
        }
        //finish
        findViewById<TextView>(R.id.tv_sign_finish_tpsl).setOnClickListener {
            onFinishClick()
        }
        //reload
        findViewById<TextView>(R.id.tv_reload_tpsl).setOnClickListener {
            onReloadClick()
        }

        handleNextStep(false)
    }

    /**
     * In the browse-only web flow, the existing webView simply loads the URL at docIndex;
     * onPdfFinished has already advanced that index. Every other case downloads the PDF at
     * docIndex, unless a download is already running.
     */
    private fun onNextDocClick() {
        if (!needSign
            && webView != null
            && docIndex < docItems.size
        ) {
            webView?.loadUrl(docItems[docIndex].docUrl)
            return
        }

        if (isDownloading) return
        downloadDoc()
    }

    /**
     * Completion needs the agreement box to be ticked. The finish button is hidden first, so a
     * second tap cannot run onBrowseSuccess twice.
     */
    private fun onFinishClick() {
        //确认阅读完成
        if (findViewById<CheckBox>(R.id.cb_yinsixieyi).isChecked){
            findViewById<TextView>(R.id.tv_sign_finish_tpsl).showVisibility(false)
            onBrowseSuccess()
        }else {

              ToastUtils.showShort("请先勾选上述内容")
        }

    }

    /**
     * Retries only the stage that failed. With -1, or any other code, nothing happens.
     */
    private fun onReloadClick() {
        when (docException) {
            DocException.OBTAIN -> obtainDocs()
            DocException.DOWNLOAD -> downloadDoc()
            DocException.RENDER -> showDocument(currentFilePath)
        }
    }

    /**
     * Full teardown. It cancels the fetch coroutine and both polling jobs, asks the shared
     * DownloadManager instance to cancel its downloads, and removes and destroys both web views.
     */
    fun cancelAll() {
        job.cancel()
        polling4QRCodeJob?.cancel()
        polling4SignJob?.cancel()
        DownloadManager.instance.cancelAll()

        if (webView != null) {
                  findViewById<RelativeLayout>(R.id.rl_doc_root_tpsl).apply {

                      removeView(webView)
                  }
        }


        webView?.onDestroy()
        webView = null


        if (signWebView != null) {
            findViewById<RelativeLayout>(R.id.rl_doc_root_tpsl).apply {

                removeView(signWebView)
            }
        }


        signWebView?.onDestroy()
        signWebView = null


        // Drops every pending runnable and message, so no delayed step touches views after
        // teardown.
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Stops the QR poll loop. Clearing the handler also drops the pending 15-second skip runnable
     * and any countdown ticks.
     */
    internal fun cancelPolling4QRCode() {
        polling4QRCodeJob?.cancel()
        polling4QRCodeJob = null
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Stops the sign poll loop, and clears the handler in the same way as cancelPolling4QRCode.
     */
    internal fun cancelPolling4Sign() {
        polling4SignJob?.cancel()
        polling4SignJob = null
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Shows or hides the skip button and its hint, and keeps failReason in step with them. When
     * shown, the reason is the browse failure text if needSign is false; otherwise it is the
     * sign-failure text while SIGNING, the later-failure text once SIGNED, and the pre-sign text
     * before that. When hidden, the reason is null.
     */
    internal fun handleNextStep(show: Boolean) {
        findViewById<View>(R.id.tv_next_step_tpsl).showVisibility(show)
        findViewById<View>(R.id.ll_next_step_hint_tpsl).showVisibility(show)

        failReason = if (!show) null
        else {
            if (!needSign) {
                context.resources.getString(R.string.browse_fail_tpsl)
            } else {
                when (signStatus) {
                    SIGN.SIGNING -> context.resources.getString(R.string.sign_fail_tpsl)
                    SIGN.SIGNED -> context.resources.getString(R.string.later_sign_fail_tpsl)
                    else -> context.resources.getString(R.string.pre_sign_fail_tpsl)
                }
            }
        }
    }

    fun setFailReason(failReason: String) {
        this.failReason = failReason
    }

    /**
     * Confirming tears the view down and reports a failed step to the host. isSigning tells the
     * host whether the skip happened while a signature was pending.
     */
    fun showSkipDialog() {
        if (skipDialog == null) {
            skipDialog =
                WarningDialog.Builder()
                    .setContext(context)
                    .setWarningText("环节未完成")
                    .setQuestionText("是否退出")
                    .setIsConfirmSelected(false)
                    .setOnCancelListener {
                        skipDialog!!.dismiss()
                    }
                    .setOnConfirmListener {
                        cancelAll()
                        skipDialog!!.dismiss()
                        listener.onNext(false, needSign, failReason, null, signStatus == SIGN.SIGNING)
                    }
                    .build()
            skipDialog!!.setCanceledOnTouchOutside(false)
        }
        skipDialog?.show()
    }

    /**
     * For signType "0", the list is fetched on a background context. The success flag makes every
     * other outcome (an error response, a null or empty list, or a thrown exception) hide the
     * loading view and raise the OBTAIN error. For signType "1", no list is fetched; the signing
     * address is built from the role, business numbers, name and ID number, and loaded into the
     * sign web view.
     */
    private fun obtainDocs() {
        findViewById<View>(R.id.ll_loading_dialog_tpsl).bringToFrontWithVisibility()
        if (signType == "0"){
            launchUI(job) {
                var success = false
                try {
                    val response = withContextCommonPool {
                        obtainDocsResponse()
                    }
                    // Success here needs all three: a success flag, non-null data, and a non-empty
                    // item list.
                    if (response.isSuccess && response.data != null && response.data!!.dataItems?.isNotEmpty() == true) {
                        handleException()
                        docItems = response.data!!.dataItems!!
                        if (!needSign) {
                            // With no docType, the URL decides: a ".pdf" suffix downloads the
                            // file, and anything else is shown as HTML. A docType that is neither
                            // PDF nor HTML takes no action here.
                            if (docItems.get(docIndex).docType == null) {
                                //阅读文件
                                if (docItems.get(docIndex).docUrl.isNullOrEmpty()) {
                                    ToastUtils.showShort("文件地址为空")
                                } else if (docItems.get(docIndex).docUrl.endsWith(".pdf")) {
                                    download(docItems.get(docIndex).docUrl, createPdfFilePath())
                                } else {
                                    mainHandler.postDelayed({
                                        showDocumentHtml()
                                    }, 300)
                                }
                            } else if (docItems.get(docIndex).docType == "PDF") {
                                download(docItems.get(docIndex).docUrl, createPdfFilePath())
                            } else if (docItems.get(docIndex).docType == "HTML") {
                                mainHandler.postDelayed({
                                    showDocumentHtml()
                                }, 300)
                            }
                        } else {
                            // When signing is needed, the QR code comes first. Its handler then
                            // downloads the first document, so the code is ready before the bottom
                            // of the last document can be reached.
                            obtainQRCode()
                        }
                        success = true
                    }
                } catch (e: Throwable) {

                } finally {
                    if (!success) {
                        findViewById<View>(R.id.ll_loading_dialog_tpsl).showVisibility(false)
                        handleException(DocException.OBTAIN)
                    }
                }
            }
        }else if (signType == "1"){
            signAddress =
                "https://esign.example/shdr/sign/index.html?role=${singRole}&busiNums=${electronicSignInfo.busiNums}&name=${signName}&idNo=$signIDNumber&isApp=1"
            // If the sign web view already exists, the error panel is cleared and the address
            // reloaded in it; otherwise a new view is opened.
            if (signWebView != null) {
                handleException()
                signAddress?.let { signWebView?.loadUrl(it) }
            } else {
                openSignWebView()
            }
        }

    }

    /**
     * This view is the download listener, so progress comes back through onDownloadStart,
     * onDownloadFinish and onDownloadFail.
     */
    internal fun download(url: String, filePath: String) {
        DownloadManager.instance.download(url, filePath, this)
    }

    /**
     * After signing, the signed copies are walked; before it, the original items are. An index
     * past the end of the list does nothing.
     */
    private fun downloadDoc() {
        if (needSign && signStatus == SIGN.SIGNED) {
            if (signedDocs != null && docIndex < signedDocs!!.size) {
                download(signedDocs!![docIndex].docUrl, createPdfFilePath())
            }
        } else if (docIndex < docItems.size) {
            download(docItems[docIndex].docUrl, createPdfFilePath())
        }
    }

    /**
     * Calling with no argument clears the error. Example: handleException(DocException.DOWNLOAD)
     * sets the reload label to the re-download text, shows the exception panel, hides the PDF and
     * offers skip; handleException() hides the panel and the skip button and shows the PDF again.
     */
    internal fun handleException(docException: Int = -1) {
        this.docException = docException

        val hasException = docException != -1

        findViewById<TextView>(R.id.tv_reload_tpsl).text =
            when (docException) {
                DocException.OBTAIN -> "点击重新获取文件"
                DocException.DOWNLOAD -> "点击重新下载文件"
                DocException.RENDER -> "点击重新打开文件"
                else -> ""
            }

        findViewById<View>(R.id.rl_exception_tpsl).showVisibility(hasException)

        // When blockOnFailure is "Y", an error never offers skip, and the user can only reload.
        handleNextStep(
            if (stepItem.blockOnFailure != null && stepItem.blockOnFailure == "Y") false
            else hasException
        )

        if (!hasException) {
            findViewById<PDFView>(R.id.pdfview_tpsl).apply {
                if (visibility != View.VISIBLE) showVisibility()
            }
        } else {
            findViewById<PDFView>(R.id.pdfview_tpsl).showVisibility(false)
        }
    }

    /**
     * Names each file by the current millisecond, so two calls in the same millisecond return the
     * same path.
     */
    internal fun createPdfFilePath() =
        "${dirPath}/${System.currentTimeMillis()}.pdf"

    /**
     * Sends the document category, document numbers, policy and agent data, the signers and the
     * recording number. docShow?.signers!! throws when docShow or its signers are null;
     * obtainQRCode's catch then turns that into the OBTAIN error.
     */
    private fun createQRCodeRequest(): RequestBody {
        val policyItem =
            PolicyItem(
                electronicSignInfo.recordType,
                electronicSignInfo.busiNums,
                Configs.agentInfo.agentCode,
                Configs.agentInfo.name,
                Configs.agentInfo.orgCode,
                electronicSignInfo.appntName,
                electronicSignInfo.appntGender
            )
        return RequestUtils.createRequest(
            SignRequest(
                docShow?.docCategory ?: "",
                docShow?.docNums ?: arrayListOf(),
                policyItem,
                docShow?.signers!!,
                recordingNo
            )
        )
    }

    /**
     * The blocking request runs on the common pool and the result is handled on the UI context.
     * Any throwable, including one from building the request, hides the loading view and raises
     * the OBTAIN error.
     */
    private suspend fun obtainQRCode() {
        withContextCommonPool {
            try {
                val response = service.obtainQRCode(createQRCodeRequest()).blockingFirst()
                withContextUI {
                    handleQRCodeResult(response)
                }
            } catch (e: Throwable) {
                withContextUI {
                    hideLoadingAndHandleError()
                }
            }
        }
    }

    /**
     * Unless blockOnFailure is "Y", skip is offered after 15 s. Polling starts at 5 s and then
     * repeats every second (6 s, 7 s and so on). Each tick launches its own coroutine under
     * polling4QRCodeJob, so cancelling that job also stops requests in flight. The loop ends only
     * when the handler is cleared or qrcodeId is null.
     */
    private fun polling4QRCode() {
        polling4QRCodeJob = Job()
        signStatus = SIGN.SIGNING

        if (stepItem.blockOnFailure == null || stepItem.blockOnFailure == "N") {
            mainHandler.postDelayed({ handleNextStep(true) }, 15000)
        }

        mainHandler.postDelayed(object : Runnable {
            override fun run() {
                if (qrcodeId == null) return
                Log.d("electronic_view", "polling4QRCode")
                launchUI(polling4QRCodeJob) {
                    pollQRCodeStatus()
                }
                mainHandler.postDelayed(this, 1000)
            }
        }, 5000)
    }

    /**
     * In the multi-device flow, every pending handler item is cleared first, including the QR
     * loop's 15-second skip runnable. In the single-device flow, skip is offered after 15 s unless
     * blockOnFailure is "Y". The first poll runs at 15 s and then every 3 s.
     */
    internal fun polling4Sign() {
        polling4SignJob = Job()
        signStatus = SIGN.SIGNING

        if (signOnSingleDevice) {
            if (stepItem.blockOnFailure == null || stepItem.blockOnFailure == "N") {
                mainHandler.postDelayed({ handleNextStep(true) }, 15000)
            }
        } else {
            mainHandler.removeCallbacksAndMessages(null)
        }

        mainHandler.postDelayed(object : Runnable {
            override fun run() {
                if (docSignId == null) return
                Log.d("electronic_view", "polling4Sign")
                launchUI(polling4SignJob) {
                    pollSignStatus()
                }
                mainHandler.postDelayed(this, 3000)
            }
        }, 15000)
    }

    /**
     * Shows the loading view and marks a download in progress.
     */
    private fun handleDownloadStart() {
        findViewById<LinearLayout>(R.id.ll_loading_dialog_tpsl).apply {
            if (visibility != View.VISIBLE) visibility = View.VISIBLE
        }
        isDownloading = true
        Log.d("download_docs", "download start")
    }

    /**
     * A callback that arrives after the view is detached is ignored, so a teardown does not touch
     * views that are gone.
     */
    private fun handleDownloadFail() {
        if (!isAttachedToWindow) return
        isDownloading = false
        findViewById<View>(R.id.ll_loading_dialog_tpsl).showVisibility(false)
        handleException(DocException.DOWNLOAD)
        Log.d("download_docs", "download fail")
    }

    /**
     * Advances docIndex as soon as the file arrives, and hides the next button until the bottom of
     * this document is reached again.
     */
    private fun handleDownloadFinish(filePath: String) {
        currentFilePath = filePath
        isDownloading = false
        findViewById<View>(R.id.ll_loading_dialog_tpsl).showVisibility(false)
        handleException()
        docIndex++
        findViewById<TextView>(R.id.tv_next_doc_tpsl).apply {

            showVisibility(false)
        }

        showDocument(filePath)
    }

    /**
     * showGesture is reset so the first real scroll hides the gesture hint. extraLength reserves
     * 120 dp below the last page, where showExtraContent draws the QR code and its hint.
     */
    private fun showDocument(filePath: String) {
        showGesture = true

 findViewById<PDFView>(R.id.pdfview_tpsl)
            .fromFile(File(filePath))
            .defaultPage(0)
            .onPageChange(this)
            .scrollHandle(DefaultScrollHandle(context))
            .enableAnnotationRendering(true)
            .onLoad(this)
            .onPageScroll(this)
            .onShowExtraContent(this)
            .extraLength(DisplayUtils.dip2px(context, 120f).toFloat())
            .spacing(100)
            .onPageError(this)
            .load()
    }

    /**
     * Picks the bottom action from the flow. Browse-only: another document leads to the next
     * button; the last one leads to the finish panel, whose checkbox row stays locked for 3 s.
     * Signing pending: another document leads to the next button; the last one leads to the QR
     * countdown and then polling. Signed: the last signed copy leads to the confirm-finish button,
     * and any other copy to the next button.
     */
    private fun handleScroll2Bottom() {
        if (!needSign) {
            if (docIndex < docItems.size) {
                findViewById<TextView>(R.id.tv_next_doc_tpsl).showWithCondition(
                    true,
                    needBring2Front = (webView != null)
                )
                startCountDown(findViewById(R.id.tv_next_doc_tpsl), "查阅下一份")
            }
            else {
                findViewById<View>(R.id.rl_sign_finish_tpsl).showVisibility(true)
                var isCountDownFinish = false
                // Ticks once a second for 3 s and appends the remaining whole seconds to the
                // agreement text; onFinish restores the plain text and makes the checkbox row
                // clickable again.
                val countDownTimer=object : CountDownTimer(3000, 1000) {
                    override fun onFinish() {
                         XLog.e("==倒计时结束")
                       findViewById<TextView>(R.id.tvAgreement).apply {
                            text = "本人已认真阅读并理解以上文件内容"
                        }
                        isCountDownFinish = true
                        findViewById<RelativeLayout>(R.id.rlCheckBox).apply {
                            isClickable = true
                        }
                    }

                    override fun onTick(millisUntilFinished: Long) {

                        findViewById<RelativeLayout>(R.id.rlCheckBox).apply {
                            isClickable = false
                        }
                        findViewById<TextView>(R.id.tvAgreement).apply {
                            text = "本人已认真阅读并理解以上文件内容" + "      " + (millisUntilFinished / 1000) + "s"
                        }
                    }
                }
                countDownTimer.start()

                // Tapping the row flips the checkbox and enables or disables the finish button to
                // match.
                findViewById<RelativeLayout>(R.id.rlCheckBox).setOnClickListener {
                    findViewById<CheckBox>(R.id.cb_yinsixieyi).apply {
                        isChecked = !isChecked
                    }
                    findViewById<TextView>(R.id.tv_sign_finish_tpsl).setClickState(
                        findViewById<CheckBox>(R.id.cb_yinsixieyi).isChecked
                    )
                }
                findViewById<TextView>(R.id.tv_sign_finish_tpsl).apply {
                    text = "确认阅读完成"
                }
            }
        } else if (signStatus != SIGN.SIGNED) {
            // docIndex was already advanced past the shown document, so a value below the size
            // means more documents remain.
            if (docIndex != docItems.size) {
                findViewById<TextView>(R.id.tv_next_doc_tpsl).showWithCondition(true)
                startCountDown(findViewById(R.id.tv_next_doc_tpsl), "查阅下一份")
            } else {
                startQrCodeCountDown()
            }
        } else if (signedDocs != null && docIndex == signedDocs!!.size) {
            findViewById<View>(R.id.rl_sign_finish_tpsl).showVisibility(true)
            findViewById<TextView>(R.id.tv_sign_finish_tpsl).showWithCondition(true, "确认签署完成")
            startCountDown(findViewById(R.id.tv_sign_finish_tpsl), "确认签署完成")
        } else {
            findViewById<TextView>(R.id.tv_next_doc_tpsl).showWithCondition(true)
            startCountDown(findViewById(R.id.tv_next_doc_tpsl), "查阅下一份")
        }
    }

    /**
     * Example with countDownNum 3: the button shows "(3)" and is disabled; after 1 s it shows
     * "(2)", after 2 s "(1)", and after 3 s the plain text returns and the button is enabled. The
     * button is usable after countDownNum seconds, and the counter is left at 1, not 0.
     */
    private fun startCountDown(view: TextView, showText: String) {

        if (forceRead && countDownNum > 0) {
            view.text = "$showText($countDownNum)"
            view.setClickState(false)

            mainHandler.postDelayed(object : Runnable {
                override fun run() {
                    if (countDownNum <= 1) {
                        view.text = showText
                        view.setClickState(true)
                        return
                    }
                    countDownNum--
                    view.text = "$showText($countDownNum)"
                    mainHandler.postDelayed(this, 1000)
                }
            }, 1000)
        } else {
            view.setClickState(true)
            view.text = "$showText"
        }
    }

    /**
     * Follows the same timing as startCountDown, but each tick invalidates the PDFView so
     * showExtraContent redraws the mask and digits. When the count ends, countDownFinish is set
     * and polling starts.
     */
    private fun startQrCodeCountDown() {
        if (forceRead && countDownNum > 0) {
            findViewById<PDFView>(R.id.pdfview_tpsl).invalidate()
            mainHandler.postDelayed(object : Runnable {
                override fun run() {
                    if (countDownNum <= 1) {
                        countDownFinish = true
                        findViewById<PDFView>(R.id.pdfview_tpsl).invalidate()
                        handlePolling()
                        return
                    }
                    countDownNum--
                    findViewById<PDFView>(R.id.pdfview_tpsl).invalidate()
                    mainHandler.postDelayed(this, 1000)
                }
            }, 1000)
        } else {
            countDownFinish = true
            findViewById<PDFView>(R.id.pdfview_tpsl).invalidate()
            handlePolling()
        }
    }

    /**
     * Multi-device signing polls the QR code first. Single-device signing skips straight to sign
     * polling, because the user signs through clipView on this device.
     */
    private fun handlePolling() {
        if (!signOnSingleDevice) polling4QRCode()
        else {
            handleNextStep(false)
            polling4Sign()
        }
    }

    /**
     * True until the first non-zero scroll of the current document, which hides the gesture hint
     * once.
     */
    private var showGesture = true


    //region H5渲染

    private fun showHtml() {
        webView =  BrowseWebView(
                context.applicationContext,
                false
        )
        webView?.setWebClientCallback(this)
        findViewById<RelativeLayout>(R.id.rl_doc_root_tpsl).apply {
              addView(webView, MATCH_PARENT)
        }

    }

    /**
     * Offers skip 20 s after loading unless onPdfFinished removes the runnable first. Unlike the
     * polling paths, blockOnFailure is not checked here.
     */
    private fun showDocumentHtml() {
        if (webView == null) showHtml()
        webView?.loadUrl(docItems[docIndex].docUrl)
        mainHandler.postDelayed(showNextStepRunnable, 20000)
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        Log.d("electronic_view", "webView onPageStarted")
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        Log.d("electronic_view", "webView onPageFinished")
        // Hides the loading view once the page has finished loading.
        findViewById<View>(R.id.ll_loading_dialog_tpsl).bringToFrontWithVisibility(false)
    }

    /**
     * Posted to the main thread. It advances docIndex (the web counterpart of
     * handleDownloadFinish), resets the reading state, shows the gesture hint and cancels the
     * pending 20-second skip runnable.
     */
    override fun onPdfFinished(message: String?) {
        Log.d("electronic_view", "webView onPdfFinished")
        mainHandler.post {
            docIndex++
            resetParams()
            findViewById<View>(R.id.ll_gif_gesture_tpsl).bringToFrontWithVisibility()
            handleNextStep(false)
            mainHandler.removeCallbacks(showNextStepRunnable)
            webView?.setPdfFinished(true)
        }
    }

    /**
     * Goes straight to handleScroll2Bottom, without the once-per-document guard or countdown
     * calculation of the PDF path. countDownNum therefore holds whatever resetParams or an earlier
     * PDF left in it.
     */
    override fun onScroll2Bottom() {
        Log.d("electronic_view", "webView scroll2bottom")
        handleScroll2Bottom()
    }

    /**
     * Only the sign web view is removed and destroyed here; the document web view stays.
     */
    override fun onPageClosed() {
        mainHandler.post {
            if (signWebView != null) findViewById<RelativeLayout>(R.id.rl_doc_root_tpsl).removeView(
                signWebView
            )
            signWebView?.onDestroy()
            signWebView = null
        }
    }

    /**
     * Closing the signing page is treated as a completed signature.
     */
    override fun onSignClosed() {
        mainHandler.post {
            onSignedSuccess()
        }
    }

    /**
     * Tells the loaded signing page that it runs on Android by calling its appPlatform function
     * with a JSON argument.
     */
    override fun onJsEnvironment() {
        mainHandler.post {
            signWebView?.evaluateJavascript("javascript:appPlatform(" + "{\"platform\":\"android\"}" + ")") { }
        }
    }

    override fun onPageStartScroll() {
        Log.d("electronic_view", "webView onPageScroll")
        findViewById<View>(R.id.ll_gif_gesture_tpsl).bringToFrontWithVisibility(false)
    }

    /**
     * Always returns true, so the WebView never navigates by itself. A BrowseWebView handles the
     * URL through loadRedirectUrl; any other WebView loads it directly, or an empty string when it
     * is null.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        val isBrowseView = view is BrowseWebView
        Log.d("electronic_view", "webView shouldOverrideUrlLoading, browseWebView = $isBrowseView")

        if (isBrowseView)
            (view as BrowseWebView).loadRedirectUrl(url)
        else
            view?.loadUrl(url ?: "")
        return true
    }

    /**
     * Any page error is treated as a fetch failure, so Reload runs obtainDocs again.
     */
    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        Log.d("electronic_view", "webView onReceivedError, errorCode = $errorCode")
        showToast(context, "webView onReceivedError, errorCode = $errorCode")
        findViewById<View>(R.id.ll_loading_dialog_tpsl).bringToFrontWithVisibility(false)
        findViewById<View>(R.id.rl_exception_tpsl).bringToFrontWithVisibility()
        handleException(DocException.OBTAIN)
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        Log.d("electronic_view", "webView onReceivedSslError")
        // Cancelling the handler stops the load instead of continuing past the certificate error.
        handler?.cancel()
    }
    //endregion

    //region PDF渲染

    override fun onPageChanged(page: Int, pageCount: Int) {
    }

    /**
     * Ignored once the view is detached; otherwise shows the RENDER error, whose reload re-renders
     * currentFilePath.
     */
    override fun onPageError(page: Int, t: Throwable?) {
        if (!isAttachedToWindow) return
        handleException(DocException.RENDER)
    }

    override fun onPageScroll(offset: Int) {

    }

    /**
     * Scroll callbacks with a zero offset return early, and the first non-zero one hides the
     * gesture hint.
     */
    override fun onPageScrolled(page: Int, positionOffset: Float) {
        //开始滑动
        if (positionOffset == 0F) return
        if (showGesture) {
            findViewById<View>(R.id.ll_gif_gesture_tpsl).showVisibility(false)
            showGesture = false
        }

        //计算偏移量
        val pdfView = findViewById<PDFView>(R.id.pdfview_tpsl)
        // The bottom margin is 124 dp when extraLength is set (so the QR area counts as the
        // bottom) and 40 dp otherwise; it is scaled by the zoom below. At a density of 2 and zoom
        // 1, extraLength set gives a threshold of 248 px.
        val scrollHandleLength =
            if (pdfView.extraLength > 0) DisplayUtils.dip2px(context, 84f + 40f)
            else DisplayUtils.dip2px(context, 40f)

        // The left side is the distance still left to scroll. Once it falls within the margin, the
        // document counts as read to the bottom.
        if (pdfView.currentYOffset + pdfView.docLength - pdfView.height <= (scrollHandleLength * pdfView.zoom).toInt()) {
            if (!slide2Bottom) {
                slide2Bottom = true

                val slideBottomTime = System.currentTimeMillis()
                val slideInterval = (slideBottomTime - readStartTime) / 1000
                //在等待时间内
                if (slideInterval < forceReadDuration) {
                    val waitTime = forceReadDuration - slideInterval
                    countDownNum = waitTime.toInt()
                }
                handleScroll2Bottom()
            }
            // clipView is shown only while the bottom is visible, so the QR tap area cannot be hit
            // from elsewhere on the page.
            clipView?.run {
                showVisibility()
            }
        } else {
            clipView?.run {
                showVisibility(false)
            }
        }
    }

    /**
     * Draws into the extra space under the last page. The QR code is a 192 dp square, centred
     * horizontally, 20 dp from the top. While a forced countdown runs it is masked and the
     * remaining seconds are centred on it. The hint sits at 212 dp, just below the code.
     */
    override fun showExtraContent(canvas: Canvas?, pdfFile: PdfFile?) {
        val qrcodeImageTmp = qrcodeImage ?: return
        val startLeft =
            (findViewById<PDFView>(R.id.pdfview_tpsl).width - DisplayUtils.dip2px(context, 48 * 4f)) / 2
        val startTop = DisplayUtils.dip2px(context, 20f)
        val endLeft = DisplayUtils.dip2px(context, 48 * 4f) + startLeft
        val endTop = DisplayUtils.dip2px(context, 48 * 4f) + startTop

        //二维码图片
        canvas?.drawBitmap(
            qrcodeImageTmp,
            Rect(0, 0, qrcodeImageTmp.width, qrcodeImageTmp.height),
            Rect(startLeft, startTop, endLeft, endTop),
            Paint(Paint.ANTI_ALIAS_FLAG)
        )

        //强制阅读倒计时未结束时遮挡二维码并显示剩余秒数
        if (forceRead && !countDownFinish && countDownNum > 0) {
            canvas?.drawRect(
                Rect(startLeft, startTop, endLeft, endTop),
                shadowPaint
            )
            // Centres the digits horizontally, with the baseline at the vertical middle of the QR
            // square.
            val countDownStrWidth = countDownTextPaint.measureText(countDownNum.toString())

            canvas?.drawText(
                countDownNum.toString(),
                (findViewById<PDFView>(R.id.pdfview_tpsl).width - countDownStrWidth) / 2,
                startTop + DisplayUtils.dip2px(context, 48 * 4f) / 2f,
                countDownTextPaint
            )
        }

        //提示语
        val mRole = arrayListOf<String>()
        docShow?.let {
            it.signers?.forEach {
                mRole.add(it.person.name)
            }
        }
        // A single signer is named directly; with any other count, including none, a fixed
        // combined wording is used.
        val namesStr = mRole.let {
            if (it.size == 1) it[0]
            else "客户与代理人"
        }
        val hint =
            "请${namesStr}阅读完成后，${if (signOnSingleDevice) "点击或扫描二维码" else "扫码"}签字确认。"
        val hintWidth = textPaint.measureText(hint)
        // The highlighted span starts after the one-character prefix: its length is the signer's
        // name length for one signer, or 6, the length of the combined wording.
        val namesLength = mRole.let {
            if (it.size == 1) it[0].length
            else 6
        }
        val styleHint = SpannableString(hint).apply {
            setSpan(
                ForegroundColorSpan(Color.parseColor("#FF882C")),
                "请".length,
                "请".length + namesLength,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }

        // If the hint is wider than the view, it starts at x 0 and is centred within a layout the
        // width of the canvas; otherwise the canvas is shifted so the one-line hint is centred.
        val hintLeft =
            if (findViewById<PDFView>(R.id.pdfview_tpsl).width - hintWidth < 0f) 0f
            else findViewById<PDFView>(R.id.pdfview_tpsl).width / 2f - hintWidth / 2f
        canvas?.translate(
            hintLeft,
            DisplayUtils.dip2px(context, 212f).toFloat()
        )
        // StaticLayout wraps the hint at the canvas width and applies the colour span when it
        // draws.
        val staticLayout = StaticLayout(
            styleHint, textPaint, canvas!!.width,
            if (findViewById<PDFView>(R.id.pdfview_tpsl).width - hintWidth < 0f) Layout.Alignment.ALIGN_CENTER
            else Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false
        )
        staticLayout.draw(canvas)

    }

    //endregion

    private fun getDocCategoryName(): String =
        when (docShow?.docCategory) {
            "INSUR_LIAB" -> context.resources.getString(R.string.insur_liab_tpsl)
            "INSUR_PLAN" -> context.resources.getString(R.string.insur_plan_tpsl)
            "ESCP_CLAUSE" -> context.resources.getString(R.string.escp_clause_tpsl)
            "RISK_SPEC" -> context.resources.getString(R.string.risk_spec_tpsl)
            "EXEMPT_DOC_SH" -> context.resources.getString(R.string.exempt_doc_sh_tpsl)
            "APPLY_NOTICE" -> context.resources.getString(R.string.apply_notice_tpsl)
            "INSUR_CLAUSE" -> context.resources.getString(R.string.insur_clause_tpsl)
            "HLTH_NOTICE" -> context.resources.getString(R.string.hlth_notice_tpsl)
            "APPLY_CONFIRM" -> context.resources.getString(R.string.apply_confirm_tpsl)
            else -> context.resources.getString(R.string.doc_name_default_tpsl)
        }

    /**
     * Shows the success overlay with the read or signed text, hides skip, and after 1 s tears down
     * and reports success along with any signed documents.
     */
    private fun onBrowseSuccess() {
        findViewById<View>(R.id.rl_browse_success_tpsl).bringToFrontWithVisibility()
          findViewById<TextView>(R.id.tv_next_step_tpsl).visibility = View.GONE
        findViewById<View>(R.id.ll_next_step_hint_tpsl).visibility = View.GONE
        findViewById<TextView>(R.id.tv_browse_success_tpsl).text =
            if (!needSign) "阅读完成" else "签名完成"

        mainHandler.postDelayed({
            findViewById<RelativeLayout>(R.id.rl_browse_success_tpsl).visibility = View.GONE
            cancelAll()
            listener.onNext(true, needSign, null, signedDocs, signStatus == SIGN.SIGNING)
        }, 1000)
    }

    /**
     * Used when the signing page closes: shows the signed text, then finishes through
     * onBrowseSuccessDone after 1 s.
     */
    private fun onSignedSuccess() {
        findViewById<View>(R.id.rl_browse_success_tpsl).bringToFrontWithVisibility()
        findViewById<TextView>(R.id.tv_next_step_tpsl).visibility = View.GONE
        findViewById<View>(R.id.ll_next_step_hint_tpsl).visibility = View.GONE
        findViewById<TextView>(R.id.tv_browse_success_tpsl).text = "签名完成"
        mainHandler.postDelayed({ onBrowseSuccessDone() }, 1000)
    }

    /**
     * Kept as a field so onPdfFinished can remove exactly this runnable with removeCallbacks.
     */
    private val showNextStepRunnable = Runnable { handleNextStep(true) }

    /**
     * Hides the overlay, tears down and reports success. It is declared as an extension on this
     * same class, so its receiver is this view.
     */
    private fun ElectronicSignView.onBrowseSuccessDone() {
        findViewById<RelativeLayout>(R.id.rl_browse_success_tpsl).visibility = View.GONE
        cancelAll()
        listener.onNext(true, needSign, null, signedDocs, signStatus == SIGN.SIGNING)
    }

    /**
     * Does nothing once signing has completed or while a sign web view is already open, so
     * repeated QR taps cannot stack pages.
     */
    private fun openSignWebView(){
        if (signStatus == SIGN.SIGNED || signWebView != null) return

        signWebView = BrowseWebView(
                context.applicationContext,
                true
        )
        signWebView!!.setWebClientCallback(this)
        findViewById<RelativeLayout>(R.id.rl_doc_root_tpsl).apply {
              addView(signWebView, MATCH_PARENT)
        }

        signAddress?.run {
            signWebView!!.loadUrl(this)
        }
    }

    /**
     * Resets the per-document reading state: the bottom guard, the start time, the countdown and
     * the countdown-finished flag.
     */
    private fun resetParams() {
        slide2Bottom = false
        readStartTime = System.currentTimeMillis()
        countDownNum = 0
        countDownFinish = false
    }

    /**
     * Runs for each PDF that loads. It shows the gesture hint, resets reading state and clears any
     * error. The QR tap area is added only for single-device signing that is still pending on the
     * last document.
     */
    override fun loadComplete(nbPages: Int) {

       findViewById<View>(R.id.ll_gif_gesture_tpsl).showVisibility()

        //重置参数
        resetParams()
        //显示PDF
        handleException()
        //是否单设备签署
        if (!signOnSingleDevice) return
        //不需要签署
        if (!needSign) return
        //是否已签
        if (signStatus == SIGN.SIGNED) return
        //不是最后一份文档
        if (docIndex != docItems.size) return

        //二维码点击区域
        clipView = View(context).also {

           // The tap area is 192 by 200 dp, centred at the bottom with a 50 dp margin, placed over
           // where the QR code appears once the bottom is reached.
           findViewById<PDFView>(R.id.pdfview_tpsl).addView(
                it,
                 RelativeLayout.LayoutParams(
                    DisplayUtils.dip2px(context, 192f),
                    DisplayUtils.dip2px(context, 200f)
                ).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                    addRule(RelativeLayout.CENTER_HORIZONTAL)
                    setMargins(0, 0, 0, DisplayUtils.dip2px(context, 50f))
                }
            )
        }
        clipView?.run {
            setOnClickListener {
                // With forced reading on, a tap works only after the QR countdown ends; with it
                // off, a tap always opens signing.
                if (!forceRead || (forceRead && countDownFinish)) {

                     openSignWebView()
                }
            }
            showVisibility(false)
        }
    }

    /**
     * Forwards the event as a handler message, so the UI change runs on the main looper.
     */
    override fun onDownloadStart() {
        mainHandler.sendEmptyMessage(MESSAGE.DOWNLOAD_START)
    }

    override fun onDownloadProgress(progress: Int) {

    }

    /**
     * The file path travels as the message obj; handleMessage checks that it is a String.
     */
    override fun onDownloadFinish(filePath: String) {
        mainHandler.apply {
            sendMessage(
                Message.obtain().apply {
                    what = MESSAGE.DOWNLOAD_FINISH
                    obj = filePath
                }
            )
        }
    }

    /**
     * Logs the error and sends the fail message; the URL is not used.
     */
    override fun onDownloadFail(errorMessage: String, url: String) {
        Log.d("electronic_view", errorMessage)
        mainHandler.sendEmptyMessage(MESSAGE.DOWNLOAD_FAIL)
    }

    /**
     * Callbacks for the host. onNext reports, in order, success, whether signing was needed, the
     * failure reason, the signed documents and whether signing was still pending.
     */
    interface OnElectronicSignListener {
        fun onClose()

        //成功失败 是否需要签署 失败原因 已签文档 是否在签署中
        fun onNext(
            success: Boolean,
            needDocSign: Boolean,
            failReason: String?,
            signedDocs: ArrayList<SignedDocs>?,
            isSigning: Boolean
        )

        /**
         * Passes the QR bitmap and whether skip may be shown after the code was scanned.
         */
        fun onQRCodeScanned(bitmap: Bitmap, showNextStep: Boolean)

        /**
         * Called only in the multi-device flow, once polling sees the signature complete.
         */
        fun onSigned()
    }

    /**
     * 查询二维码状态
     * qrcodeState:
     *   2-已扫描
     *   3-已过期
     */
    internal suspend fun checkQRCodeStatusResponse(): Response<QRCodeStatusResponse> {
        // Blocks the calling thread, so callers run it on the common pool. qrcodeId!! throws when
        // it is null, and pollQRCodeStatus's catch absorbs that.
        return service.checkQRCodeStatus(qrcodeId!!).blockingFirst()
    }

    /**
     * Document numbers are joined with "|"; a missing category or list becomes an empty value.
     */
    internal suspend fun obtainDocsResponse(): Response<DocItemResponse> {
        return service.obtainDocument(
            docShow?.docCategory ?: "",
            StringUtils.policyNum2Str(docShow?.docNums ?: ArrayList(), "|"),
            Configs.agentInfo.orgCode,
            Configs.agentInfo.agentCode,
            electronicSignInfo.recordType,
            electronicSignInfo.busiNums,
            recordingNo
        ).blockingFirst()
    }

    /**
     * Hides the loading view and offers an OBTAIN retry.
     */
    internal suspend fun hideLoadingAndHandleError() {
        findViewById<LinearLayout>(R.id.ll_loading_dialog_tpsl).showVisibility(false)
        handleException(DocException.OBTAIN)
    }

    /**
     * Stores the sign and QR ids and the signing address, then renders a 192 dp QR bitmap. If the
     * bitmap is null, an OBTAIN error is raised; otherwise the document at docIndex (still 0 here)
     * is downloaded.
     */
    internal suspend fun handleQRCodeResult(response: Response<QRCodeResponse>) {
        val data = response.data
        if (response.isSuccess && data != null) {
            handleException()
            docSignId = data.docsignId
            qrcodeId = data.qrcode.qrcodeId
            signAddress = data.qrcode.qrcodeContent
            qrcodeImage =
                BitmapUtils.generateQRImage(
                    data.qrcode.qrcodeContent,
                    DisplayUtils.dip2px(context, 192f),
                    DisplayUtils.dip2px(context, 192f)
                )
            if (qrcodeImage == null) {
                showToast(context, "二维码生成失败")
                handleException(DocException.OBTAIN)
            } else {
                download(docItems[docIndex].docUrl, createPdfFilePath())
            }
        } else {
            findViewById<LinearLayout>(R.id.ll_loading_dialog_tpsl).showVisibility(false)
            handleException(DocException.OBTAIN)
        }
    }

    internal suspend fun obtainSignResultResponse(): Response<SignedResponse> {
        return service.obtainSignResult(docSignId!!).blockingFirst()
    }

    /**
     * 轮询查询
     */
    internal suspend fun pollQRCodeStatus() {
        try {
            val response = withContextCommonPool { checkQRCodeStatusResponse() }
            val data = response.data
            if (response.isSuccess && data != null) {
                when (data.qrcodeState) {
                    QRCodeStatus.SCANNED -> {//已扫描
                        cancelPolling4QRCode()
                        handleNextStep(false)
                        qrcodeImage?.apply {
                            // A null blockOnFailure counts as "N", so skip is allowed; any other
                            // value disallows it.
                            val required = stepItem.blockOnFailure?.let {it == "N"} ?: true
                            listener.onQRCodeScanned(this, required)
                            polling4Sign()//轮询查询用户签署结果
                        }
                    }
                    3 -> {
                        cancelPolling4QRCode()
                        showToast(context, "二维码已过期, 请重试")
                        handleException(DocException.OBTAIN)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only a COMPLETED status that carries signedDocs ends the loop. It marks SIGNED and dismisses
     * the skip dialog. The multi-device flow then notifies the host; the single-device flow
     * removes the sign web view. docIndex then restarts at 0 to walk the signed copies from the
     * first one.
     */
    private suspend fun pollSignStatus() {
        try {
            val response = withContextCommonPool { obtainSignResultResponse() }
            if (response.isSuccess && response.data != null && response.data.status == SignedStatus.COMPLETED && response.data.signedDocs != null) {
                cancelPolling4Sign()
                handleNextStep(false)
                signStatus = SIGN.SIGNED
                skipDialog?.dismiss()
                if (!signOnSingleDevice) {
                    listener.onSigned()
                } else {
                    if (signWebView != null) {
                        findViewById<RelativeLayout>(R.id.rl_doc_root_tpsl).removeView(signWebView as View)
                    }
                    signWebView?.onDestroy()
                    signWebView = null
                }
                docIndex = 0
                signedDocs = response.data.signedDocs
                download(signedDocs!![docIndex].docUrl, createPdfFilePath())
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
