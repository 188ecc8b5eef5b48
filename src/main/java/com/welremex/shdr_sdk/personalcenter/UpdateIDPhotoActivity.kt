/*
 * Lets an agent replace either the two ID card photos (front and back) or a certificate image or
 * PDF, together with a validity period, and submits them through the presenter. The mode comes
 * from the "is_id_card" extra and stays fixed for the screen's life. Each file arrives from the
 * camera screen, the gallery, the system file picker, or a background download of the agent's
 * record. It is written to a fixed path under the app's external files directory, and an update
 * method stores that path in a field and switches the matching views. submit() reads those fields
 * and sends the paths with MIME types, and onDestroy() deletes the local copies.
 */
package com.welremex.shdr_sdk.personalcenter

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseMVPActivity
import com.welremex.shdr_sdk.dialog.CustomSelectDialog
import com.welremex.shdr_sdk.personalcenter.contract.IUpdateIDPhotoPresenter
import com.welremex.shdr_sdk.personalcenter.contract.IUpdateIDPhotoView
import com.welremex.shdr_sdk.personalcenter.contract.UpdateIDPhotoPresenter
import com.welremex.shdr_sdk.personalcenter.service.model.AgentCertiInfo
import com.welremex.shdr_sdk.personalcenter.service.model.AgentCertiInfoResponse
import com.welremex.shdr_sdk.personalcenter.service.model.CertiFileInfo
import com.welremex.shdr_sdk.photograph.IDPhotographyActivity
import com.welremex.shdr_sdk.record.download.DownloadManager
import com.welremex.shdr_sdk.ui.PickerView
import com.welremex.shdr_sdk.utils.BitmapUtils
import com.welremex.shdr_sdk.utils.DateUtils
import com.welremex.shdr_sdk.utils.DisplayUtils
import com.welremex.shdr_sdk.utils.FileUtils
import com.welremex.shdr_sdk.utils.UriUtils
import java.io.File
import java.util.Date
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import org.greenrobot.eventbus.EventBus

/**
 * 更新证件照
 */
class UpdateIDPhotoActivity : BaseMVPActivity<IUpdateIDPhotoView, IUpdateIDPhotoPresenter>(),
    IUpdateIDPhotoView {
    /**
     * Size passed to Glide's override for every preview, set in onCreate: for a 1080 px wide
     * screen at density 3 this is 1080 - 90 = 990 wide by 690 high.
     */
    private var picWidth = 0
    private var picHeight = 0
    private var selectDialog: CustomSelectDialog? = null
    /**
     * Slot (one of the TYPE_ constants) that the next camera or gallery result is written to.
     * showSelectDialog sets it, and takePicture and onActivityResult read it.
     */
    private var selectPicType = 1
    /**
     * Required. onCreate finishes the screen when it is empty, and it is sent with both the fetch
     * and the submit.
     */
    private var agentCode = ""
    private var agentName: String? = null
    private var idNum: String? = null
    /**
     * The certificate slot can hold an image path here or a PDF path in zyCertiPdfFilePath.
     * Callers of updateZyCertiPDF null this first, and submit sends the image when its file
     * exists, otherwise the PDF.
     */
    private var zyCertiFilePath: String? = null
    private var zyCertiPdfFilePath: String? = null
    private var idCardFrontFilePath: String? = null
    private var idCardBackFilePath: String? = null
    /**
     * Picks the mode: true shows the front and back ID card slots, false shows the single
     * certificate slot. The same flag chooses the certificate type code 1 or 909 for fetching and
     * submitting.
     */
    private var isIDCard = false
    /**
     * Written only through updateValiPeriod. submit requires either this flag or a non-empty
     * effectiveEndDate.
     */
    private var longEffective = false
    private var effectiveEndDate = ""
    private var validityPeriodDialog: CustomSelectDialog? = null
    /**
     * FROM_MAIN_TAB makes the screen fetch the record right away and, on success, open the
     * personal center instead of posting an event.
     */
    private var from = FROM_PERSONAL_CENTER

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_id_photo_tpsl)
        isIDCard = intent.getBooleanExtra("is_id_card", false)
        agentCode = intent.getStringExtra("agent_code") ?: ""
        agentName = intent.getStringExtra("agent_name")
        idNum = intent.getStringExtra("id_num")
        // Example: a 1080 px screen at density 3 gives picWidth 1080 - 90 = 990 and picHeight 690.
        val screenWidth = DisplayUtils.getScreenWidth(applicationContext)
        picWidth = screenWidth - DisplayUtils.dip2px(applicationContext, 30f)
        picHeight = DisplayUtils.dip2px(applicationContext, 230f)
        // Runs after the extras are read, because it fills the name and ID number fields from
        // agentName and idNum.
        initWidget()
        if (TextUtils.isEmpty(agentCode)) {
            showMessage("参数错误")
            finish()
        }
        from = intent.getIntExtra("from", FROM_PERSONAL_CENTER)
        // Only a main-tab launch auto-fills from the record; from the personal center the user
        // starts the fetch from the select dialog.
        if (from == FROM_MAIN_TAB) {
            getAgentCertiInfoFromHM()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each branch acts only on RESULT_OK, so a cancelled camera, gallery or file picker leaves
        // every slot unchanged.
        if (requestCode == TAKE_PICTURE_REQUEST && resultCode == Activity.RESULT_OK) { //拍照信息返回
            // The camera screen returns a Uri whose path is the file named in takePicture. An
            // empty path falls through updateCertiPic's existence check and changes nothing.
            val filePath = data?.getParcelableExtra<Uri>("id_picture_path")?.path ?: ""
            updateCertiPic(filePath, selectPicType)
        } else if (requestCode == SYSTEM_PICTURE_REQUEST && resultCode == Activity.RESULT_OK) { //图片获取信息返回
            data?.data?.let {
                //从系统图片管理器里获取图片路径
                val selectedPicturePath = UriUtils.uri2FilePath(this, data.data!!)
                // uri2FilePath may yield null, so a missing or unreadable source file ends the
                // handler before anything is copied.
                if (!FileUtils.fileExist(selectedPicturePath ?: "")) {
                    return
                }
                //拷贝到本地，保存本地路径
                val updatePicPath = getPicPath(selectPicType)
                val imgSize = BitmapUtils.getBitmapSize(selectedPicturePath!!)
                // Scales only when both sides exceed the bounds, so a 3000x1000 image is copied
                // unchanged because its height is within 1080.
                if (imgSize[0] > 1920 && imgSize[1] > 1080) { //超过 1920 * 1080
                    //缩小图片
                    val rate = 1920.0f / imgSize[0]
                    val rate2 = 1080.0f / imgSize[1]
                    var actualRate = rate
                    if (actualRate > rate2) {
                        actualRate = rate2
                    }
                    val newWidth = (actualRate * imgSize[0]).toInt()
                    val newHeight = (actualRate * imgSize[1]).toInt()
                    val bitmap = BitmapUtils.scaleBitmap(selectedPicturePath, newWidth, newHeight)
                    // On a scaling or saving failure the slot keeps its previous picture.
                    if (bitmap == null || !BitmapUtils.saveBitmapToFile(updatePicPath, bitmap)) {
                        return
                    }
                } else {
                    //不缩小图片
                    if (!FileUtils.copyFile(selectedPicturePath, updatePicPath)) {
                        return
                    }
                }
                //更新图片
                updateCertiPic(updatePicPath, selectPicType)
            }
        } else if (requestCode == SYSTEM_FILE_REQUEST && resultCode == Activity.RESULT_OK) { //选择文件返回
            // Only the first selected file is used.
            val selectedFiles = com.welremex.shdr_sdk.utils.FileSelectUtils.getFilePath(this, data)
            if (selectedFiles == null || selectedFiles.isEmpty()) {
                return
            }
            val selectedPDFFilePath = selectedFiles[0]
            //拷贝到本地，保存本地路径
            val updatePDFPath = getZyCertiPdfPath()
            // Content URIs are streamed into the local PDF path without a name check. Plain paths
            // must end in ".pdf", ignoring case.
            if (selectedPDFFilePath.startsWith("content://")) {
                if (!com.welremex.shdr_sdk.utils.FileSelectUtils.copyUriToFile(
                        applicationContext,
                        Uri.parse(selectedPDFFilePath),
                        updatePDFPath
                    )
                ) {
                    return
                }
            } else {
                if (!selectedPDFFilePath.endsWith(".pdf", true)) {
                    showMessage("请选择pdf文件")
                    return
                }
                if (!FileUtils.copyFile(selectedPDFFilePath, updatePDFPath)) {
                    return
                }
            }
            //更新图片
            zyCertiFilePath = null
            updateZyCertiPDF(updatePDFPath)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops queued download messages so none reach the views after destruction.
        handler.removeCallbacksAndMessages(null)
        // The slot files live at fixed names under the external files directory, so each one still
        // recorded is removed when the screen closes.
        if (!TextUtils.isEmpty(zyCertiPdfFilePath)) {
            FileUtils.delete(zyCertiPdfFilePath!!)
        }
        if (!TextUtils.isEmpty(zyCertiFilePath)) {
            FileUtils.delete(zyCertiFilePath!!)
        }
        if (!TextUtils.isEmpty(idCardFrontFilePath)) {
            FileUtils.delete(idCardFrontFilePath!!)
        }
        if (!TextUtils.isEmpty(idCardBackFilePath)) {
            FileUtils.delete(idCardBackFilePath!!)
        }
    }

    override fun createPresenter(): IUpdateIDPhotoPresenter {
        return UpdateIDPhotoPresenter(this)
    }

    /**
     * 获取人员管理证件照成功
     */
    override fun getAgentCertiInfoFromHMSucc(respone: AgentCertiInfoResponse) {
        // A null or empty list leaves every field as it was and only shows a message.
        if (respone.certiInfos == null || respone.certiInfos.isEmpty()) {
            showMessage("人员管理系统未返回照片信息")
            return
        }
        var certiInfo: AgentCertiInfo? = null
        // Takes the first entry whose certiType matches the mode: 1 in ID card mode, 909
        // otherwise.
        for (certiInfo2 in respone.certiInfos) {
            val isTargetCarti =
                if (isIDCard) certiInfo2.certiType == 1 else certiInfo2.certiType == 909
            if (isTargetCarti) {
                certiInfo = certiInfo2
            }
            if (certiInfo != null) {
                break
            }
        }
        // A matching entry with no files is treated the same as no entry at all.
        if (certiInfo?.fileInfos == null || certiInfo.fileInfos.isEmpty()) {
            showMessage("人员管理系统未返回照片信息")
            return
        }
        //证件码
        if (!TextUtils.isEmpty(certiInfo.certiCode)) {
            val certiCodeEl = findViewById<TextView>(R.id.et_certi_code)
            certiCodeEl.text = certiInfo.certiCode
        }
        //证件有效期
        if (!TextUtils.isEmpty(certiInfo.effectiveEndDate)) {
            // The validity period changes only when the record has an end date, so a
            // long-effective entry without one leaves the current choice untouched.
            updateValiPeriod(certiInfo.longEffective, certiInfo.effectiveEndDate)
        }
        //下载图片
        startDownLoadPic(certiInfo.fileInfos)
    }

    /**
     * 获取人员管理证件照失败
     */
    override fun getAgentCertiInfoFromHMFail(message: String) {
        showMessage(message)
    }

    /**
     * 提交成功
     */
    override fun submitSucc() {
        // A main-tab launch continues to the personal center. Otherwise the
        // "update_certi_photo_succ" string is posted on the default EventBus for whichever screen
        // listens, and the screen closes in both cases.
        if (from == FROM_MAIN_TAB) {
            startActivity(
                Intent(
                    this@UpdateIDPhotoActivity,
                    com.welremex.shdr_sdk.personalcenter.PersonalCenterActivity::class.java
                )
            )
        } else {
            EventBus.getDefault().post("update_certi_photo_succ")
        }
        finish()
    }

    /**
     * 提交失败
     */
    override fun submitFail(message: String) {
        showMessage(message)
    }

    /**
     * Runs on the main thread and carries the download thread's progress: START shows loading,
     * each UPDATE brings one finished file, and FINISH hides loading.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            if (isDestroyed) {
                return
            }
            when (msg.what) {
                DOWNLOAD_START -> {
                    showLoading("下载图片中...")
                }
                DOWNLOAD_UPDATE -> {
                    hideLoading()
                    // obj is the local file path and arg1 is the slot type. A ".pdf" suffix, which
                    // only getZyCertiPdfPath produces, sends the file to the PDF viewer instead of
                    // an image slot.
                    val downloadFilePath = msg.obj as String
                    if (downloadFilePath.endsWith(".pdf", true)) {
                        zyCertiFilePath = null
                        updateZyCertiPDF(downloadFilePath)
                    } else {
                        updateCertiPic(downloadFilePath, msg.arg1)
                    }
                }
                DOWNLOAD_FINISH -> {
                    hideLoading()
                }
            }
        }
    }

    /**
     * 获取人员管理证件照
     */
    private fun getAgentCertiInfoFromHM() {
        // Uses the same type code mapping as getAgentCertiInfoFromHMSucc uses to pick the matching
        // entry.
        val certiType = if (isIDCard) 1 else 909
        presenter.getAgentCertiInfoFromHM(agentCode, certiType.toString())
    }

    private fun initWidget() {
        initToolbar()
        //代理人姓名
        val nameEl = findViewById<TextView>(R.id.et_name)
        nameEl.text = agentName
        //证件号
        val certiCodeEl = findViewById<TextView>(R.id.et_certi_code)
        certiCodeEl.text = idNum
        //证件有效期
        val validityPeriodEl = findViewById<TextView>(R.id.et_validity_period)
        // The field works as a button: it opens the long-effective or pick-a-date choice rather
        // than taking typed text.
        validityPeriodEl.setOnClickListener {
            showValidityPeriodDialog()
        }
        //展业证
        val viewCertiDefaultEl = findViewById<ImageView>(R.id.iv_zy_certi_default)
        viewCertiDefaultEl.setOnClickListener {
            showSelectDialog(TYPE_ZY_CERTI)
        }
        val viewCertiCloseEl = findViewById<ImageView>(R.id.iv_zy_certi_close)
        // Closing the certificate slot empties both forms, deleting the image and the PDF files,
        // so neither can be submitted afterwards.
        viewCertiCloseEl.setOnClickListener {
            if (!TextUtils.isEmpty(zyCertiFilePath)) {
                FileUtils.delete(zyCertiFilePath!!)
            }
            updateZyCertiPicture(null)
            if (!TextUtils.isEmpty(zyCertiPdfFilePath)) {
                FileUtils.delete(zyCertiPdfFilePath!!)
            }
            updateZyCertiPDF(null)
        }
        //身份证人像面
        val idcardFrontDefaultEl = findViewById<ImageView>(R.id.iv_idcard_front_default)
        idcardFrontDefaultEl.setOnClickListener {
            showSelectDialog(TYPE_IDCARD_FRONT)
        }
        val idcardFrontCloseEl = findViewById<ImageView>(R.id.iv_idcard_front_close)
        idcardFrontCloseEl.setOnClickListener {
            if (!TextUtils.isEmpty(idCardFrontFilePath)) {
                FileUtils.delete(idCardFrontFilePath!!)
            }
            updateIdCardFrontPicture(null)
        }
        //身份证国徽面
        val idcardBackDefaultEl = findViewById<ImageView>(R.id.iv_idcard_back_default)
        idcardBackDefaultEl.setOnClickListener {
            showSelectDialog(TYPE_IDCARD_BACK)
        }
        val idcardBackCloseEl = findViewById<ImageView>(R.id.iv_idcard_back_close)
        idcardBackCloseEl.setOnClickListener {
            if (!TextUtils.isEmpty(idCardBackFilePath)) {
                FileUtils.delete(idCardBackFilePath!!)
            }
            updateIdCardBackPicture(null)
        }
        //提交
        val updateEl = findViewById<TextView>(R.id.tv_update)
        updateEl.setOnClickListener {
            submit()
        }
        // Shows only the section for the current mode and resets its slots to the empty
        // placeholder state, which also sets the path fields to null.
        if (isIDCard) {
            val zyCertiViewEl = findViewById<RelativeLayout>(R.id.view_zy_certi)
            zyCertiViewEl.visibility = View.GONE
            val idcardViewEl = findViewById<ScrollView>(R.id.view_idcard)
            idcardViewEl.visibility = View.VISIBLE
            updateIdCardFrontPicture(null)
            updateIdCardBackPicture(null)
        } else {
            val zyCertiViewEl = findViewById<RelativeLayout>(R.id.view_zy_certi)
            zyCertiViewEl.visibility = View.VISIBLE
            val idcardViewEl = findViewById<ScrollView>(R.id.view_idcard)
            idcardViewEl.visibility = View.GONE
            updateZyCertiPicture(null)
            updateZyCertiPDF(null)
        }
    }

    //初始化toolbar
    private fun initToolbar() {
        val backIconEl = findViewById<ImageView>(R.id.iv_back_tpsl)
        backIconEl.setOnClickListener {
            onBackPressed()
        }
        val clientService = findViewById<ImageView>(R.id.iv_center_tpsl)
        clientService.visibility = View.GONE
        val titleEl = findViewById<TextView>(R.id.tv_title_tpsl)
        titleEl.visibility = View.VISIBLE
        titleEl.text = "更新证件照"
        val exitOfClaimEl = findViewById<ImageView>(R.id.iv_right_tpsl)
        exitOfClaimEl.visibility = View.GONE
    }

    private fun showSelectDialog(picType: Int) {
        // Ignored while the screen is finishing or the dialog is already open.
        if (isFinishing) {
            return
        }
        if (selectDialog?.isShowing == true) {
            return
        }
        // Set before the dialog appears so the camera and gallery callbacks write to the slot that
        // was tapped.
        selectPicType = picType
        // The dialog is built once and reused, so its extra "file" option text is fixed by the
        // first slot opened. Because the mode never changes, that is "文件" in certificate mode and
        // empty in ID card mode.
        if (selectDialog == null) {
            val middleText = if (picType == TYPE_ZY_CERTI) "文件" else ""
            selectDialog = CustomSelectDialog.Builder()
                .setContext(this)
                .setMessage("请选择操作")
                .setTopText("拍照")
                .setMiddleText("从相册上传")
                .setMiddle2Text(middleText)
                .setBottomText("从人员管理系统系统获取")
                .setCancelText("取消")
                .showBottom(true)
                .setOnTopListener({
                    // The field is assigned by build() before any listener can fire, so the `!!`
                    // dereferences in these callbacks find the dialog.
                    selectDialog!!.dismiss()
                    takePicture()
                })
                .setOnMiddleListener({
                    selectDialog!!.dismiss()
                    selectPictureFromGallery()
                })
                .setOnMiddle2Listener({
                    selectDialog!!.dismiss()
                    // The PDF result comes back as SYSTEM_FILE_REQUEST and is handled in
                    // onActivityResult.
                    com.welremex.shdr_sdk.utils.FileSelectUtils.openSystemFile(
                        this,
                        SYSTEM_FILE_REQUEST,
                        "application/pdf"
                    )
                })
                .setOnBottomListener({
                    selectDialog!!.dismiss()
                    // Fetches the whole record for the current mode, so in ID card mode both the
                    // front and back slots may be refilled, not just the one tapped.
                    getAgentCertiInfoFromHM()
                })
                .setOnCancelListener({
                    selectDialog!!.dismiss()
                })
                .build()
        }
        selectDialog?.show()
        selectDialog?.setCanceledOnTouchOutside(true)
    }

    /**
     * 展示证件有效期方式选择弹框
     */
    private fun showValidityPeriodDialog() {
        if (isFinishing) {
            return
        }
        if (validityPeriodDialog?.isShowing == true) {
            return
        }
        // Built once and reused, like selectDialog.
        if (validityPeriodDialog == null) {
            validityPeriodDialog = CustomSelectDialog.Builder()
                .setContext(this)
                .setMessage("请选择操作")
                .setTopText("长期有效")
                .setMiddleText("选择日期")
                .setCancelText("取消")
                .setOnTopListener {
                    validityPeriodDialog!!.dismiss()
                    // Choosing long-effective also clears the stored end date to an empty string.
                    updateValiPeriod(true, null)
                }
                .setOnMiddleListener {
                    validityPeriodDialog!!.dismiss()
                    showDateSelectDialog()
                }
                .setOnCancelListener {
                    validityPeriodDialog!!.dismiss()
                }
                .build()
        }
        validityPeriodDialog?.show()
        validityPeriodDialog?.setCanceledOnTouchOutside(true)
    }

    private fun showDateSelectDialog() {
        PickerView().showCertiValidityPeriodSelectView(
            this,
            object : PickerView.OnTimeSelectedListener {
                override fun onTimeSelect(selectDate: Date) {
                    //转成字符串
                    val dateStr = DateUtils.format(selectDate, "yyyy-MM-dd")
                    updateValiPeriod(false, dateStr)
                }
            }, null
        )
    }

    /**
     * 图片下载
     */
    private fun startDownLoadPic(fileInfos: ArrayList<CertiFileInfo>?) {
        // Every URL is checked before the thread starts, so one blank URL cancels the whole batch.
        if (fileInfos == null || fileInfos.isEmpty()) {
            return
        }
        for (fileInfo in fileInfos) {
            if (TextUtils.isEmpty(fileInfo.fileUrl)) {
                showMessage("人员管理系统未返回照片信息")
                return
            }
        }
        // Each file downloads in turn. A failed file is skipped while the rest continue, and
        // DOWNLOAD_FINISH is sent even after an early break, so the loading view is always hidden.
        val thread = Thread {
            handler.sendEmptyMessage(DOWNLOAD_START)
            for (fileInfo in fileInfos) {
                if (isDestroyed) {
                    break
                }
                //文件保存路径
                val fileType = if (isIDCard) {
                    // In ID card mode a sideType of 1 fills the front slot and any other value
                    // fills the back slot; in certificate mode everything goes to the certificate
                    // slot.
                    if (fileInfo.sideType == 1) TYPE_IDCARD_FRONT else TYPE_IDCARD_BACK
                } else {
                    TYPE_ZY_CERTI
                }
                // Only a certificate file whose fileType is exactly "pdf" goes to the PDF path;
                // anything else is saved as that slot's JPEG path.
                val filePath = if (fileType == TYPE_ZY_CERTI && "pdf" == fileInfo.fileType) {
                    getZyCertiPdfPath()
                } else {
                    getPicPath(fileType)
                }
                // Removes whatever an earlier pick left at this fixed path before downloading over
                // it.
                FileUtils.delete(filePath)
                val isSucc = DownloadManager.getInstance().download(fileInfo.fileUrl!!, filePath)
                // If the screen was destroyed during the download, onDestroy's cleanup may already
                // have run, so the new file is deleted here instead.
                if (isDestroyed) {
                    FileUtils.delete(filePath)
                    break
                }
                if (!isSucc) {
                    continue
                }
                //下载成功更新图片
                val msg = Message()
                msg.what = DOWNLOAD_UPDATE
                msg.arg1 = fileType
                msg.obj = filePath
                handler.sendMessage(msg)
            }
            handler.sendEmptyMessage(DOWNLOAD_FINISH)
        }
        thread.start()
    }

    private fun updateCertiPic(path: String, updatePicType: Int) {
        // A path with no file behind it, including an empty one, leaves the slot unchanged. Type
        // values outside the three constants are ignored.
        if (!FileUtils.fileExist(path)) {
            return
        }
        when (updatePicType) {
            TYPE_ZY_CERTI -> {
                updateZyCertiPicture(path)
            }
            TYPE_IDCARD_FRONT -> {
                updateIdCardFrontPicture(path)
            }
            TYPE_IDCARD_BACK -> {
                updateIdCardBackPicture(path)
            }
        }
    }

    private fun updateZyCertiPicture(certiFilePath: String?) {
        // Records the path before touching views, so submit and the close button see the same
        // value that is displayed. An empty path clears the slot.
        zyCertiFilePath = certiFilePath
        val pdfView = findViewById<PDFView>(R.id.pdfview_zy_certi)
        // The image and the PDF share one area, so showing or clearing an image always hides the
        // PDF viewer.
        pdfView.visibility = View.GONE
        if (TextUtils.isEmpty(certiFilePath)) {
            val viewCertiEl = findViewById<ImageView>(R.id.iv_zy_certi)
            viewCertiEl.setImageBitmap(null)
            viewCertiEl.visibility = View.GONE
            val viewCertiDefaultEl = findViewById<ImageView>(R.id.iv_zy_certi_default)
            viewCertiDefaultEl.visibility = View.VISIBLE
            val viewCertiCloseEl = findViewById<ImageView>(R.id.iv_zy_certi_close)
            viewCertiCloseEl.visibility = View.GONE
        } else {
            // Both caches are skipped because the slot's file name never changes. A cached entry
            // for the same File could otherwise show the previous picture after a new one is
            // written there.
            Glide.with(this)
                .load(File(certiFilePath!!))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(picWidth, picHeight)
                .into(findViewById<ImageView>(R.id.iv_zy_certi))
            val viewCertiEl = findViewById<ImageView>(R.id.iv_zy_certi)
            viewCertiEl.visibility = View.VISIBLE
            val viewCertiDefaultEl = findViewById<ImageView>(R.id.iv_zy_certi_default)
            viewCertiDefaultEl.visibility = View.GONE
            val viewCertiCloseEl = findViewById<ImageView>(R.id.iv_zy_certi_close)
            viewCertiCloseEl.visibility = View.VISIBLE
        }
    }

    private fun updateIdCardFrontPicture(certiFilePath: String?) {
        // Works like updateZyCertiPicture for the front slot, without the PDF viewer.
        idCardFrontFilePath = certiFilePath
        if (TextUtils.isEmpty(certiFilePath)) {
            val viewCertiEl = findViewById<ImageView>(R.id.iv_idcard_front)
            viewCertiEl.setImageBitmap(null)
            viewCertiEl.visibility = View.GONE
            val viewCertiDefaultEl = findViewById<ImageView>(R.id.iv_idcard_front_default)
            viewCertiDefaultEl.visibility = View.VISIBLE
            val viewCertiCloseEl = findViewById<ImageView>(R.id.iv_idcard_front_close)
            viewCertiCloseEl.visibility = View.GONE
        } else {
            Glide.with(this)
                .load(File(certiFilePath!!))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(picWidth, picHeight)
                .into(findViewById<ImageView>(R.id.iv_idcard_front))
            val viewCertiEl = findViewById<ImageView>(R.id.iv_idcard_front)
            viewCertiEl.visibility = View.VISIBLE
            val viewCertiDefaultEl = findViewById<ImageView>(R.id.iv_idcard_front_default)
            viewCertiDefaultEl.visibility = View.GONE
            val viewCertiCloseEl = findViewById<ImageView>(R.id.iv_idcard_front_close)
            viewCertiCloseEl.visibility = View.VISIBLE
        }
    }

    private fun updateIdCardBackPicture(certiFilePath: String?) {
        // Works like updateIdCardFrontPicture, but for the back slot.
        idCardBackFilePath = certiFilePath
        if (TextUtils.isEmpty(certiFilePath)) {
            val viewCertiEl = findViewById<ImageView>(R.id.iv_idcard_back)
            viewCertiEl.setImageBitmap(null)
            viewCertiEl.visibility = View.GONE
            val viewCertiDefaultEl = findViewById<ImageView>(R.id.iv_idcard_back_default)
            viewCertiDefaultEl.visibility = View.VISIBLE
            val viewCertiCloseEl = findViewById<ImageView>(R.id.iv_idcard_back_close)
            viewCertiCloseEl.visibility = View.GONE
        } else {
            Glide.with(this)
                .load(File(certiFilePath!!))
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .override(picWidth, picHeight)
                .into(findViewById<ImageView>(R.id.iv_idcard_back))
            val viewCertiEl = findViewById<ImageView>(R.id.iv_idcard_back)
            viewCertiEl.visibility = View.VISIBLE
            val viewCertiDefaultEl = findViewById<ImageView>(R.id.iv_idcard_back_default)
            viewCertiDefaultEl.visibility = View.GONE
            val viewCertiCloseEl = findViewById<ImageView>(R.id.iv_idcard_back_close)
            viewCertiCloseEl.visibility = View.VISIBLE
        }
    }

    private fun updateZyCertiPDF(certiFilePath: String?) {
        // Stores the PDF path but leaves zyCertiFilePath alone, which is why callers null it
        // first.
        zyCertiPdfFilePath = certiFilePath
        val viewCertiEl = findViewById<ImageView>(R.id.iv_zy_certi)
        viewCertiEl.visibility = View.GONE
        if (TextUtils.isEmpty(certiFilePath)) {
            val pdfView = findViewById<PDFView>(R.id.pdfview_zy_certi)
            pdfView.visibility = View.GONE
            val viewCertiDefaultEl = findViewById<ImageView>(R.id.iv_zy_certi_default)
            viewCertiDefaultEl.visibility = View.VISIBLE
            val viewCertiCloseEl = findViewById<ImageView>(R.id.iv_zy_certi_close)
            viewCertiCloseEl.visibility = View.GONE
        } else {
            val pdfView = findViewById<PDFView>(R.id.pdfview_zy_certi)
            pdfView.visibility = View.VISIBLE
            val viewCertiDefaultEl = findViewById<ImageView>(R.id.iv_zy_certi_default)
            viewCertiDefaultEl.visibility = View.GONE
            val viewCertiCloseEl = findViewById<ImageView>(R.id.iv_zy_certi_close)
            viewCertiCloseEl.visibility = View.VISIBLE
            // Loads and renders the file after the view is made visible, with 10 spacing between
            // pages and a scroll handle.
            pdfView.fromFile(File(certiFilePath!!))
                .enableAnnotationRendering(true)
                .scrollHandle(DefaultScrollHandle(this))
                .spacing(10)
                .load()
        }
    }

    /**
     * 更新证件有效期
     * @param isLongEffective 是否长期有效
     * @param endDate 有效截止日期
     */
    private fun updateValiPeriod(isLongEffective: Boolean, endDate: String?) {
        // Every caller passes either true with no date or false with a date. A null date is stored
        // as an empty string, which submit reads as "not chosen".
        longEffective = isLongEffective
        effectiveEndDate = endDate ?: ""
        val validityPeriodEl = findViewById<TextView>(R.id.et_validity_period)
        // Switches the field's text to opaque black once a value has been chosen.
        validityPeriodEl.setTextColor(0xff000000.toInt())
        if (isLongEffective) {
            validityPeriodEl.text = "长期有效"
        } else {
            // With false and an empty date the fields are reset but the displayed text stays as it
            // was.
            if (!TextUtils.isEmpty(endDate)) {
                validityPeriodEl.text = endDate
            }
        }
    }

    /**
     * 图片保存的路径
     */
    private fun getPicPath(picType: Int): String {
        // One fixed JPEG name per slot, so each new photo for a slot overwrites the last one. Any
        // other type falls back to the generic name.
        var picName = "agent_certi.jpg"
        if (picType == TYPE_ZY_CERTI) {
            picName = "agent_zy_certi.jpg"
        } else if (picType == TYPE_IDCARD_FRONT) {
            picName = "agent_idcard_front.jpg"
        } else if (picType == TYPE_IDCARD_BACK) {
            picName = "agent_idcard_back.jpg"
        }
        return "${getExternalFilesDir("")}/${picName}"
    }

    /**
     * pdf保存的路径
     */
    private fun getZyCertiPdfPath(): String {
        // A single fixed name, so a new PDF from the picker or a download replaces the previous
        // one.
        return "${getExternalFilesDir("")}/agent_zy_certi.pdf"
    }

    //提交
    private fun submit() {
        // The validity period is checked before any files, so its message shows first when several
        // things are missing.
        if (!longEffective && TextUtils.isEmpty(effectiveEndDate)) {
            showMessage("请选择证件有效期")
            return
        }
        var certiType = 909
        if (isIDCard) {
            certiType = 1
            if (!FileUtils.fileExist(idCardFrontFilePath ?: "")) {
                showMessage("请上传身份证人像面照片")
                return
            }
            if (!FileUtils.fileExist(idCardBackFilePath ?: "")) {
                showMessage("请上传身份证国徽面照片")
                return
            }
        } else {
            // The certificate mode needs at least one of the image or the PDF to exist on disk.
            if (!FileUtils.fileExist(zyCertiFilePath ?: "")
                && !FileUtils.fileExist(zyCertiPdfFilePath ?: "")
            ) {
                showMessage("请上传展业证照片或文件")
                return
            }
        }
        // Parallel lists: index i of mimeTypeList gives the type of the file at index i of
        // fileList.
        val fileList = ArrayList<String>()
        val mimeTypeList = ArrayList<MediaType>()
        if (isIDCard) {
            fileList.add(idCardFrontFilePath!!)
            fileList.add(idCardBackFilePath!!)
            mimeTypeList.add("image/jpeg".toMediaTypeOrNull()!!)
            mimeTypeList.add("image/jpeg".toMediaTypeOrNull()!!)
        } else {
            // When both files exist only the image is sent.
            if (FileUtils.fileExist(zyCertiFilePath ?: "")) {
                fileList.add(zyCertiFilePath!!)
                mimeTypeList.add("image/jpeg".toMediaTypeOrNull()!!)
            } else if (FileUtils.fileExist(zyCertiPdfFilePath ?: "")) {
                fileList.add(zyCertiPdfFilePath!!)
                mimeTypeList.add("application/pdf".toMediaTypeOrNull()!!)
            }
        }
        presenter.submit(
            agentCode,
            certiType,
            effectiveEndDate,
            longEffective,
            fileList,
            mimeTypeList
        )
    }

    /**
     * 拍照
     */
    private fun takePicture() {
        // The camera screen is told which file to write for the current slot, and its result
        // returns as TAKE_PICTURE_REQUEST.
        val intent = Intent(this, IDPhotographyActivity::class.java)
        intent.putExtra("is_agent", true)
        intent.putExtra("file_path", getPicPath(selectPicType))
        startActivityForResult(intent, TAKE_PICTURE_REQUEST)
    }

    /**
     * 从系统相册获取图片
     */
    private fun selectPictureFromGallery() {
        // The gallery result is a content Uri, which onActivityResult resolves to a path, scales
        // if needed and copies into the slot's fixed file.
        val intent = Intent(Intent.ACTION_PICK)
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        startActivityForResult(intent, SYSTEM_PICTURE_REQUEST)
    }

    /**
     * The request codes 256, 257 and 258 are distinct so onActivityResult can tell the three
     * sources apart. The TYPE_ values serve both as selectPicType and as the download message's
     * arg1, and the DOWNLOAD_ values are the handler's message codes.
     */
    companion object {
        //从首页发起
        const val FROM_MAIN_TAB = 1
        //从个人中心发起
        const val FROM_PERSONAL_CENTER = 2

        //拍照
        const val TAKE_PICTURE_REQUEST = 256

        //系统相册
        const val SYSTEM_PICTURE_REQUEST = 257

        //选择文件请求码
        const val SYSTEM_FILE_REQUEST = 258

        //类型：1-展业证，2-身份证人像面，3-身份证国徽面
        const val TYPE_ZY_CERTI = 1
        const val TYPE_IDCARD_FRONT = 2
        const val TYPE_IDCARD_BACK = 3

        //下载图片
        const val DOWNLOAD_START = 11
        const val DOWNLOAD_UPDATE = 12
        const val DOWNLOAD_FINISH = 13
    }
}
