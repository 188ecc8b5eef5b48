package com.welremex.shdr_sdk.record

import android.content.Intent
import android.media.AudioManager
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback
import com.alibaba.sdk.android.oss.common.OSSLog
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.elvishew.xlog.XLog
import com.iflytek.cloud.SynthesizerListener
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseMVPActivity
import com.welremex.shdr_sdk.detail.RoleEntity
import com.welremex.shdr_sdk.extensions.showVisibility
import com.welremex.shdr_sdk.record.contract.IRecordPresenter
import com.welremex.shdr_sdk.record.contract.IRecordView
import com.welremex.shdr_sdk.record.model.PreviewResult
import com.welremex.shdr_sdk.record.task.AITask
import com.welremex.shdr_sdk.record.task.IMediaData
import com.welremex.shdr_sdk.record.ui.ElectronicSignView
import com.welremex.shdr_sdk.service.model.GeoLocation
import com.welremex.shdr_sdk.service.model.IdentityVerificationItem
import com.welremex.shdr_sdk.service.model.RecordResult
import com.welremex.shdr_sdk.service.model.RecordStartVerificationResponse
import com.welremex.shdr_sdk.service.model.SignedDocs
import com.welremex.shdr_sdk.service.model.UploadAICheck
import com.welremex.shdr_sdk.service.model.UploadIDPicture
import com.welremex.shdr_sdk.service.model.UploadInfoResponse
import com.welremex.shdr_sdk.service.model.UploadPicture
import com.welremex.shdr_sdk.service.model.UploadVideo
import com.welremex.shdr_sdk.trial.TrialActivity
import com.welremex.shdr_sdk.upload.service.OnUploadListener
import com.welremex.shdr_sdk.utils.Configs
import com.welremex.shdr_sdk.utils.StringUtils
import com.welremex.shdr_sdk.utils.launchCommonPool
import kotlinx.coroutines.launch

class RecordActivity : BaseMVPActivity<IRecordView, IRecordPresenter>() , IRecordView,
    IMediaData, LifecycleOwner, AITask.CallBack,
    ElectronicSignView.OnElectronicSignListener, SynthesizerListener, AudioManager.OnAudioFocusChangeListener,
    OnUploadListener {
    private lateinit var contNo: String//合同号
    private lateinit var recordResult: RecordResult//录制结果
    private var videoLength: Int = 0
    private var identityVerificationResult: java.util.ArrayList<IdentityVerificationItem>? =
        null
    private var idList: ArrayList<RoleEntity>? = null
    private var geoLocations: ArrayList<GeoLocation>? = null
    private var scanDateTime: String? = null
    private var recordFinishNotifySucc = false
    private var recordStartTime = ""
    private var faceRecognitionSucc: String? = null
    private var faceRecognitionDesc: String? = null
    internal val results: ArrayList<ArrayList<PreviewResult>> = ArrayList()
    internal val onScreenPersons = ArrayList<Int>()

    private fun initOssService(uploadInfo: UploadInfoResponse) {
        //显示进度条、进度文字
        if (findViewById<RelativeLayout>(R.id.rl_record_progress_tpsl).visibility != View.VISIBLE) {
            findViewById<RelativeLayout>(R.id.rl_record_progress_tpsl).showVisibility(true)
        }
        if (findViewById<ProgressBar>(R.id.pb_record_upload_tpsl).visibility != View.VISIBLE) {
            findViewById<ProgressBar>(R.id.pb_record_upload_tpsl).showVisibility(true)
        }
        if (findViewById<TextView>(R.id.tv_record_upload_progress_tpsl).visibility != View.VISIBLE) {
            findViewById<TextView>(R.id.tv_record_upload_progress_tpsl)
                .showVisibility(true)
        }

        OSSLog.enableLog()
        //从服务端获取sts信息构建provider
        val credentialProvider: OSSCredentialProvider =
            OSSStsTokenCredentialProvider(
                OSSFederationToken(
                    uploadInfo.tmpAccessKeyId,
                    uploadInfo.tmpAccessKeySecret,
                    uploadInfo.securityToken,
                    uploadInfo.expiration
                )
            )
        val oss: OSS = OSSClient(
            applicationContext,
            "https://oss-cn-shanghai-finance-1-pub.aliyuncs.com",
            credentialProvider
        )
        val put = PutObjectRequest(
            uploadInfo.bucket,
            "${uploadInfo.dir.substring(1)}/${uploadInfo.fileName}",
            recordResult.zipUrl
        )
        put.progressCallback = OSSProgressCallback<PutObjectRequest?> { _, currentSize, totalSize ->
            onUploadProgress(currentSize, totalSize)
            Log.d("currentSize = $currentSize", "totalSize = $totalSize")
        }
        // Returns at once; the outcome arrives only through this callback.
        oss.asyncPutObject(put, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult) {
                Log.d("PutObject", "UploadSuccess")
                Log.d("ETag", result.eTag)
                Log.d("RequestId", result.requestId)
                // The slash is put back, so after a successful upload zipUrl holds the remote path
                // ("/videos/a.zip") instead of the local zip path it was uploaded from.
                recordResult.zipUrl = "/${request?.objectKey}"
                onUploadSuccess()
            }

            override fun onFailure(
                request: PutObjectRequest?,
                clientException: ClientException, serviceException: ServiceException
            ) {
                Log.e("", clientException.message ?: "")
                onUploadFail(clientException.message ?: "")
                Log.e("ErrorCode", serviceException.errorCode)
                Log.e("RequestId", serviceException.requestId)
                Log.e("HostId", serviceException.hostId)
                Log.e("RawMessage", serviceException.rawMessage)
                onUploadFail(serviceException.message ?: "")
            }
        })
    }

    override fun recordFinishNotifyFail(message: String) {
        showMessage(message)
        // The flag is reset and the next-step control shown again so the user can retry the finish
        // notification.
        recordFinishNotifySucc = false
        showNextStep(true)
    }

    override fun savePreResultSucc(contNo: String) {
        XLog.e("")
    }

    override fun savePreResultFail(message: String) {
        showMessage(message)
    }

    override fun trialFinishNotifySucc() {
        val intent = Intent(this, TrialActivity::class.java)
        // CLEAR_TOP returns to an existing TrialActivity and drops the activities stacked above
        // it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    override fun trialFinishNotifyFail(message: String) {
        showMessage(message)
        recordFinishNotifySucc = false
        showNextStep(true)
    }

    override fun recordStartVerifySucc(response: RecordStartVerificationResponse) {
        // Identity checks are stored and speech synthesis started only when the server allows
        // recording; otherwise its reason, or a default text, is shown.
        if (response.recordable) {
            identityVerificationResult = response.identityChecks
            initTTs()
        } else {
            showMessage(response.reason ?: "进入录制失败")
        }
    }

    override fun recordStartVerifyFail(message: String) {
        showMessage(message)
    }

    override fun uploadNotifySucc(uploadInfo: UploadInfoResponse) {
        // lifecycleScope runs on the main thread, which the view updates below need, and is
        // cancelled when the activity is destroyed.
        lifecycleScope.launch {
            hideLoading()
            //显示进度条、进度文字
            if (findViewById<RelativeLayout>(R.id.rl_record_progress_tpsl).visibility != View.VISIBLE) {
                findViewById<RelativeLayout>(R.id.rl_record_progress_tpsl).visibility =
                    View.VISIBLE
            }
            
            showLoading("正在上传中，请勿离开页面")
            // The bar starts at 0 of 100 so progress updates can be shown as a percentage.
            findViewById<TextView>(R.id.tv_record_upload_progress_tpsl).text = "上传中(0%)"
            findViewById<ProgressBar>(R.id.pb_record_upload_tpsl).max = 100
            findViewById<ProgressBar>(R.id.pb_record_upload_tpsl).progress = 0
            Log.d("upload_service", "uploadNotifySucc")
            initOssService(uploadInfo)
        }
    }

    override fun uploadNotifyFail(message: String) {
        showMessage(message)
    }

    override fun onUploadVideoSuccess() {
        // Deletion is started without waiting for it; navigation below goes ahead at once.
        launchCommonPool { deleteFile() }
        lifecycleScope.launch {
            val intent = Intent().apply {
                action = "com.example.framework.start.MainActivity"
                // CLEAR_TOP removes activities above the target if it is already in the task, and
                // finish() also closes this one.
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            startActivity(intent)
            finish()
        }
    }

    override fun onUploadVideoFail(message: String) {
        showMessage(message)
    }

    /**
     * contNo must already be set, or reading this lateinit property throws.
     */
    private fun createRecordResult(): RecordResult {
        val videoBean = UploadVideo(
            contNo, recordStartTime, videoLength,
            "video", "mp4", "D", ""
        )
        val uploadIDCardFiles: ArrayList<UploadIDPicture> = ArrayList()
        val uploadFiles: ArrayList<ArrayList<UploadPicture>> = ArrayList()
        val uploadInfos: ArrayList<UploadPicture> = ArrayList()
        val selfRead = isSelfRead()
        idList?.forEach {
            // ID numbers are sent only as MD5 hashes; role 2 gets the "AIDPic" label and every
            // other role gets "IIDPic".
            val idNoMD5 = StringUtils.decode2MD5(it.idNo)
            val face = if (it.role == 2) "AIDPic" else "IIDPic"
            uploadIDCardFiles.add(UploadIDPicture(idNoMD5, "jpg", face))
        }
        results.forEach {
            val array = ArrayList<UploadPicture>()
            it.forEach { re ->
                val uploadPicture = UploadPicture(
                    null,
                    re.stepName,
                    null,
                    re.stepID,
                    "ScreenShoot",
                    if (re.stepEndTime == 0) 0 else re.stepEndTime - re.timeStamp,
                    if (re.showPreviewResult) (if (re.isPass) "S" else "L") else null,
                    if (re.showPreviewResult) (if (re.isPass) "通过" else re.failReason) else null,
                    re.timeStamp,
                    re.stepEndTime,
                    if (selfRead) null else re.speechFinishTime,
                    if (selfRead) null else re.speechFinishTime,
                    re.docSignResult,
                    re.docSignNeed,
                    re.docSignFailReason,
                )
                // Duration is 0 while stepEndTime is 0; otherwise it is end minus start, e.g.
                // 15000 - 12000 = 3000.
                array.add(
                    uploadPicture
                )
                // The same UploadPicture object goes both into its step group and into the flat
                // uploadInfos list.
                uploadInfos.add(uploadPicture)
            }
            uploadFiles.add(array)
        }
        // In self-read mode the AI check is left out, and speech finish times above are sent as
        // null.
        val uploadAI = if (selfRead) null else UploadAICheck(
            onScreenPersons,
            faceRecognitionSucc,
            faceRecognitionDesc
        )
        val signedDocs = ArrayList<SignedDocs>()
        val results2 = ArrayList<ArrayList<PreviewResult>>()
        results.forEach {
            // Only the first entry of each step group is checked for signed documents, so every
            // group in results must be non-empty or it[0] throws.
            if (it[0].docSignedList != null) results2.add(it)
        }

        results2.forEach {
            it[0].docSignedList!!.forEach { doc ->
                signedDocs.add(doc)
            }
        }

        // Each location is copied with its first field forced to true; a null list stays null so
        // "no locations" differs from an empty list.
        val geoLocations2: java.util.ArrayList<GeoLocation>?
        if (geoLocations != null) {
            geoLocations2 = ArrayList()
            geoLocations?.forEach {
                geoLocations2.add(
                    GeoLocation(
                        true,
                        it.cityName,
                        it.longitude,
                        it.latitude
                    )
                )
            }
        } else {
            geoLocations2 = null
        }

        // Signed documents are sent as null rather than as an empty list.
        return RecordResult(
            Configs.source,
            contNo,
            "24002",
            "",
            scanDateTime,
            videoBean,
            uploadIDCardFiles,
            uploadInfos,
            uploadFiles,
            getExternalFilesDir("")
                .toString() + '/' + contNo + ".zip",
            "3.2.0",
            "",
            "Android",
            uploadAI,
            identityVerificationResult,
            geoLocations2,
            if (signedDocs.isNotEmpty()) signedDocs else null,
            selfRead,
            isElectronicSignAvailable()
        )
    }

    private fun savePreviewResult(previewResults: String?) {
        val sp = getSharedPreferences(
            "preview_result", MODE_PRIVATE
        )
        val spEdit = sp.edit()
        // Results are keyed by contract number, a null is stored as an empty string, and apply()
        // writes to disk asynchronously.
        spEdit.putString(contNo, previewResults ?: "").apply()
    }
}
