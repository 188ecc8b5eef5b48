/*
 * Uploads one local file to Tencent COS in parts and, once the bucket has accepted it, tells the
 * backend through RecordService, using a request built from the RecordResult. run() starts the
 * transfer and attaches the progress and result listeners. A COS success triggers
 * uploadSuccNotify, which runs the notify call on a coroutine and reports the outcome to the
 * listener. pause, resume and cancel act on the COS task and do nothing until run() has created
 * it. getUploadStatus prefers the notify outcome over the COS task's own state.
 */
package com.welremex.shdr_sdk.upload.service

import com.welremex.shdr_sdk.exception.handleException
import com.welremex.shdr_sdk.service.RecordService
import com.welremex.shdr_sdk.service.ServiceManager
import com.welremex.shdr_sdk.service.model.RecordResult
import com.welremex.shdr_sdk.service.model.UploadFinishNotifyPicture
import com.welremex.shdr_sdk.service.model.UploadFinishNotifyRequest
import com.welremex.shdr_sdk.service.model.UploadIDPicture
import com.welremex.shdr_sdk.utils.RequestUtils
import com.welremex.shdr_sdk.utils.launchCommonPool
import com.tencent.cos.xml.CosXmlService
import com.tencent.cos.xml.exception.CosXmlClientException
import com.tencent.cos.xml.exception.CosXmlServiceException
import com.tencent.cos.xml.listener.CosXmlResultListener
import com.tencent.cos.xml.model.CosXmlRequest
import com.tencent.cos.xml.model.CosXmlResult
import com.tencent.cos.xml.transfer.COSXMLUploadTask
import com.tencent.cos.xml.transfer.TransferConfig
import com.tencent.cos.xml.transfer.TransferManager
import com.tencent.cos.xml.transfer.TransferState
import kotlinx.coroutines.Job
import okhttp3.RequestBody

class UploadTask(private val cosXmlService: CosXmlService,
                 private val uploadModel: UploadModel,
                 private val recordResult: RecordResult) {

    /**
     * Created only after COS reports success, so cancel() can stop a notify call that is still
     * running.
     */
    private var job: Job? = null
    private var cosXmlUploadTask: COSXMLUploadTask? = null

    /**
     * Set only by the notify step to COMPLETED or FAILED; while it is null, getUploadStatus falls
     * back to the COS task's state.
     */
    internal var taskState: TransferState? = null
    internal var onUploadListener: OnUploadListener? = null


    fun run() {
        // Files over 2 MiB (2,097,152 bytes) use multipart upload with 1 MiB parts, so a 5 MiB
        // file goes up as five parts.
        val transferConfig =
            TransferConfig.Builder().apply {
                //分块上传大小设置
                setDivisionForUpload(2 * 1024 * 1024)
                //分片传输
                setSliceSizeForUpload(1024 * 1024)
            }.build()
        // The transfer starts at once; the null upload id means each run() starts a new multipart
        // upload instead of resuming one.
        cosXmlUploadTask = TransferManager(cosXmlService, transferConfig).upload(uploadModel.bucket, uploadModel.cosPath, uploadModel.srcPath, null)
        // Passes through bytes sent so far and total bytes, reading the current listener each time
        // it fires.
        cosXmlUploadTask?.setCosXmlProgressListener { complete, target -> onUploadListener?.onUploadProgress(complete, target) }
        cosXmlUploadTask?.apply {
            setCosXmlResultListener(object : CosXmlResultListener {
                override fun onSuccess(request: CosXmlRequest, result: CosXmlResult) {
                    // A file in the bucket is not yet success for the caller; onUploadSuccess
                    // fires only after the backend accepts the notify.
                    uploadSuccNotify()
                }

                override fun onFail(request: CosXmlRequest, clientException: CosXmlClientException?, serviceException: CosXmlServiceException?) {
                    // Either exception may be null, and both messages are joined into one string;
                    // this path leaves taskState unset.
                    onUploadListener?.onUploadFail("${clientException?.message.orEmpty()}${serviceException?.message.orEmpty()}")
                }
            })
        }
    }

    /**
     * 暂停上传任务
     *
     * @return true表示成功暂停上传任务
     */
    fun pause(): Boolean? {
        // Returns null when run() has not yet created the COS task.
        return cosXmlUploadTask?.pauseSafely()
    }

    /**
     * 恢复上传任务
     */
    fun resume() {
        cosXmlUploadTask?.resume()
    }

    /**
     * 取消上传任务
     */
    fun cancel() {
        cosXmlUploadTask?.cancel()
        job?.cancel()
    }


    /**
     * 获取操作任务状态
     *
     * @return 传输器中返回的状态
     */
    fun getUploadStatus(): TransferState? {
        // After a notify failure this returns FAILED, even though the COS task itself completed.
        return taskState ?: cosXmlUploadTask?.taskState
    }

    fun setUploadListener(listener: OnUploadListener?) {
        onUploadListener = listener
    }

    private fun uploadSuccNotify() {
        // A new Job for each notify, so cancel() reaches only this call.
        job = Job()
        val recordService = ServiceManager.getInstance().createService(RecordService::class.java)
        val requestBody = createUploadRequest(recordResult)
        launchCommonPool(job) {
            try {
                // blockingFirst waits on the background coroutine, and any error it throws is
                // handled by the catch below.
                val response = recordService.uploadFinishNotify(requestBody).blockingFirst()
                // Success needs both the flag and non-null data; a success flag with null data
                // falls through to the token and busy checks, then to the generic message.
                if (response.isSuccess && response.data != null) {
                    taskState = TransferState.COMPLETED
                    onUploadListener?.onUploadSuccess()
                } else if (response.isTokenOverDue) {
                    onUploadFail("登录过期,请重新进入双录")
                } else if (response.isServerBusy) {
                    onUploadFail("访问人数较多,请稍后再试")
                } else {
                    onUploadFail("双录查询出错,请稍后再试")
                }
            } catch (ex: Throwable) {
                // The message comes from handleException and becomes empty if it is null.
                onUploadFail(handleException(ex).message.orEmpty())
            }
        }
    }

    internal fun onUploadFail(message: String) {
        // Marks the task FAILED before the listener is called, so the listener sees the final
        // status.
        taskState = TransferState.FAILED
        onUploadListener?.onUploadFail(message)
    }

    companion object {
    /** Also builds the commitment that uploadSuccessWork sends after the OSS put. */
    fun createUploadRequest(recordResult: RecordResult): RequestBody {
        val newPictures = arrayListOf<UploadFinishNotifyPicture>()
        val oldPictures = recordResult.pictures
        // The pictures list wins when it has entries; the grouped newPictures lists are used only
        // when it is null or empty.
        if (!oldPictures.isNullOrEmpty()) {
            oldPictures.forEach { picture ->
                if (picture.pointId == null) {
                    // pictures without a point are built but not sent
                    UploadIDPicture(picture.picName, picture.picType, picture.busiType)
                } else {
                    // Missing or out-of-range times become -1. A start time of 0 is kept, but end
                    // and check times must be above 0, so an end time of 0 is sent as -1.
                    newPictures.add(UploadFinishNotifyPicture(picture.picName, picture.stepName, picture.picType, picture.pointId, picture.busiType, picture.timeNode,
                            picture.pointAiCheck, picture.pointAiCheckDesc, picture.pointStartTime?.takeIf { it >= 0 } ?: -1, picture.pointEndTime?.takeIf { it > 0 } ?: -1,
                            picture.pointAiCheckTime?.takeIf { it > 0 } ?: -1, picture.pointAiCheckTime?.takeIf { it > 0 } ?: -1))
                }
            }
        } else {
            // Flattens the groups in order into one list.
            val newRecordPictures = recordResult.newPictures
            newRecordPictures.forEach { recordPictures ->
                recordPictures.forEach { picture ->
                    newPictures.add(UploadFinishNotifyPicture(picture.picName, picture.stepName,
                            picture.picType, picture.pointId, picture.busiType, picture.timeNode,
                            picture.pointAiCheck, picture.pointAiCheckDesc,
                            picture.pointStartTime?.takeIf { it >= 0 } ?: -1, picture.pointEndTime?.takeIf { it > 0 } ?: -1,
                            picture.pointAiCheckTime?.takeIf { it > 0 } ?: -1,
                            picture.pointAiCheckTime?.takeIf { it > 0 } ?: -1))
                }
            }
        }
        // Wraps the record fields and the built picture list in a RequestBody through
        // RequestUtils.
        return RequestUtils.createRequest(UploadFinishNotifyRequest(recordResult.source, recordResult.contNo, recordResult.comCode,
                recordResult.riskTypes, recordResult.scanDateTime, recordResult.video, newPictures,
                recordResult.zipUrl, recordResult.versionNum, recordResult.serialNum, recordResult.eqInfor,
                recordResult.aiCheck, recordResult.identityChecks, recordResult.recordLocations, recordResult.docs))
    }
}
}
