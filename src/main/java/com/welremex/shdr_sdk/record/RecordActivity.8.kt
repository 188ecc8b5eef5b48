package com.welremex.shdr_sdk.record

import android.content.Context
import android.hardware.Camera
import android.media.AudioManager
import android.text.TextUtils
import android.util.Log
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ToastUtils
import com.example.common.base.AppManager
import com.google.gson.Gson
import com.iflytek.cloud.SynthesizerListener
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseMVPActivity
import com.welremex.shdr_sdk.dialog.WarningDialog
import com.welremex.shdr_sdk.record.camera.RecordManager
import com.welremex.shdr_sdk.record.contract.IRecordPresenter
import com.welremex.shdr_sdk.record.contract.IRecordView
import com.welremex.shdr_sdk.record.model.PreviewResult
import com.welremex.shdr_sdk.record.task.AITask
import com.welremex.shdr_sdk.record.task.IMediaData
import com.welremex.shdr_sdk.record.ui.ElectronicSignView
import com.welremex.shdr_sdk.service.model.AICheck
import com.welremex.shdr_sdk.service.model.DocShowConfig
import com.welremex.shdr_sdk.service.model.GeoInfoResponse
import com.welremex.shdr_sdk.service.model.GeoLocation
import com.welremex.shdr_sdk.service.model.RecordNotifyRequest
import com.welremex.shdr_sdk.service.model.RecordResult
import com.welremex.shdr_sdk.service.model.RecordSteps
import com.welremex.shdr_sdk.service.model.SavePreResultRequest
import com.welremex.shdr_sdk.service.model.StepItem
import com.welremex.shdr_sdk.service.model.UploadInfoRequest
import com.welremex.shdr_sdk.service.model.UploadNotifyRequest
import com.welremex.shdr_sdk.upload.service.OnUploadListener
import com.welremex.shdr_sdk.utils.Configs
import com.welremex.shdr_sdk.utils.FileUtils
import com.welremex.shdr_sdk.utils.StringUtils
import com.welremex.shdr_sdk.utils.launchCommonPool
import java.util.ArrayList
import java.util.Objects
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

class RecordActivity : BaseMVPActivity<IRecordView, IRecordPresenter>(), IRecordView, IMediaData,
    LifecycleOwner, AITask.CallBack, ElectronicSignView.OnElectronicSignListener,
    SynthesizerListener, AudioManager.OnAudioFocusChangeListener, OnUploadListener {

    private val results = ArrayList<ArrayList<PreviewResult>>()

    private lateinit var faceRecogInfo: AICheck

    private var stepItems = arrayListOf<StepItem>()
    private var originSteps: ArrayList<StepItem>? = null

    private lateinit var policyNumList: ArrayList<String>
    private var geoLocations: ArrayList<GeoLocation>? = null

    private lateinit var dirPath: String
    private var docShowConfig: DocShowConfig? = null
    private var electronicSignOn = false
    private lateinit var notifyRequest: RecordNotifyRequest
    private lateinit var recordDateTime: String
    private lateinit var recordResult: RecordResult
    private var recordedTime = 0
    private var recordingNo: String? = null
    private var recordManager = RecordManager.getInstance()
    private var currentStep = -1
    private var recordStartTime = ""
    private var isBroadcast = true
    private var speechRecogOn = true
    private var faceRecogOn = true
    private var idRecogOn = true
    private var titleRecogOn = true
    private val onScreenPersons = ArrayList<Int>()
    private var inCameraHintText = ""
    private var sameFrameReason = ""

    /**
     * 活体刷脸失败原因
     */
    private var faceRecognitionDesc: String? = null
    private var faceRecognitionSucc: String? = null

    override fun onFaceRecognitionResult(success: Boolean, desc: String) {

        // Success is stored as "S" and anything else as "L". desc is kept in both cases.
        faceRecognitionSucc = if (success)
            "S"
        else
            "L"

        faceRecognitionDesc = desc
    }

    /**
     * Each call appends one list with the new result at index 0, and any pending same-frame reason
     * is folded into that result. A passing result with a same-frame reason becomes a failure
     * carrying that reason alone.
     */
    override fun onRecognitionResult(result: PreviewResult) {
        var list: ArrayList<PreviewResult>? = null
        if (results.isNotEmpty()) {
            for (it in results) {
                if (result.stepID == it[0].stepID) {
                    list = it
                    break
                }
            }
            if (list != null) {
                if (!result.isPass)
                    result.failReason = result.failReason + "," + sameFrameReason
                else if (!TextUtils.isEmpty(sameFrameReason)) {
                    result.isPass = false
                    result.failReason = sameFrameReason
                }
            }
        }
        if (list == null)
            list = arrayListOf()
        if (result.isPass) {
            if (sameFrameReason.isNotEmpty()) {
                result.isPass = false
                result.failReason = sameFrameReason
            }
        } else
            result.failReason = result.failReason + "," + sameFrameReason
        // The newest result goes first because updateStepEndTime and the pre-check summary only
        // read index 0 of each list.
        list.add(0, result)
        results.add(list)

        // Cleared so a same-frame reason is applied to one result only.
        sameFrameReason = ""
    }

    private fun updateStepEndTime() {
        // currentStep starts at -1, so nothing is stamped before the first step, past the last
        // step, or while no results exist.
        if (currentStep < 0 || currentStep >= stepItems.size || results.isEmpty())
            return

        val stepId = stepItems[currentStep].stepID

        for (it in results) {
            // Only the first list whose head matches the current step gets the end time.
            if (stepId == it[0].stepID) {
                it[0].stepEndTime = recordedTime
                break
            }
        }
    }

    private fun isFrontCamera(): Boolean {
        return recordManager.cameraID == Camera.CameraInfo.CAMERA_FACING_FRONT
    }

    private fun setRecordParams() {
        // Without AI params the recognition flags keep their default of true, and only a toast is
        // shown.
        if (Configs.aiParams== null ) {
            ToastUtils.showShort("AI配置信息未配置，请先配置")
            return
        }

        Configs.aiParams?.run {
            speechRecogOn = vaR.on
            faceRecogOn = faceV.on
            idRecogOn = idR.on
            titleRecogOn = ptR.on
            // Electronic signing is off when docShowConfig is null.
            electronicSignOn = docShowConfig?.on ?: false
        }
    }

    override fun initSucc(recordSteps: RecordSteps, serverTime: String) {
        hideLoading()
        recordingNo = recordSteps.recordingNo
        // Only the exact value "Y" enables broadcast; any other value turns it off.
        isBroadcast = recordSteps.isBroadcast == "Y"
        stepItems = recordSteps.steps
        // stepItems shares the list from recordSteps. originSteps is a separate list with the same
        // items, so adding or removing entries in stepItems leaves it unchanged.
        originSteps = ArrayList<StepItem>().apply { addAll(recordSteps.steps) }
        recordStartTime = serverTime
        faceRecogInfo = recordSteps.aiCheck
        inCameraHintText = StringUtils.generateInCameraHintText(faceRecogInfo.personsOnScreen)
        // Stores how many persons are expected on screen.
        onScreenPersons.add(faceRecogInfo.personsOnScreen.size)
        setRecordParams()
        initAI()
    }

    override fun initSucc(
        recordSteps: RecordSteps,
        serverTime: String,
        geoInfoResponse: GeoInfoResponse
    ) {
        findViewById<TextView>(R.id.tv_location_tpsl).text = geoInfoResponse.cityName
        geoLocations = arrayListOf<GeoLocation>().apply {
            add(
                GeoLocation(
                    latitude = geoInfoResponse.location?.longitude,
                    longitude = geoInfoResponse.location?.latitude,
                    locDesc = geoInfoResponse.cityName
                )
            )
        }
        // This overload only adds the city label and geo list, then runs the common init.
        initSucc(recordSteps, serverTime)
    }

    override fun initFail(message: String) {
        hideLoading()
        showMessage(message)
        showNextStep(true)
    }

    private val job: CompletableJob = Job()
    private var recordFinishNotifySucc = false
    private lateinit var contNo: String

    override fun recordFinishNotifySucc(contNo: String) {
        this.contNo = contNo

        recordFinishNotifySucc = true

        // The recording directory is stored under the contract number so it can be found again by
        // contNo.
        getSharedPreferences("file_path", Context.MODE_PRIVATE)
            .edit()
            .putString(contNo, dirPath)
            .apply()

        savePreviewResult(
            Gson().toJson(
                createRecordResult()
            )
        )

        try {
            // The delete runs inside the launched coroutine, so this catch only covers failures to
            // launch, not failures while deleting.
            launchCommonPool {
                FileUtils.delete("${getExternalFilesDir("")}/pdfFiles")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (faceRecogInfo.personsOnScreen != null && faceRecogInfo.personsOnScreen.size > 0) {
            faceRecogInfo.personsOnScreen.size
        }
        ToastUtils.showShort("视频保存中，请不要离开页面")
        recordDateTime = notifyRequest.recordDateTime

        //获取预审结果
        val string = getSharedPreferences("preview_result", Context.MODE_PRIVATE).getString(contNo, null)
        // Without a stored preview result, the pre-check save and the video merge are both
        // skipped.
        if (string == null) {
            ToastUtils.showShort("isVideoNotFound")
            return
        }

        recordResult = Gson().fromJson(string, RecordResult::class.java)
        Log.d("upload_activity", recordResult.toString())
        //获取预审结果
        val str = StringUtils.policyNum2Str(policyNumList)
        var failedReason = ""
        var preCheckResult = "Y"
        // Any failed step sets preCheckResult to "N". Reasons are joined with commas in results
        // order; for example, failures "a" then "b" give "a,b".
        for (item in results) {
            if (!item[0].isPass) {
                failedReason = if (failedReason.isNotEmpty()) {
                    "$failedReason,${item[0].failReason}"
                } else {
                    // A null first reason leaves failedReason empty.
                    item[0].failReason ?: failedReason
                }
                preCheckResult = "N"
            }
        }
        presenter.savePreCheck(SavePreResultRequest(failedReason, str, contNo = contNo, preCheckResult))
        val videoPath = "$dirPath/video.mp4"
        // The merge runs as a child of job, so cancelling job also cancels it.
        launchCommonPool(job) {
            try {
                av_merge_interface(
                    videoPath, this@RecordActivity,
                    contNo,
                    { progress ->
                        runOnUiThread {
                            var progresss = progress
                            // Progress is capped at 99, so 100% is never shown here; a callback of
                            // 100 displays 99.
                            if (progresss>99){
                                progresss=99
                            }
                            if (progresss < 95) {
                                findViewById<TextView>(R.id.tv_progress).text = "视频正在保存$progresss%"
                            } else {
                                // The toast appears only on a callback of exactly 96. Otherwise
                                // both branches show the same text.
                                if (progresss == 96) {
                                    ToastUtils.showShort("视频数据解析上传")
                                }
                                findViewById<TextView>(R.id.tv_progress).text = "视频正在保存$progresss%"
                            }
                        }
                    }
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private var uploadDialog: WarningDialog? = null

    private fun showUploadDialog() {
        if (uploadDialog == null) {
            uploadDialog =  WarningDialog.Builder()
                .setContext(this)
                .setWarningText("上传后视频将不可回看")
                .setQuestionText("是否上传视频?")
                .setIsConfirmSelected(true)
                .setOnConfirmListener {
                    // The dialog is dismissed before the upload request starts.
                    uploadDialog!!.dismiss()
                    uploadNotify()
                }
                .setOnCancelListener {
                    uploadDialog!!.dismiss()
                    // Cancelling clears every tracked activity and opens the main route, so the
                    // recording cannot be viewed again from here.
                    AppManager.finishAllActivity()
                    finish()
                    ARouter.getInstance().build("/app/MainActivity").navigation()
                }.build()



        }
        uploadDialog?.show()
        // Tapping outside closes the dialog without either listener.
        uploadDialog?.setCanceledOnTouchOutside(true)
    }

    private fun uploadNotify() {
        val request = UploadNotifyRequest(

            source = Configs.source,
            contNo = contNo,
            riskCode = "24002",
            recordDateTime = recordDateTime,
            sdkVersion = "3.2.0",
            deviceId = Configs.deviceId
        )
        val bucketName = Configs.uploadBucketName
        val fileName = "$contNo.zip"

        val fileInfoRequest = UploadInfoRequest(
            bucketName = bucketName,
            fileName =  fileName,
            contractCode = contNo,
            platform = "Android",
            sdkVersion = "3.2.0",
            riskCode = "24002"
        )

        // The zip name matches fileName in the upload info, so both refer to "$contNo.zip".
        val zipPath  = "${getExternalFilesDir("")}/$contNo.zip"
        Objects.toString(getExternalFilesDir(""))
        presenter.uploadNotify(request, fileInfoRequest, dirPath, zipPath)
    }

}
