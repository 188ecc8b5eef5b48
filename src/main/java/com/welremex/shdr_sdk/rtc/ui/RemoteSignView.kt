/*
 * Runs one step of a remote signing session as an Android view. Depending on romateSignType, it
 * fetches documents for reading, opens a signing web page, or waits for a signature image. In the
 * document path, the presenter fetches documents and an optional QR code and pushes meeting
 * messages. PDFs are downloaded and shown in a PDFView; other documents load in a BrowseWebView.
 * Presenter results arrive through the IRemoteSignView callbacks, and download callbacks are
 * routed onto the main thread through mainHandler messages. Scrolling is pushed out as progress,
 * or remote progress is polled and replayed. All of this shares docIndex, signStatus, the
 * messageType/messageBody pair and mainHandler's queue, which several methods clear entirely. The
 * constructor runs init, and setOnElectronicSignListener must be called before any listener
 * callback fires.
 */
package com.welremex.shdr_sdk.rtc.ui

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.net.http.SslError
import android.os.Build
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
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.elvishew.xlog.XLog
import com.example.common.utils.Base64Utils
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.PdfFile
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener
import com.github.barteksc.pdfviewer.listener.OnShowExtraListener
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.dialog.BaseSelectDialog
import com.welremex.shdr_sdk.dialog.WarningDialog
import com.welremex.shdr_sdk.extensions.MATCH_PARENT
import com.welremex.shdr_sdk.extensions.bringToFrontWithVisibility
import com.welremex.shdr_sdk.extensions.normalize
import com.welremex.shdr_sdk.extensions.normalize2Float
import com.welremex.shdr_sdk.extensions.setClickState
import com.welremex.shdr_sdk.extensions.showToast
import com.welremex.shdr_sdk.extensions.showVisibility
import com.welremex.shdr_sdk.extensions.showWithCondition
import com.welremex.shdr_sdk.record.download.DownloadManager
import com.welremex.shdr_sdk.record.download.OnDownloadListener
import com.welremex.shdr_sdk.record.ui.BrowseWebView
import com.welremex.shdr_sdk.rtc.MeetingActivity
import com.welremex.shdr_sdk.rtc.contract.IRemoteSignPresenter
import com.welremex.shdr_sdk.rtc.contract.IRemoteSignView
import com.welremex.shdr_sdk.rtc.contract.RemoteSignPresenter
import com.welremex.shdr_sdk.rtc.message.DocInfo
import com.welremex.shdr_sdk.rtc.message.DocMessageBody
import com.welremex.shdr_sdk.rtc.message.DocProgressMessageBody
import com.welremex.shdr_sdk.rtc.message.MessageManager
import com.welremex.shdr_sdk.rtc.message.SignMessageBody
import com.welremex.shdr_sdk.rtc.message.SignedMessageBody
import com.welremex.shdr_sdk.service.model.DocItem
import com.welremex.shdr_sdk.service.model.DocItemResponse
import com.welremex.shdr_sdk.service.model.DocShow
import com.welremex.shdr_sdk.service.model.ElectronicSignConfig
import com.welremex.shdr_sdk.service.model.ElectronicSignInfo
import com.welremex.shdr_sdk.service.model.PolicyItem
import com.welremex.shdr_sdk.service.model.QRCodeResponse
import com.welremex.shdr_sdk.service.model.QRCodeStatusResponse
import com.welremex.shdr_sdk.service.model.QueryMessageRequest
import com.welremex.shdr_sdk.service.model.QueryMessageResponse
import com.welremex.shdr_sdk.service.model.SignRequest
import com.welremex.shdr_sdk.service.model.SignedDocs
import com.welremex.shdr_sdk.service.model.SignedResponse
import com.welremex.shdr_sdk.service.model.StepItem
import com.welremex.shdr_sdk.service.model.SubmitMessageResponse
import com.welremex.shdr_sdk.utils.BitmapUtils
import com.welremex.shdr_sdk.utils.Configs
import com.welremex.shdr_sdk.utils.DisplayUtils
import com.welremex.shdr_sdk.utils.SignedStatus
import com.welremex.shdr_sdk.utils.StringUtils

import java.io.File

class RemoteSignView : LinearLayout,
        IRemoteSignView, OnDownloadListener,
        OnPageChangeListener, OnPageErrorListener, OnPageScrollListener,
        OnLoadCompleteListener, OnShowExtraListener, BrowseWebView.WebClientCallback {

    /**
     * Seconds left in the forced-read countdown. onPageScrolled sets it when the bottom is reached
     * early, startCountDown and startQrCodeCountDown decrement it, and resetParams and
     * loadComplete zero it.
     */
    private var countDownNum = 0
    /**
     * Set once the QR countdown ends; it gates clipView clicks and hides the countdown overlay
     * drawn in showExtraContent.
     */
    private var countDownFinish = false

    private lateinit var recordingNo: String
    private lateinit var stepItem: StepItem
    private lateinit var electronicSignInfo: ElectronicSignInfo
    /**
     * Chooses the obtainDocs branch: BROWSE_CONTRACT, REMOTE_SIGN_CONTRACT or SHOW_SIGN_IMAGE.
     */
    private lateinit var romateSignType: String
    private lateinit var singRole: String//代理人签署
    private lateinit var signName: String
    private lateinit var signIDNumber: String
    /**
     * Filled by obtainQRCodeSucc; while it is null, the polling4QRCode runnable returns without
     * rescheduling itself.
     */
    private var qrcodeId: String? = null
    /**
     * Filled by obtainQRCodeSucc; while it is null, the polling4Sign runnable returns without
     * rescheduling itself.
     */
    private var docSignId: String? = null
    private var signWebView: BrowseWebView? = null
    /**
     * After signing completes, this list replaces docItems as the source for doc messages,
     * downloads and URLs.
     */
    private var signedDocs: ArrayList<SignedDocs>? = null
    private lateinit var listener: OnElectronicSignListener
    private lateinit var mainHandler: Handler
    /**
     * Always read together with messageType by submitMessage, so both must be set before each
     * submit; the retry button in showMessageExceptionDialog resends whatever pair is current.
     */
    private var messageBody: Any? = null
    private var messageExceptionDialog: BaseSelectDialog? = null
    private lateinit var presenter: IRemoteSignPresenter
    private var webView: BrowseWebView? = null
    private lateinit var currentFilePath: String
    /**
     * Records which step failed, so the reload button reruns that same step: fetch, download, or
     * re-render of currentFilePath.
     */
    private var docException = 0
    private var messageType = UHI_MESSAGE_SIGN
    /**
     * Reveals the skip button and hint; it is posted with 20 s delays after HTML loads and in the
     * signature-image mode.
     */
    private var showNextStepRunnable = Runnable { handleNextStep(true) }
    private var showCustomerSlideRunnable = Runnable {
        findViewById<LinearLayout>(R.id.ll_customer_slide_tpsl).showVisibility(false)
    }
    /**
     * Created once from the application context at construction; it is only attached in
     * SHOW_SIGN_IMAGE mode and receives the decoded signature.
     */
    private var signedImageView = ImageView(context.applicationContext)
    private lateinit var dirPath: String
    private lateinit var docItems: ArrayList<DocItem>
    /**
     * Position in the current document list. It is incremented when a PDF download finishes or a
     * web view reports onPdfFinished, so during reading it points one past the displayed document.
     * It resets to 0 when signing completes.
     */
    private var docIndex = 0
    private var docShow: DocShow? = null

    /**
     * Blocks the next-document button while a doc message is in flight; it is cleared only in the
     * DocMessageBody branches of submitMessageSucc and submitMessageFail.
     */
    private var isSendingMessage = false
    /**
     * The repeating runnable that pushes progress or signed messages; it is kept so it can be
     * removed before a replacement is posted.
     */
    private var sendMessageRunnable: Runnable? = null

    /**
     * True from resetParams until loadComplete, so remote read percentages arriving during a
     * document switch are not replayed onto the new document.
     */
    private var ignoreReadPercent = false

    /**
     * Last progress value sent; the progress sender skips sending while currentProgress still
     * equals it.
     */
    private var preProgress = 0
    /**
     * Last remote percentage replayed; 0 means none has been seen yet, which also keeps the 100%
     * finish shortcut from firing on the first response.
     */
    private var preReadPercent = 0
    private var roomId: Int = 0
    private lateinit var userId: String

    private var valueAnimator: ValueAnimator? = null
    private var skipDialog: WarningDialog? = null
    /**
     * Local scroll position of the shown document as a percentage, written by onPageScrolled for
     * PDFs and onPageScroll for web content.
     */
    private var currentProgress = 0

    /**
     * Makes the reading-finished hint appear only once per document; resetParams re-arms it.
     */
    private var showCustomerSlideBottom = true
    /**
     * Sent to listener.onNext when the step is abandoned; handleNextStep recomputes it and
     * setFailReason overrides it.
     */
    private var failReason: String? = null

    private var signAddress: String? = null

    /**
     * Start of reading for the current document, used to compute how many seconds were spent
     * before the bottom was reached.
     */
    private var readStartTime = 0L
    /**
     * Required reading time in seconds; the default -1 means readTime < forceReadDuration never
     * holds, so no countdown starts.
     */
    private var forceReadDuration = -1
    /**
     * Ends the self-repeating progress and signature queries; allowCustomerSlide clears it, and
     * cancelAll and disAllowCustomerSlide set it.
     */
    private var stopQueryDocProgress = false
    private var curSignedBase64Str:String = ""
    private var showGesture = true
    /**
     * When true, signing happens on this device through clipView and signWebView instead of a
     * scanned QR code.
     */
    private var signOnSingleDevice = false
    private var forceRead = false
    private var needSign = true
    private var isDownloading = false
    /**
     * Moves from SIGN_STATUS_UN_SIGN to SIGN_STATUS_SIGNING when polling starts, and to
     * SIGN_STATUS_SIGNED on a completed sign result.
     */
    private var signStatus = SIGN_STATUS_UN_SIGN
    /**
     * Passed to listener.onNext as isSigning; true from the QR scan until the sign result
     * completes.
     */
    private var isFullScreen = false
    /**
     * Latch so bottom-of-document handling runs once per document in onPageScrolled.
     */
    private var slide2Bottom = false
    private lateinit var countDownTextPaint: TextPaint
    private lateinit var shadowPaint: Paint
    private lateinit var textPaint: TextPaint
    /**
     * Drawn into the PDF's extra area by showExtraContent; while it is null nothing is drawn
     * there.
     */
    private var qrcodeImage: Bitmap? = null
    /**
     * Transparent tap target placed over the QR area of the last document in single-device
     * signing; it opens the signing page.
     */
    private var clipView: View? = null


    /**
     * Called from both constructors and fills every lateinit field, so nothing else may run before
     * it. It attaches the presenter, copies the config with defaults, and builds the paints used
     * by showExtraContent. It then creates the main-thread handler and ensures the PDF directory
     * exists. Finally it sets up the widgets and starts obtainDocs.
     */
    private fun init(
        recordingNo:String,
        stepItem: StepItem,
        info: ElectronicSignInfo,
        config: ElectronicSignConfig,
        roomId: Int,
        userId:String,
        romateSignType:String,
        singRole: String,
        signName: String,
        signIDNumber: String
    ) {
        LayoutInflater.from(context).inflate(R.layout.layout_remote_sign_tpsl, this, true)
        presenter = RemoteSignPresenter()
        presenter.attach(this)
        this.recordingNo = recordingNo
        this.stepItem = stepItem
        this.electronicSignInfo = info
        this.docShow = stepItem.docShow
        // A missing docShow or needSign means signing mode.
        this.needSign = docShow?.needSign ?: true
        this.signOnSingleDevice = config.signOnSingleDevice ?: false
        this.forceRead = config.forceReadConfig?.on ?: false
        this.forceReadDuration = config.forceReadConfig?.duration ?: -1
        this.roomId = roomId
        this.userId = userId
        this.romateSignType = romateSignType
        this.singRole = singRole
        this.signName = signName
        this.signIDNumber = signIDNumber

        textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            textSize = DisplayUtils.dip2px(context, 16f).toFloat()
            color = Color.parseColor("#3B3B3B")
        }
        shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            color = Color.parseColor("#F2FFFFFF")
        }
        countDownTextPaint = TextPaint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
            textSize = DisplayUtils.dip2px(context, 24f).toFloat()
            color = Color.parseColor("#000000")
        }

        // Download callbacks arrive as messages here, so their UI work runs on the main looper; a
        // failure message is only acted on from API 19 upward.
        mainHandler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                when(msg.what) {
                    MSG_DOWNLOAD_START -> { handleDownloadStart() }
                    // The finish message must carry the file path as a String; any other obj is
                    // dropped.
                    MSG_DOWNLOAD_FINISH -> { (msg.obj as? String)?.let { handleDownloadFinish(it) } }
                    MSG_DOWNLOAD_FAIL -> {if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {  handleDownloadFail() }}
                }
            }
        }
        // Downloaded PDFs go into a pdfFiles folder under the app-specific external files
        // directory, each named by createPdfFilePath.
        dirPath = context.getExternalFilesDir("").toString() + DIR_PATH
        val dirFile = File(dirPath)
        if (!dirFile.exists()) { dirFile.mkdirs() }
        initWidget()
        obtainDocs()
    }

    /**
     * Fills the title and prompt texts and wires the close, skip, next-document, finish and reload
     * buttons. It ends with handleNextStep(false), which hides the skip controls and clears
     * failReason.
     */
    private fun initWidget() {
        findViewById<TextView>(R.id.tv_electronic_sign_title_tpsl).text = "${stepItem.stepName} (${electronicSignInfo.stepIndex})"
        findViewById<TextView>(R.id.tv_electronic_sign_content_tpsl).text = "${stepItem.talkContent}${stepItem.question}"
        // listener is lateinit, so a tap before setOnElectronicSignListener throws
        // UninitializedPropertyAccessException.
        findViewById<ImageView>(R.id.iv_electronic_sign_close_tpsl).setOnClickListener { listener.onClose() }
        findViewById<TextView>(R.id.tv_next_step_tpsl).setOnClickListener { showSkipDialog() }
        findViewById<TextView>(R.id.tv_next_doc_tpsl).setOnClickListener {
            // In read-only mode with a web view open, the next document loads straight into it.
            // Otherwise a doc message is sent first, and its success in submitMessageSucc loads
            // the document.
            if (!needSign && webView != null && docIndex < docItems.size) {
                webView?.loadUrl(docItems[docIndex].docUrl)
            } else if (!isDownloading && !isSendingMessage) {
                // Stops the progress sender and resets preProgress so the first progress of the
                // next document is not suppressed as unchanged.
                sendMessageRunnable?.let { preProgress = 0; mainHandler.removeCallbacks(it) }
                sendDocMessage()
            }
        }

        findViewById<TextView>(R.id.tv_sign_finish_tpsl).setOnClickListener{
            findViewById<TextView>(R.id.tv_sign_finish_tpsl).showVisibility(false)
            onBrowseSuccess()
        }

        // Dispatches on docException; -1 or any other value matches no branch and does nothing.
        findViewById<TextView>(R.id.tv_reload_tpsl).setOnClickListener {
            when(docException) {
                EXCEPTION_OBTAIN_DOC -> obtainDocs()
                EXCEPTION_DOWNLOAD -> { downloadDoc() }
                EXCEPTION_WEBVIEW -> { showDocument(currentFilePath) }
            }
        }
        handleNextStep(false)
    }

    /**
     * Tears the step down: it cancels presenter work and downloads, detaches and destroys both web
     * views, drops every handler task, stops the query loops and cancels the scroll animation.
     * Each path that reports to listener.onNext calls it first.
     */
    fun cancelAll() {
        presenter.cancelAll()
        DownloadManager.getInstance().cancelAll()
        webView?.let {
            findViewById<RelativeLayout>(R.id.rl_doc_root_tpsl).removeView(webView)
        }
        webView?.onDestroy()
        webView = null
        signWebView?.let {
            findViewById<RelativeLayout>(R.id.rl_doc_root_tpsl).removeView(signWebView)
        }
        signWebView?.onDestroy()
        signWebView = null
        // A null token removes every pending runnable and message, including polls, countdowns,
        // delayed skip reveals and download messages.
        mainHandler.removeCallbacksAndMessages(null)
        stopQueryDocProgress = true
        cancelValueAnimator()
    }

    /**
     * This clears the whole handler queue, not only the poll, so any pending countdown, skip
     * reveal or progress sender is dropped as well.
     */
    private fun cancelPolling4QRCode() {
        presenter.cancelPolling4QRCode()
        mainHandler.removeCallbacksAndMessages(null)
    }

    /**
     * Like cancelPolling4QRCode, it empties the entire handler queue along with stopping the
     * presenter's sign polling.
     */
    private fun cancelPolling4Sign() {
        presenter.cancelPolling4Sign()
        mainHandler.removeCallbacksAndMessages(null)
    }

    private fun cancelValueAnimator() {
        valueAnimator?.cancel()
        valueAnimator = null
    }

    fun setOnElectronicSignListener(listener: OnElectronicSignListener) {
        this.listener = listener
    }

    /**
     * Shows or hides the skip button and hint, and keeps failReason in step. It is null when
     * hidden. When shown, it is the browse-failure text in read-only mode; otherwise it depends on
     * signStatus: signing, already signed, or not yet signing.
     */
    private fun handleNextStep(show: Boolean) {
        findViewById<TextView>(R.id.tv_next_step_tpsl).showVisibility(show)
        findViewById<View>(R.id.ll_next_step_hint_tpsl).showVisibility(show)
        failReason = if (!show) null else {
            if (!needSign) context.resources.getString(R.string.browse_fail_tpsl)
            else when (signStatus) {
                SIGN_STATUS_SIGNING -> context.resources.getString(R.string.sign_fail_tpsl)
                SIGN_STATUS_SIGNED -> context.resources.getString(R.string.later_sign_fail_tpsl)
                else -> context.resources.getString(R.string.pre_sign_fail_tpsl)
            }
        }
    }

    fun setFailReason(failReason: String) {
        this.failReason = failReason
    }

    /**
     * The dialog is built on first use and reused. Confirming tears everything down and reports an
     * unsuccessful step with the current failReason and isFullScreen.
     */
    fun showSkipDialog() {
        if (skipDialog == null) {
            skipDialog = WarningDialog.Builder()
                .setContext(context)
                .setWarningText("环节未完成")
                .setQuestionText("是否退出")
                .setIsConfirmSelected(false)
                .setOnCancelListener { skipDialog!!.dismiss() }
                .setOnConfirmListener {
                    cancelAll()
                    skipDialog!!.dismiss()
                    listener.onNext(false, needSign, failReason, null, isFullScreen)
                }
                .build().apply { setCanceledOnTouchOutside(false) }
        }
        skipDialog?.show()
    }

    /**
     * Hands control to the remote reader. Local dragging is disabled, the local progress sender is
     * stopped, and the repeating remote progress query starts.
     */
    fun allowCustomerSlide() {
        // The PDFView changes are posted to the view's queue, so they run after any pending layout
        // work on the main thread.
        post {
            findViewById<PDFView>(R.id.pdfview_tpsl).disableDrag()
            findViewById<PDFView>(R.id.pdfview_tpsl).disableScrollHandle()
        }
        webView?.disableDrag()
        stopQueryDocProgress = false
        sendMessageRunnable?.let { mainHandler.removeCallbacks(it) }
        queryDocProgress()
    }

    /**
     * Gives control back to local scrolling. It stops replaying remote progress, cancels any
     * replay animation and restarts the progress sender before re-enabling dragging.
     */
    fun disAllowCustomerSlide(){
        cancelValueAnimator()
        stopQueryDocProgress = true
        sendDocProgressMessage()
        findViewById<PDFView>(R.id.pdfview_tpsl).enableDrag()
        findViewById<PDFView>(R.id.pdfview_tpsl).enableScrollHandle()
        webView?.enableDrag()
    }

    fun stopQueryDocProgress() {
        this.stopQueryDocProgress = true
    }

    /**
     * Each success or failure callback calls this again, forming a loop that only
     * stopQueryDocProgress or an early return in queryDocProgressSucc ends. The request uses the
     * shared MeetingActivity.msgId, which responses advance.
     */
    private fun queryDocProgress() {
        presenter.queryDocProgress(QueryMessageRequest(MeetingActivity.msgId, APP_TYPE, roomId, userId))
    }

    /**
     * Forms a loop with querySignedSucc and querySignedFail, re-querying until a response carries
     * a signature image.
     */
    private fun querySigned(){
        presenter.querySignedProgress(QueryMessageRequest(MeetingActivity.msgId, APP_TYPE, roomId, userId))
    }


    /**
     * The dialog is built once and reused. Retry resubmits the current messageType/messageBody
     * pair, and skip tears down and reports an unsuccessful step.
     */
    private fun showMessageExceptionDialog() {
        if (messageExceptionDialog == null) {
            messageExceptionDialog = BaseSelectDialog.Builder()
                .setContext(context)
                .setMessage("消息推送失败，是否跳过该环节？")
                .setConfirmText("跳过")
                .setCancelText("重试")
                .setOnCancelListener {
                    messageExceptionDialog!!.dismiss()
                    submitMessage()
                }
                .setOnConfirmListener {
                    cancelAll()
                    messageExceptionDialog!!.dismiss()
                    listener.onNext(false, needSign, failReason, null, isFullScreen)
                }
                .build()
        }
        messageExceptionDialog?.show()
        messageExceptionDialog?.setCanceledOnTouchOutside(false)
    }

    //查询资料
    private fun obtainDocs() {
        // The loading overlay stays up until a success, failure or page-finished callback hides
        // it; a romateSignType outside the three constants leaves it showing.
        findViewById<LinearLayout>(R.id.ll_loading_dialog_tpsl).bringToFrontWithVisibility()
        when(romateSignType){
            BROWSE_CONTRACT->{
                var docCategory = docShow?.docCategory ?: ""
                // Document numbers are joined with a "|" separator into one request parameter.
                var docNum = StringUtils.policyNum2Str(docShow?.docNums ?: arrayListOf(), "|")
                var orgCode = Configs.agentInfo.orgCode
                var agentCode = Configs.agentInfo.agentCode
                var recordType = electronicSignInfo.recordType
                var busiNums = electronicSignInfo.busiNums
                presenter.obtainDocument(docCategory,docNum,orgCode,agentCode,recordType,busiNums,recordingNo)
            }
            REMOTE_SIGN_CONTRACT-> {
                // The signing page address carries the sign role, business numbers, signer name
                // and ID number as query parameters.
                signAddress =
                    "https://sign-portal.example/shdr/sign/index.html?role=${singRole}&busiNums=${electronicSignInfo.busiNums}&name=${signName}&idNo=${signIDNumber}&isApp=1"
                openSignWebView()
            }
            // Shows the blank image view and starts the signature query loop; the skip button
            // appears after 20 s unless a signature arrives first and tears everything down.
            SHOW_SIGN_IMAGE->{
                openImageView()
                querySigned()
                mainHandler.postDelayed(showNextStepRunnable, 1000 * 20)
            }
        }
    }

    /**
     * The download reports back to this view through the OnDownloadListener callbacks.
     */
    private fun download(url: String, filePath: String) {
        DownloadManager.getInstance().download(url, filePath, this)
    }

    /**
     * Picks the document at docIndex from signedDocs once signed, otherwise from docItems; an
     * index outside the list starts no download and leaves the loading state unchanged.
     */
    private fun downloadDoc() {
        if (needSign && isSigned()) {
            signedDocs?.let {
                if (docIndex < it.size) {
                    download(it[docIndex].docUrl,createPdfFilePath())
                }
            }
        } else {
            if (docIndex < docItems.size && docIndex>=0) {
                download(docItems[docIndex].docUrl, createPdfFilePath())
            }
        }
    }

    /**
     * The default -1 clears the error state. Any other code stores the failing step, shows the
     * matching reload label and hides the PDF. The skip button shows on error unless
     * blockOnFailure is "Y"; with blockOnFailure null or any other value, it follows the error
     * state.
     */
    private fun handleException(exception: Int = -1) {
        docException = exception
        val showException = exception != -1
        val showReload = when (exception) {
            EXCEPTION_OBTAIN_DOC -> "点击重新获取文件"
            EXCEPTION_DOWNLOAD -> "点击重新下载文件"
            EXCEPTION_WEBVIEW -> "点击重新打开文件"
            else -> ""
        }
        findViewById<TextView>(R.id.tv_reload_tpsl).text = showReload
        findViewById<RelativeLayout>(R.id.rl_exception_tpsl).showVisibility(showException)
        handleNextStep(
            if (stepItem.blockOnFailure != null)
                stepItem.blockOnFailure != "Y" && showException
            else showException
        )
        if (!showException) {
            if (findViewById<PDFView>(R.id.pdfview_tpsl).visibility != VISIBLE) {
                findViewById<PDFView>(R.id.pdfview_tpsl).showVisibility()
            }
        } else {
            findViewById<PDFView>(R.id.pdfview_tpsl).showVisibility(false)
        }
    }

    /**
     * Named by the current time in milliseconds, so each download gets a new file rather than
     * overwriting the previous one.
     */
    private fun createPdfFilePath(): String = "$dirPath/${System.currentTimeMillis()}.pdf"

    /**
     * Builds the QR request from the recording info, the agent config and docShow. docShow.signers
     * must be non-null, or the !! throws NullPointerException.
     */
    private fun createQRCodeRequest(): SignRequest {
        var policyItem = PolicyItem(
            electronicSignInfo.recordType,
            electronicSignInfo.busiNums,
            Configs.agentInfo.agentCode,
            Configs.agentInfo.name,
            Configs.agentInfo.orgCode,
            electronicSignInfo.appntName,
            electronicSignInfo.appntGender
        )
        var docCategory = docShow?.docCategory ?: ""
        var docNums = docShow?.docNums ?: arrayListOf()
        var signers = docShow?.signers
        return SignRequest(docCategory, docNums, policyItem, signers!!, recordingNo)
    }

    //轮询二维码状态
    private fun polling4QRCode() {
        // Marks signing as in progress. Unless blockOnFailure says otherwise ("N" or absent allows
        // it), the skip button appears after 15 s. Status checks begin after 5 s and repeat every
        // second until a QR state change clears the handler queue.
        signStatus = SIGN_STATUS_SIGNING
        if (stepItem.blockOnFailure == null || stepItem.blockOnFailure == "N") {
            mainHandler.postDelayed({ handleNextStep(true) }, 1000 * 15)
        }
        mainHandler.postDelayed(object : Runnable {
            override fun run() {
                // Returning without reposting ends the loop for good; a later start needs another
                // polling4QRCode call.
                if (qrcodeId == null) return
                Log.d("electronic_view", "polling4QRCode")
                presenter.checkQRCodeStatus(qrcodeId!!)
                mainHandler.postDelayed(this, 1000 * 1)
            }
        }, 1000 * 5)
    }

    //轮询签名结果
    private fun polling4Sign() {
        // Marks signing as in progress. In single-device mode it arms the 15 s skip reveal under
        // the same blockOnFailure rule. Otherwise it first empties the handler queue, dropping the
        // QR-stage skip reveal. Result checks start after 15 s and repeat every 3 s.
        signStatus = SIGN_STATUS_SIGNING
        if (signOnSingleDevice) {
            if (stepItem.blockOnFailure == null || stepItem.blockOnFailure == "N") {
                mainHandler.postDelayed({ handleNextStep(true) }, 1000 * 15)
            }
        }else{
            mainHandler.removeCallbacksAndMessages(null)
        }
        mainHandler.postDelayed(object : Runnable {
            override fun run() {
                if (docSignId == null) return
                Log.d("electronic_view", "polling4Sign")
                presenter.obtainSignResult(docSignId!!)
                mainHandler.postDelayed(this, 1000 * 3)
            }
        }, (3000 * 5).toLong())
    }



    /**
     * Announces the document at docIndex to the meeting and raises the loading overlay; the actual
     * download or web load happens once submitMessageSucc sees the doc reply.
     */
    private fun sendDocMessage() {
        val llLoadingDialog = findViewById<LinearLayout>(R.id.ll_loading_dialog_tpsl)
        if (llLoadingDialog.visibility!=VISIBLE)
            llLoadingDialog.visibility = VISIBLE
        isSendingMessage = true
        // After signing, signedDocs are converted to DocItem so both lists feed the same message
        // type.
        val docItemsTemp = if (needSign && isSigned()) {
           signedDocs?.map { DocItem(it.docCategory, it.docNum, it.docName,it.docType,it.docUrl) } ?: arrayListOf()
        } else docItems
        // True only in signing mode when docIndex is the last entry of the current list. For
        // example, with three unsigned docItems and docIndex 2, it is true, as is the final isLast
        // flag.
        val needSignDocs = if (!needSign) false
        else if (isSigned()) docIndex == signedDocs!!.size-1
        else docIndex == docItems.size-1

        // Signer names for the message; an empty list is sent as null.
        var u_customers = arrayListOf<String>()
        stepItem.docShow?.signers?.let { it.forEach {
            u_customers.add(it.person.name)
        } }

        messageType = UHI_MESSAGE_DOC
        messageBody = DocMessageBody(
            stepItem.stepID, stepItem.stepName,
            electronicSignInfo.stepIndex, "${stepItem.talkContent}${stepItem.question}",
            if (u_customers.isEmpty()) null else u_customers,
            docItemsTemp[docIndex],
            needSignDocs, isSigned(),
            docIndex == docItemsTemp.size-1)
        submitMessage()
    }

    /**
     * Replaces any running sender with one that first runs after 100 ms and then every second,
     * submitting only when currentProgress has changed since the last send.
     */
    private fun sendDocProgressMessage() {
        sendMessageRunnable?.let { mainHandler.removeCallbacks(it) }
        sendMessageRunnable = object : Runnable {
            override fun run() {
                if (currentProgress == preProgress) {
                    mainHandler.postDelayed(this, 1000 * 1)
                    return
                }
                // The document list is re-evaluated on every tick, so a switch to signedDocs
                // mid-read is picked up.
                val docItemsTemp = if (needSign && isSigned()) {
                    signedDocs?.map { DocItem(it.docCategory, it.docNum, it.docName,it.docType,it.docUrl) } ?: arrayListOf()
                } else docItems
                preProgress = currentProgress
                messageType = UHI_MESSAGE_PROGRESS
                // docIndex - 1 is used because docIndex has already moved past the displayed
                // document. For example, after the first PDF download docIndex is 1, and a
                // progress of 96 sends docItems[0] with the bottom flag set (96 >= 95). Otherwise
                // the last document is described.
                if (docItemsTemp.size > docIndex - 1) {
                    messageBody = DocProgressMessageBody(
                            currentProgress >= 95,
                            DocInfo(docItemsTemp[docIndex -1].docCategory ?: "", docItemsTemp[docIndex -1].docNum ?: ""),
                            stepItem.stepID, 0, arrayListOf(currentProgress))
                }else{
                    messageBody = DocProgressMessageBody(
                            currentProgress >= 95,
                            DocInfo(docItemsTemp.last().docCategory ?: "", docItemsTemp.last().docNum ?: ""),
                            stepItem.stepID, 0, arrayListOf(currentProgress))
                }
                submitMessage()
                mainHandler.postDelayed(this, 1000 * 1)
            }
        }
        mainHandler.postDelayed(sendMessageRunnable!!, 100)
    }

    /**
     * Re-posts itself every second. While curSignedBase64Str is non-empty it only waits; otherwise
     * it submits a SignedMessageBody each tick.
     */
    private fun sendSignedMessage() {
        sendMessageRunnable = object : Runnable {
            override fun run() {
                if (curSignedBase64Str.length>0){
                    mainHandler.postDelayed(this, 1000)
                    return
                }
                messageType = UHI_MESSAGE_SIGNED
                messageBody = SignedMessageBody("",stepItem.stepID,"1")
                submitMessage()
                mainHandler.postDelayed(this, 1000)
            }
        }
        mainHandler.postDelayed(sendMessageRunnable!!, 100)
    }

    private fun isSigned(): Boolean = signStatus == SIGN_STATUS_SIGNED

    /**
     * Sets isDownloading so the next-document button ignores taps during the download.
     */
    private fun handleDownloadStart() {
        isDownloading = true
        Log.d("download_docs", "download start")
    }

    /**
     * Dropped once the view is detached. Otherwise it hides the loading overlay and shows the
     * download error, whose reload button calls downloadDoc again.
     */
    private fun handleDownloadFail() {
        if (!isAttachedToWindow) return
        isDownloading = false
        findViewById<LinearLayout>(R.id.ll_loading_dialog_tpsl).showVisibility(false)
        handleException(EXCEPTION_DOWNLOAD)
        Log.d("download_docs","download fail")
    }

    /**
     * Stores the path for a later re-render, clears errors and then advances docIndex before
     * display. The advance must come first, because loadComplete and handleScroll2Bottom treat
     * docIndex == list size as being on the last document.
     */
    private fun handleDownloadFinish(filePath: String) {
        currentFilePath = filePath
        isDownloading = false
        findViewById<LinearLayout>(R.id.ll_loading_dialog_tpsl).showVisibility(false)
        handleException()
        docIndex++
        findViewById<TextView>(R.id.tv_next_doc_tpsl).showVisibility(false)
        showDocument(filePath)
    }

    /**
     * resetParams runs first, so per-document reading state starts clean. The PDFView reports
     * page, load, scroll, error and extra-content events back to this view, and the 120 dp extra
     * length reserves the area below the last page that showExtraContent paints.
     */
    private fun showDocument(filePath: String) {
        resetParams()
        findViewById<PDFView>(R.id.pdfview_tpsl).fromFile(File(filePath))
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
     * Decides what appears at the document's end. In read-only mode, the last document shows the
     * agreement panel and others show the next-document button. Unsigned signing shows
     * next-document or, on the last document, the QR countdown. After signing it shows
     * next-document or the finish button.
     */
    private fun handleScroll2Bottom() {
        if (!needSign){
            if (docIndex >= docItems.size) {
                findViewById<RelativeLayout>(R.id.rl_sign_finish_tpsl).showVisibility(true)
                var agree = false//倒计时是否结束
                //添加倒计时
                object : CountDownTimer(3000, 1000) {
                    override fun onFinish() {
                        XLog.e("==倒计时结束")
                        findViewById<TextView>(R.id.tvAgreement).text = "本人已认真阅读并理解以上文件内容"
                        agree = true
                        findViewById<RelativeLayout>(R.id.rlCheckBox).isClickable =true
                    }
                    override fun onTick(millisUntilFinished: Long) {
                        findViewById<RelativeLayout>(R.id.rlCheckBox).isClickable =false
                        findViewById<TextView>(R.id.tvAgreement).text = "本人已认真阅读并理解以上文件内容      ${millisUntilFinished/1000}s"
                    }
                }.start()
                // Each tap flips the checkbox, and the finish button is clickable only while it is
                // checked.
                findViewById<RelativeLayout>(R.id.rlCheckBox).setOnClickListener {
                    findViewById<CheckBox>(R.id.cb_yinsixieyi).isChecked = !findViewById<CheckBox>(R.id.cb_yinsixieyi).isChecked
                    findViewById<TextView>(R.id.tv_sign_finish_tpsl).setClickState(findViewById<CheckBox>(R.id.cb_yinsixieyi).isChecked)
                }
                findViewById<TextView>(R.id.tv_sign_finish_tpsl).text = "确认阅读完成"
            } else {
                // In read-only mode the next-document button is offered only when a web view
                // exists.
                findViewById<TextView>(R.id.tv_next_doc_tpsl).showWithCondition(true,null,webView != null)
                startCountDown(findViewById<TextView>(R.id.tv_next_doc_tpsl), "查阅下一份")
            }
        }else{
            if (!isSigned()){
                if (docIndex!=docItems.size){//阅读展示
                    findViewById<TextView>(R.id.tv_next_doc_tpsl).showWithCondition(true)
                    startCountDown(findViewById<TextView>(R.id.tv_next_doc_tpsl), "查阅下一份")
                }else{
                    startQrCodeCountDown()
                }
            }else{
                if (docIndex!=signedDocs?.size){
                    findViewById<TextView>(R.id.tv_next_doc_tpsl).showWithCondition(true)
                    startCountDown(findViewById<TextView>(R.id.tv_next_doc_tpsl), "查阅下一份")
                }else{
                    findViewById<TextView>(R.id.tv_sign_finish_tpsl).showWithCondition(true,"确认签署完成")
                    startCountDown(findViewById<TextView>(R.id.tv_sign_finish_tpsl), "确认签署完成")
                }
            }
        }
    }

    /**
     * Without forced reading or remaining seconds, the button is enabled at once. Otherwise it
     * shows "(n)" and counts down each second, enabling the button when a tick sees countDownNum
     * <= 1. For example, 3 shows (3), (2) and (1) and is enabled after three seconds.
     */
    private fun startCountDown(nextDoc: TextView, string: String) {
        if (forceRead && countDownNum > 0) {
            nextDoc.text = "$string($countDownNum)"
            nextDoc.setClickState(false)
            mainHandler.postDelayed(object : Runnable {
                override fun run() {
                    if (countDownNum <= 1) {
                        nextDoc.text = string
                        nextDoc.setClickState(true)
                    } else {
                        countDownNum -= 1
                        nextDoc.text = "$string($countDownNum)"
                        mainHandler.postDelayed(this, 1000 * 1)
                    }
                }
            }, 1000 * 1)
        } else {
            nextDoc.setClickState(true)
            nextDoc.text = string
        }
    }

    /**
     * Same timing as startCountDown, but it redraws the PDF so the countdown overlay in
     * showExtraContent updates. At the end it sets countDownFinish and starts the signing poll.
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
                        } else {
                            countDownNum -= 1
                            findViewById<PDFView>(R.id.pdfview_tpsl).invalidate()
                            mainHandler.postDelayed(this, 1000 * 1)
                        }
                    }
                }, 1000 * 1)
        } else {
            countDownFinish = true
            findViewById<PDFView>(R.id.pdfview_tpsl).invalidate()
            handlePolling()
        }
    }

    /**
     * With two devices it polls the QR scan state. On a single device, signing goes through
     * clipView and the sign page, so it hides the skip controls and polls for the sign result
     * directly.
     */
    private fun handlePolling() {
        if (!signOnSingleDevice) {
            polling4QRCode()
        } else {
            handleNextStep(false)
            polling4Sign()
        }
    }

    /**
     * The web view is created from the application context, fills the document root and sends all
     * page callbacks to this view.
     */
    private fun showHtml() {
        webView = BrowseWebView(context.applicationContext,false).apply{
            setWebClientCallback(this@RemoteSignView)
        }
        findViewById<RelativeLayout>(R.id.rl_doc_root_tpsl).addView(webView, MATCH_PARENT)
    }

    /**
     * Wraps the current body and type into a meeting message; the reply arrives in
     * submitMessageSucc or submitMessageFail.
     */
    private fun submitMessage() {
        presenter.submitMessage(MessageManager.instance.createMessageRequest(messageBody, messageType))
    }

    /**
     * Clears per-document reading state before a new document is displayed. ignoreReadPercent
     * stays true until loadComplete, and the read timer and countdown restart.
     */
    private fun resetParams() {
        showGesture = true
        slide2Bottom = false
        currentProgress = 0
        preProgress = 0
        preReadPercent = 0
        ignoreReadPercent = true
        showCustomerSlideBottom = true
        readStartTime = System.currentTimeMillis()
        countDownNum = 0
        countDownFinish = false
        mainHandler.removeCallbacks(showCustomerSlideRunnable)
        findViewById<TextView>(R.id.tv_customer_slide_tpsl).text = "向下滑动查阅文档"
        cancelValueAnimator()
    }

    /**
     * Stores the fetched documents. In read-only mode every branch for the current document sends
     * a doc message, except a null type with an empty URL, which only shows a toast. In signing
     * mode the QR code is requested first, and documents follow after the sign message is
     * accepted.
     */
    override fun obtainDocumentSucc(response: DocItemResponse) {
        handleException()
        response.dataItems.let { docItems = it }
        if (!needSign) when {
            docItems[docIndex].docType==null -> {
                if (docItems[docIndex].docUrl.isNullOrEmpty())
                    ToastUtils.showShort("文件地址为空")
                else if (docItems[docIndex].docUrl!!.endsWith(".pdf"))
                    sendDocMessage()
                else
                    sendDocMessage()
            }
                docItems[docIndex].docType==DOC_TYPE_PDF -> sendDocMessage()
                docItems[docIndex].docType==DOC_TYPE_HTML -> sendDocMessage()
            }
        else presenter.obtainQRCode(createQRCodeRequest())
    }

    override fun obtainDocumentFail(message: String) {
        findViewById<LinearLayout>(R.id.ll_loading_dialog_tpsl).showVisibility(false)
        handleException(EXCEPTION_OBTAIN_DOC)
    }

    /**
     * Stores the QR ids and renders a 192 dp QR bitmap. If rendering fails, it reuses the QR
     * failure path. Otherwise it pushes a sign message whose success starts the document flow.
     */
    override fun obtainQRCodeSucc(response: QRCodeResponse) {
        docSignId = response.docsignId
        qrcodeId = response.qrcode.qrcodeId
        signAddress = response.qrcode.qrcodeContent
        qrcodeImage = BitmapUtils.generateQRImage(response.qrcode.qrcodeContent,
                DisplayUtils.dip2px(context, 192f), DisplayUtils.dip2px(context, 192f))

        if (qrcodeImage == null) {
            showToast(context, "二维码生成失败")
            obtainQRCodeFail("二维码生成失败")
        } else {
            messageBody = SignMessageBody(stepItem.stepID, docSignId!!, qrcodeId!!)
            messageType = UHI_MESSAGE_SIGN
            submitMessage()
        }
    }

    override fun obtainQRCodeFail(message: String) {
        findViewById<LinearLayout>(R.id.ll_loading_dialog_tpsl).showVisibility(false)
        handleException(EXCEPTION_OBTAIN_DOC)
    }

    /**
     * State 2 (scanned) stops the QR poll, hides skip, hands the bitmap to the listener, enters
     * full screen and starts polling the sign result. State 3 (expired) shows the fetch error, so
     * reload reruns obtainDocs. Any other state leaves polling running.
     */
    override fun checkQRCodeStatusSucc(response: QRCodeStatusResponse) {
        if (response.qrcodeState == 2) {
            cancelPolling4QRCode()
            handleNextStep(false)
            qrcodeImage?.let {
                listener.onQRCodeScanned(qrcodeImage!!,
                        stepItem.blockOnFailure == null || stepItem.blockOnFailure == "N")
                isFullScreen = true
                polling4Sign()
            }
        } else if (response.qrcodeState == 3) {
            cancelPolling4QRCode()
            showToast(context, "二维码已过期, 请重试")
            handleException(EXCEPTION_OBTAIN_DOC)
        }
    }

    override fun checkQRCodeStatusFail(message: String) {

    }

    /**
     * Acts only on a completed status that includes documents. It stops polling, marks the step
     * signed and dismisses the skip dialog. It then notifies the host for two-device signing or
     * closes the local sign page, and restarts the document walk from index 0 over signedDocs.
     */
    override fun obtainSignResultSucc(response: SignedResponse) {
        if (response.status == SignedStatus.COMPLETED && response.signedDocs != null) {
            cancelPolling4Sign()
            handleNextStep(false)
            signStatus = SIGN_STATUS_SIGNED
            isFullScreen = false
            skipDialog?.dismiss()
            if(!signOnSingleDevice){
                listener.onSigned()
            }else{
                signWebView?.let {
                    findViewById<RelativeLayout>(R.id.rl_doc_root_tpsl).removeView(signWebView)
                }
                signWebView?.onDestroy()
                signWebView = null
            }
            docIndex = 0
            signedDocs = response.signedDocs
            sendDocMessage()
        }
    }

    override fun obtainSignResultFail(message: String) {

    }

    /**
     * Branches on the type echoed in the response, not on the local messageType. A sign reply
     * starts the first doc message. A doc reply loads the current document: PDFs, or a null type
     * with a .pdf URL, are downloaded; HTML and other URLs load in the web view after 300 ms and
     * arm the 20 s skip reveal.
     */
    override fun submitMessageSucc(response: SubmitMessageResponse) {
        when (response.msgType) {
            UHI_MESSAGE_SIGN -> {
                handleException()
                sendDocMessage()
            }
            UHI_MESSAGE_DOC -> {
                if (messageBody is DocMessageBody) {
                    isSendingMessage = false
                    // The type and URL come from signedDocs after signing, otherwise from
                    // docItems, at the same docIndex that sendDocMessage announced.
                    val docType = if (needSign&&isSigned()) signedDocs?.get(docIndex)?.docType
                                  else docItems[docIndex].docType
                    val docUrl = if (needSign&&isSigned()) signedDocs?.get(docIndex)?.docUrl
                                 else docItems[docIndex].docUrl
                    when{
                        docType == null -> {
                            if (docUrl.isNullOrEmpty())
                                ToastUtils.showShort("文件地址为空")
                            else if (docUrl!!.endsWith(".pdf"))
                                downloadDoc()
                            else {
                                mainHandler.postDelayed({
                                    if (webView==null) showHtml()
                                    if (needSign&&isSigned()) signedDocs?.get(docIndex)?.docUrl?.let { webView?.loadUrl(it) }
                                    else docItems[docIndex].docUrl?.let { webView?.loadUrl(it) }
                                    mainHandler.postDelayed(showNextStepRunnable, 1000 * 20)
                                }, 300)
                            }
                        }
                        docType == DOC_TYPE_PDF -> downloadDoc()
                        docType == DOC_TYPE_HTML -> {
                            mainHandler.postDelayed({
                            if (webView==null) showHtml()
                            if (needSign&&isSigned()) signedDocs?.get(docIndex)?.docUrl?.let { webView?.loadUrl(it) }
                            else docItems[docIndex].docUrl?.let { webView?.loadUrl(it) }
                            mainHandler.postDelayed(showNextStepRunnable, 1000 * 20)
                        }, 300)
                        }
                    }
                }
            }
            // A signed reply needs no follow-up here; the sender runnable keeps resubmitting on
            // its own schedule.
            UHI_MESSAGE_SIGNED -> {
                if (messageBody is SignedMessageBody){
                }
            }
        }
    }

    /**
     * Branches on the local messageType. A failed sign message reuses the QR failure view; a
     * failed doc message clears the sending flag and shows the fetch error. Both offer the
     * retry-or-skip dialog, while failed progress messages are ignored.
     */
    override fun submitMessageFail(message: String) {
        when (messageType) {
            UHI_MESSAGE_SIGN -> {
                obtainQRCodeFail("二维码消息推送失败")
                showMessageExceptionDialog()
            }
            UHI_MESSAGE_DOC -> {
                if (messageBody is DocMessageBody) {
                    isSendingMessage = false
                    findViewById<LinearLayout>(R.id.ll_loading_dialog_tpsl).showVisibility(false)
                    handleException(EXCEPTION_OBTAIN_DOC)
                    showMessageExceptionDialog()
                }
            }
        }
    }

    /**
     * Replays a remote position on the PDF by animating its relative offset over one second. Both
     * ends are converted by normalize2Float, and an exception during an update resets the offset
     * to 0.
     */
    private fun setScrollAnim(startOffset: Int, endOffset: Int, animDuration: Long = 1000) {
        valueAnimator = ValueAnimator.ofFloat(
            startOffset.normalize2Float(), endOffset.normalize2Float()
        )
        valueAnimator?.apply {
            duration = animDuration
            repeatCount = 0
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener {
                try {
                    findViewById<PDFView>(R.id.pdfview_tpsl).setPositionOffset(it.animatedValue as Float)
                }catch (e:Exception){
                    findViewById<PDFView>(R.id.pdfview_tpsl).setPositionOffset(0f)
                }
            }
        }
        valueAnimator?.start()
    }

    /**
     * Converts both ends to pixel scroll positions by multiplying by the scaled content height.
     * For example, a normalized 0.5 with contentHeight 2000 and scale 1.5 gives scrollY 1500. The
     * caller must ensure webView is non-null.
     */
    private fun setWebViewScrollAnim(
        startOffset: Int, endOffset: Int, animDuration: Long = 1000
    ) {
        valueAnimator = ValueAnimator.ofInt(
            (startOffset.normalize2Float() * webView!!.contentHeight * webView!!.scale).toInt(),
            (endOffset.normalize2Float() * webView!!.contentHeight * webView!!.scale).toInt()
        )
        valueAnimator?.apply {
            duration = animDuration
            repeatCount = 0
            interpolator = AccelerateDecelerateInterpolator()
            addUpdateListener { webView!!.scrollY = it.animatedValue as Int }
        }
        valueAnimator?.start()
    }

    /**
     * Replays the remote reader's latest position unless stopped. It advances the shared msgId,
     * and finishes immediately when a prior percentage was seen and the newest is 100 with isRead
     * 1. On a changed percentage it animates toward it, or to 100 with bottom handling when
     * atBottom is set. It then queries again; the finish and stop paths return without
     * re-querying.
     */
    override fun queryDocProgressSucc(response: QueryMessageResponse<DocProgressMessageBody>) {
        if (stopQueryDocProgress) return
        if (!ignoreReadPercent
            && !response.dataItems.isNullOrEmpty()
            && response.dataItems.last().msgBody.readPercent.isNotEmpty()) {
            response.dataItems.last().let {
                MeetingActivity.msgId = it.msgId
                val readPercent = it.msgBody.readPercent.last()
                if (preReadPercent!=0
                    && readPercent==100
                    && it.msgBody.isRead==1
                ) {
                    findViewById<TextView>(R.id.tv_sign_finish_tpsl).showVisibility(false)
                    // The return skips the re-query below, so the loop ends once reading is
                    // confirmed.
                    onBrowseSuccess()
                    return
                }
                if (readPercent!= preReadPercent) {
                    cancelValueAnimator()
                    if (it.msgBody.atBottom) {
                        // Reuses the web-view bottom callback, so the end-of-document buttons
                        // appear as if the local reader had scrolled there.
                        onScroll2Bottom()
                        if (webView == null) {
                            setScrollAnim(currentProgress, 100)
                        } else {
                            setWebViewScrollAnim(currentProgress, 100)
                        }
                        // The reading-finished hint shows once per document and hides itself after
                        // 2 s through showCustomerSlideRunnable.
                        if (showCustomerSlideBottom) {
                            showCustomerSlideBottom = false
                            findViewById<TextView>(R.id.tv_customer_slide_tpsl).text = "客户查阅结束"
                            findViewById<LinearLayout>(R.id.ll_customer_slide_tpsl).bringToFrontWithVisibility()
                            mainHandler.postDelayed(showCustomerSlideRunnable, 1000 * 2)
                        }
                    } else {
                        if (webView == null) {
                            setScrollAnim(currentProgress, readPercent)
                        } else {
                            setWebViewScrollAnim(currentProgress, readPercent)
                        }
                    }
                    preReadPercent = readPercent
                }
            }
        }
        queryDocProgress()
    }

    /**
     * Shows the "signed" overlay and hides skip. After 2 s it tears down and reports success with
     * signedDocs and isSigning false.
     */
    private fun onSignedSuccess() {
        findViewById<RelativeLayout>(R.id.rl_browse_success_tpsl).bringToFrontWithVisibility()
        findViewById<TextView>(R.id.tv_next_step_tpsl).visibility = View.GONE
        findViewById<View>(R.id.ll_next_step_hint_tpsl).visibility = View.GONE
        findViewById<TextView>(R.id.tv_browse_success_tpsl).text = "签名完成"
        mainHandler.postDelayed({
            findViewById<RelativeLayout>(R.id.rl_browse_success_tpsl).visibility = View.GONE
            cancelAll()
            listener.onNext(true, needSign, null,signedDocs,false)
        }, 1000 *2)
    }

    /**
     * Retries immediately, with no delay, unless the query loop has been stopped.
     */
    override fun queryDocProgressFail() {
        if (stopQueryDocProgress) return
        queryDocProgress()
    }

    /**
     * The query repeats until the newest message carries a non-empty signature image.
     */
    override fun querySignedSucc(response: QueryMessageResponse<SignedMessageBody>) {
        var base64 = response.dataItems.lastOrNull()?.msgBody?.base64Str ?: ""
        if (base64.length>0) {
            // The decoded signature fills the image view before the success overlay and the
            // delayed onNext.
            signedImageView.setImageBitmap(Base64Utils.base64ToBitmap(base64))
            onSignedSuccess()
        }else{
            querySigned()
        }
    }

    /**
     * Retries at once unless stopQueryDocProgress has been set, which cancelAll does.
     */
    override fun querySignedFail() {
        if (stopQueryDocProgress) return
        querySigned()
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        Log.d("electronic_view", "webView onPageStarted")
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        Log.d("electronic_view", "webView onPageFinished")
        // Hides the loading overlay that obtainDocs or sendDocMessage raised.
        findViewById<LinearLayout>(R.id.ll_loading_dialog_tpsl).bringToFrontWithVisibility(false)
    }

    override fun onPdfFinished(message: String?) {
        Log.d("electronic_view", "webView onPdfFinished")
        // Posted to mainHandler, so the state changes run on the main thread. This is the web-view
        // counterpart of handleDownloadFinish: it advances docIndex, resets reading state and
        // cancels the pending 20 s skip reveal.
        mainHandler.post {
            docIndex++
            resetParams()
            findViewById<LinearLayout>(R.id.ll_customer_slide_tpsl).bringToFrontWithVisibility(webView?.canDrag()?:true)
            handleNextStep(false)
            mainHandler.removeCallbacks(showNextStepRunnable)
            webView?.setPdfFinished(true)
        }
    }
    //sdk内部webView界面回调
    override fun onScroll2Bottom() {
        Log.d("electronic_view", "webView scroll2bottom")
        // Shares the end-of-document logic with the PDF path in onPageScrolled.
        handleScroll2Bottom()
    }


    override fun onSignClosed() {
        // Closing the sign page counts as signing success and leads to onNext after 2 s.
        mainHandler.post {
            onSignedSuccess()
        }
    }

    /**
     * 向签名页注入运行平台信息
     */
    override fun onJsEnvironment() {
        // Runs on the main thread; the script's return value is not used.
        mainHandler.post {
            signWebView?.evaluateJavascript(
                "javascript:appPlatform({\"platform\":\"android\"})"
            ) { value ->

            }
        }
    }

    //sdk内部webView界面回调
    override fun onPageClosed() {
        // Removes and destroys only the sign page; unlike onSignClosed, it reports nothing to the
        // listener.
        mainHandler.post {
            signWebView?.let {
                findViewById<RelativeLayout>(R.id.rl_doc_root_tpsl).removeView(signWebView)
            }
            signWebView?.onDestroy()
            signWebView = null
        }
    }



    override fun onPageStartScroll() {
        Log.d("electronic_view", "webView onPageScroll")
        // Hides the scroll hint and starts the periodic progress sender at the first web scroll.
        findViewById<LinearLayout>(R.id.ll_customer_slide_tpsl).bringToFrontWithVisibility(false)
        sendDocProgressMessage()
    }

    override fun onPageScroll(offset: Int) {
        // Web scroll offsets are passed through normalize into currentProgress, which the progress
        // sender reads.
        currentProgress = offset.normalize()
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        val browseWebView = view is BrowseWebView
        Log.d("electronic_view", "webView shouldOverrideUrlLoading, browseWebView = $browseWebView")
        // Every navigation stays inside the same view; returning true stops WebView from loading
        // the URL itself.
        if (view is BrowseWebView) view.loadRedirectUrl(url) else view?.loadUrl(url ?: "")
        return true
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String?, failingUrl: String?) {
        Log.d("electronic_view", "webView onReceivedError, errorCode = $errorCode")
        // Shows a toast with the raw error code. The fetch-error state means reload reruns
        // obtainDocs.
        showToast(context, "webView onReceivedError, errorCode = $errorCode")
        findViewById<LinearLayout>(R.id.ll_loading_dialog_tpsl).bringToFrontWithVisibility(false)
        findViewById<RelativeLayout>(R.id.rl_exception_tpsl).bringToFrontWithVisibility()
        handleException(EXCEPTION_OBTAIN_DOC)
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        Log.d("electronic_view", "webView onReceivedSslError")
        // Any certificate error aborts the load; no page is shown over an invalid connection.
        handler?.cancel()
    }

    override fun onPageError(page: Int, t: Throwable?) {
        // Ignored after detach. A render error lets reload re-render currentFilePath without
        // downloading again.
        if (!isAttachedToWindow) return
        handleException(EXCEPTION_WEBVIEW)
    }

    override fun onPageScrolled(page: Int, positionOffset: Float) {
        // positionOffset runs from 0 to 1, so for example 0.42 becomes 42 before normalize.
        currentProgress = (positionOffset * 100).toInt().normalize()
        if (positionOffset != 0f) {
            // The first non-zero scroll of a document hides the hint and starts the progress
            // sender.
            if (showGesture) {
                findViewById<LinearLayout>(R.id.ll_customer_slide_tpsl).showVisibility(false)
                showGesture = false
                sendDocProgressMessage()
            }
            val scale = findViewById<PDFView>(R.id.pdfview_tpsl).zoom
            var marginBottom = DisplayUtils.dip2px(context, 40f)
            if (findViewById<PDFView>(R.id.pdfview_tpsl).extraLength > 0) {
                marginBottom = DisplayUtils.dip2px(context, 124f)
            }
            // Tolerance for detecting the bottom: 40 dp, or 124 dp when an extra area follows the
            // last page, scaled by the current zoom.
            val gap = (marginBottom*scale).toInt()

            // The remaining document below the view is docLength + currentYOffset - height, since
            // the offset grows negative as the view scrolls down. For example, 5000 - 3900 - 1000
            // = 100 counts as bottom when the gap is 120.
            if (findViewById<PDFView>(R.id.pdfview_tpsl).run { docLength+currentYOffset-height<=gap }) {
                if (!slide2Bottom) {
                    slide2Bottom = true
                    // Forced reading: with a duration of 30 and 12 s already read, the countdown
                    // becomes 18; reading past the duration leaves it at 0, so no countdown runs.
                    val readTime = (System.currentTimeMillis() - readStartTime)/1000
                    if (readTime < forceReadDuration) {
                        countDownNum = forceReadDuration - readTime.toInt()
                        if (countDownNum<=0) countDownNum = 0
                    }
                    handleScroll2Bottom()
                }
                // The tap target over the QR is visible only while the bottom is in view.
                clipView?.showVisibility()
            } else clipView?.showVisibility(false)
        }
    }

    override fun loadComplete(nbPages: Int) {
        findViewById<LinearLayout>(R.id.ll_customer_slide_tpsl).bringToFrontWithVisibility(
            findViewById<PDFView>(R.id.pdfview_tpsl).canDrag()
        )
        // The new document is ready, so remote percentages may be replayed again and the read
        // timer restarts from load time.
        ignoreReadPercent = false
        readStartTime = System.currentTimeMillis()
        countDownNum = 0
        countDownFinish = false
        handleException()
        if (signOnSingleDevice && needSign && signStatus!= SIGN_STATUS_SIGNED) {
            // docIndex has already been advanced, so equality with docItems.size means this is the
            // last document, where the QR area sits.
            if (docIndex==docItems.size) {
                // A new 192x200 dp transparent target is placed 50 dp above the bottom centre. Its
                // tap opens the sign page only when forced reading is off or its countdown has
                // finished.
                clipView = View(context)
                findViewById<PDFView>(R.id.pdfview_tpsl).addView(
                        clipView,
                        RelativeLayout.LayoutParams(DisplayUtils.dip2px(context, 192f), DisplayUtils.dip2px(context, 200f)).apply {
                            addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                            addRule(RelativeLayout.CENTER_HORIZONTAL)
                            setMargins(0, 0, 0, DisplayUtils.dip2px(context, 50f))
                        }
                )
                clipView?.run {
                    setOnClickListener {
                        if (!forceRead || (forceRead && countDownFinish))
                            openSignWebView()
                    }
                    showVisibility(false)
                }
            }
        }
    }

    /**
     * Paints the area below the last page, starting with the 192 dp QR code centred 20 dp from the
     * top. While a forced countdown runs, it covers the code with a translucent white box and the
     * remaining seconds. Below, at 212 dp, it draws the instruction text.
     */
    override fun showExtraContent(canvas: Canvas?, pdfFile: PdfFile?) {
        if (qrcodeImage == null) return
        val left = (findViewById<PDFView>(R.id.pdfview_tpsl).width - DisplayUtils.dip2px(context, 192f)) / 2
        val top = DisplayUtils.dip2px(context, 20f)
        val right = left + DisplayUtils.dip2px(context, 192f)
        val bottom = top + DisplayUtils.dip2px(context, 192f)
        canvas?.drawBitmap(
            qrcodeImage!!, Rect(0, 0, qrcodeImage!!.width, qrcodeImage!!.height), Rect(left, top, right, bottom), Paint(Paint.ANTI_ALIAS_FLAG)
        )
        if (forceRead && !countDownFinish && countDownNum > 0) {
            canvas?.drawRect(Rect(left, top, right, bottom), shadowPaint)
            val x = countDownTextPaint.measureText(countDownNum.toString())
            canvas?.drawText(
                countDownNum.toString(),
                (findViewById<PDFView>(R.id.pdfview_tpsl).width - x) / 2f, top + DisplayUtils.dip2px(context, 192f) / 2f,
                countDownTextPaint
            )
        }

        var u_customers = arrayListOf<String>()
        docShow?.signers?.let { it.forEach {
            u_customers.add(it.person.name)
        } }
        // A single signer is named; any other count uses a fixed wording for customer and agent.
        val customer = if (u_customers.size == 1) u_customers[0] else "客户与代理人"
        val content = "请${customer}阅读完成后，${
            if (signOnSingleDevice) "点击或扫描二维码" else "扫码"
        }签字确认。"
        val width = textPaint.measureText(content)
        val ss = SpannableString(content)
        val colorSpan = ForegroundColorSpan(Color.parseColor("#FF882C"))
        // The highlight starts after the first character and covers the name. For example, a
        // three-character name spans 1 to 4, and the fixed six-character wording spans 1 to 7.
        ss.setSpan(colorSpan, 1, if (u_customers.size == 1) 1+u_customers[0].length else 7, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Text wider than the view starts at x 0 and is centred by the layout; narrower text is
        // centred by translating the canvas instead.
        val x = if (findViewById<PDFView>(R.id.pdfview_tpsl).width - width < 0) 0f else findViewById<PDFView>(R.id.pdfview_tpsl).width / 2f - width / 2f
        canvas?.translate(x, DisplayUtils.dip2px(context, 212f).toFloat())
        StaticLayout(ss, textPaint, canvas!!.width,
            if (findViewById<PDFView>(R.id.pdfview_tpsl).width - width < 0) Layout.Alignment.ALIGN_CENTER
            else Layout.Alignment.ALIGN_NORMAL,
            1.0f, 0.0f, false).draw(canvas)
    }

    /**
     * Download events may come from the download manager's worker; each is turned into a handler
     * message, so the UI work runs on the main thread.
     */
    override fun onDownloadStart() { mainHandler.sendEmptyMessage(MSG_DOWNLOAD_START) }

    override fun onDownloadProgress(progress: Int) {}

    /**
     * The file path rides in Message.obj, which the handler casts back to String.
     */
    override fun onDownloadFinish(filePath: String) {
        val message = Message.obtain()
        message.what = MSG_DOWNLOAD_FINISH
        message.obj = filePath
        mainHandler.sendMessage(message)
    }

    override fun onDownloadFail(errorMessage: String, url: String) {
        Log.d("electronic_view", errorMessage)
        mainHandler.sendEmptyMessage(MSG_DOWNLOAD_FAIL)
    }

    /**
     * Maps the docShow category code to a localized name; a null or unlisted code gives the
     * default name.
     */
    private fun getDocCategoryName(): String {
        return when (docShow?.docCategory) {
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
    }

    /**
     * Like onSignedSuccess, but the overlay text depends on needSign and the report follows after
     * one second instead of two.
     */
    private fun onBrowseSuccess() {
        findViewById<RelativeLayout>(R.id.rl_browse_success_tpsl).bringToFrontWithVisibility()
        findViewById<TextView>(R.id.tv_next_step_tpsl).visibility = View.GONE
        findViewById<View>(R.id.ll_next_step_hint_tpsl).visibility = View.GONE
        findViewById<TextView>(R.id.tv_browse_success_tpsl).text = if (!needSign) "阅读完成" else "签名完成"
        mainHandler.postDelayed({
            findViewById<RelativeLayout>(R.id.rl_browse_success_tpsl).visibility = View.GONE
            cancelAll()
            listener.onNext(true, needSign, null,signedDocs,false)
        }, 1000 )
    }

    private fun openSignWebView() {
        // Opens the page only before signing and only when none is open, so repeated taps on
        // clipView do not stack web views.
        if (!isSigned() && signWebView == null) {
            // The sign role is passed into the web view, and its callbacks come back to this view.
            signWebView = BrowseWebView(context.applicationContext,true, singRole).apply {//角色
                setWebClientCallback(this@RemoteSignView)
            }
            findViewById<RelativeLayout>(R.id.rl_doc_root_tpsl).addView(signWebView, MATCH_PARENT)
            signAddress?.let {
                signWebView?.loadUrl(it)
            }
        }
    }

    private fun openImageView() {
        // The image view gets a white background and fills the document root; the signature is set
        // later by querySignedSucc.
        signedImageView.setBackgroundColor(Color.WHITE)
        findViewById<RelativeLayout>(R.id.rl_doc_root_tpsl).addView(signedImageView, MATCH_PARENT)
    }

    /**
     * Callbacks to the hosting screen. onNext ends the step; in the failure paths isSigning
     * carries isFullScreen, and on success it is false. onQRCodeScanned receives the QR bitmap and
     * whether skipping is allowed, and onSigned fires only for two-device signing.
     */
    interface OnElectronicSignListener {
        fun onNext(success: Boolean, needDocSign: Boolean, failReason: String?, signedDocs: ArrayList<SignedDocs>?, isSigning: Boolean)
        fun onClose()
        /**
         * showNextStep is true when blockOnFailure is null or "N".
         */
        fun onQRCodeScanned(bitmap: Bitmap, showNextStep: Boolean)
        fun onSigned()
    }

    private companion object {
        const val SIGN_STATUS_UN_SIGN = 0
        const val SIGN_STATUS_SIGNING = 1
        const val SIGN_STATUS_SIGNED = 2
        /**
         * What codes for mainHandler; they only need to differ from one another.
         */
        const val MSG_DOWNLOAD_START = 512
        const val MSG_DOWNLOAD_FINISH = 513
        const val MSG_DOWNLOAD_FAIL = 514
        /**
         * Stored in docException to choose the reload action; handleException uses -1 for no
         * error.
         */
        const val EXCEPTION_OBTAIN_DOC = 0
        const val EXCEPTION_DOWNLOAD = 1
        const val EXCEPTION_WEBVIEW = 2

        const val DIR_PATH = "/pdfFiles"
        const val APP_TYPE = "app"
        /**
         * Values of romateSignType that choose the obtainDocs branch.
         */
        const val BROWSE_CONTRACT = "0" //浏览契约文件
        const val REMOTE_SIGN_CONTRACT = "1" //远程签署
        const val SHOW_SIGN_IMAGE = "2" //远程签署图片展示
        /**
         * Message types sent through submitMessage; submitMessageSucc matches the response's
         * msgType against them.
         */
        const val UHI_MESSAGE_SIGN = "sign" //签名消息
        const val UHI_MESSAGE_SIGNED = "signed" //签署完成消息
        const val UHI_MESSAGE_PROGRESS = "progress"  //阅读进度消息
        const val UHI_MESSAGE_DOC = "doc" //查阅资料消息
        const val DOC_TYPE_PDF = "PDF"
        const val DOC_TYPE_HTML = "HTML"
    }

    /**
     * Both constructors hand every argument to init after the LinearLayout super call; this one
     * also passes the attribute set to the superclass.
     */
    constructor(
        context: Context,
        attributeSet: AttributeSet,
        recordingNo: String,
        stepItem: StepItem,
        info: ElectronicSignInfo,
        config: ElectronicSignConfig,
        roomId: Int,
        userId: String,
        romateSignType: String,
        singRole: String,
        signName: String,
        signIDNumber: String
    ) : super(context, attributeSet) {
        init(
            recordingNo, stepItem, info, config, roomId, userId,romateSignType,singRole,signName,signIDNumber
        )
    }

    constructor(
        context: Context,
        recordingNo: String,
        stepItem: StepItem,
        info: ElectronicSignInfo,
        config: ElectronicSignConfig,
        roomId: Int,
        userId: String,
        romateSignType:String,
        singRole: String,
        signName: String,
        signIDNumber: String
    ) : super(context) {
        init(
            recordingNo, stepItem, info, config, roomId, userId,romateSignType,singRole,signName,signIDNumber
        )
    }
}
