package com.welremex.shdr_sdk.record

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.media.projection.MediaProjectionManager
import android.os.Handler
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.ToastUtils
import com.elvishew.xlog.XLog
import com.iflytek.cloud.SynthesizerListener
import com.welremex.shdr_sdk.R
import com.welremex.shdr_sdk.base.BaseMVPActivity
import com.welremex.shdr_sdk.dialog.BaseSelectDialog
import com.welremex.shdr_sdk.record.camera.RecordManager
import com.welremex.shdr_sdk.record.contract.IRecordPresenter
import com.welremex.shdr_sdk.record.contract.IRecordView
import com.welremex.shdr_sdk.record.model.PreviewResult
import com.welremex.shdr_sdk.record.task.AITask
import com.welremex.shdr_sdk.record.task.IMediaData
import com.welremex.shdr_sdk.record.ui.ElectronicSignView
import com.welremex.shdr_sdk.record.ui.PreRecordHintView
import com.welremex.shdr_sdk.record.ui.PreviewResultView
import com.welremex.shdr_sdk.record.ui.ScrollTextureView
import com.welremex.shdr_sdk.service.ScreenRecorder
import com.welremex.shdr_sdk.service.model.QRCode
import com.welremex.shdr_sdk.service.model.RecordNotifyRequest
import com.welremex.shdr_sdk.service.model.StepItem
import com.welremex.shdr_sdk.upload.service.OnUploadListener
import com.welremex.shdr_sdk.utils.Configs
import com.welremex.shdr_sdk.utils.DisplayUtils
import com.welremex.shdr_sdk.utils.StringUtils

class RecordActivity :
	BaseMVPActivity<IRecordView, IRecordPresenter>(),
	IRecordView,
	IMediaData,
	LifecycleOwner,
	AITask.CallBack,
	ElectronicSignView.OnElectronicSignListener,
	SynthesizerListener,
	AudioManager.OnAudioFocusChangeListener,
	OnUploadListener {

	internal lateinit var handler: Handler
	
	private lateinit var projectionManager: MediaProjectionManager

	private var recordManager = RecordManager.getInstance()

	private var preRecordHintView: PreRecordHintView? = null

	/** 投被保人校验的二维码数据 */
	private var appntInsuredVerifyQrCode: QRCode? = null
	private var currentStep = -1
	private lateinit var policyNumList: ArrayList<String>
	private lateinit var recordMode: String
	private var recordStartTime = ""
	private var recordedTime = 0
	private var videoLength = 0
	private var sessionId: String? = null

	/**
	 * 实时结果
	 * 按组显示
	 */
	internal val results: ArrayList<ArrayList<PreviewResult>> = ArrayList()

	/**
	 * 原始步骤 用于筛选重录项
	 */
	private lateinit var originSteps: ArrayList<StepItem>
	private var stepItems: ArrayList<StepItem> = ArrayList()

	/**
	 * 话术面板状态
	 * true 收缩状态
	 */
	private var isHide = true

	/**
	 * 是否用户开启过话术面板
	 */
	private var userOpen = false

	/**
	 * 录制结束通知请求
	 */
	private lateinit var notifyRequest: RecordNotifyRequest
	private var userAgreeRecordDialog: BaseSelectDialog? = null
	private var getGeoInfoFailDialog: BaseSelectDialog? = null
	
	private val REQUEST_CODE: Int

	/**
	 * 是否完成流程
	 */
	private var finished = false
	internal var isHasFailPass = false

	/**
	 * 初始化录屏等功能
	 */
	override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		super.onActivityResult(requestCode, resultCode, data)
		if (requestCode == REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK && data != null) {
				try {
					val metrics = DisplayMetrics()
					val wm = getSystemService(Context.WINDOW_SERVICE) as WindowManager
					wm.defaultDisplay.getMetrics(metrics)
				} catch (e: Exception) {
					XLog.e("MediaProjection error");
				}
				val intent = Intent(this, ScreenRecorder::class.java)
				intent.putExtra("code", resultCode)
				intent.putExtra("data", data)
				//开启录屏服务
				recordManager.startRecording(
					handler,
					projectionManager.getMediaProjection(resultCode, data)
				)
				
				// Steps start only after the screen capture grant, so nothing is shown or recorded
				// without it.
				prepareRecording()
				startFirstStep()
			} else {
				// 未获得录屏授权 提示确认
				if (userAgreeRecordDialog == null) {
					userAgreeRecordDialog = BaseSelectDialog.Builder()
						.setContext(this)
						.setMessage("优录星软件未获得屏幕录制/投射授权，本次双录流程将终止，请再次确认")
						.setCancelText("否")
						.setConfirmText("是")
						.setOnConfirmListener {
							// Confirming ("是") ends the flow and returns to the start screen, with
							// CLEAR_TOP removing the screens above it.
							userAgreeRecordDialog!!.dismiss()

							val intent = Intent()
							intent.action = "com.example.framework.start.MainActivity"
							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
							startActivity(intent)
							exit()
						}
						.setOnCancelListener {
							userAgreeRecordDialog!!.dismiss()
							// Cancelling ("否") asks for the capture grant again with the same
							// REQUEST_CODE, so the answer comes back through this method.
							projectionManager =
								getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
							startActivityForResult(projectionManager.createScreenCaptureIntent(), REQUEST_CODE);
						}
						.build()
				}
				// The dialog cannot be dismissed by back or an outside tap, so one of the two
				// buttons must be chosen.
				userAgreeRecordDialog?.setCancelable(false)
				userAgreeRecordDialog?.setCanceledOnTouchOutside(false)
				userAgreeRecordDialog?.show()
			}
		}
	}

	/**
	 * 録屏完成之后的处理
	 */
	private fun stopRecording() {
		recordManager.stopRecording()

		// The length is taken after the recorder stops, so recordedTime holds its final value.
		videoLength = recordedTime

		stopRequest()
	}

	/**
	 * 提交
	 * 录制结束
	 */
	private fun stopRequest() {
		sendRecordFinishNotify()
	}

	/**
	 * 通知平台录制结束
	 */
	private fun sendRecordFinishNotify() {
		notifyRequest = RecordNotifyRequest(
			appCode = Configs.source,
			policyNumList = StringUtils.policyNum2Str(policyNumList),
			procedure = "24002",
			startTime = recordStartTime,
			appVersion = "3.2.0",
			deviceId = Configs.deviceId,
			recordMode = recordMode
		)

		presenter.recordFinishNotify(notifyRequest)
	}

	private fun initTipPage() {
		preRecordHintView = PreRecordHintView(this, appntInsuredVerifyQrCode, sessionId) {
			showNextStep(it)
		}

		findViewById<RelativeLayout>(R.id.rl_root_tpsl).addView(
			preRecordHintView,
			ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT
			)
		)

		bringTop2Front()
	}

	/**
	 * 显示话术面板
	 */
	private fun showSpeechLayout() {
		findViewById<RelativeLayout>(R.id.rl_speech_tpsl).visibility = View.VISIBLE

		// With no steps the panel stays visible, but no drag or arrow listeners are attached.
		if (stepItems.isEmpty()) {
			ToastUtils.showShort("话术为空")
			return
		}

		val offset: Int
		// currentStep starts at -1, so it must already point at a valid step here. When the step
		// has isRead_2 and the mode is not self-read, the panel opens collapsed.
		if (!isSelfRead() && stepItems[currentStep].isRead_2) {
			isHide = true
			offset = DisplayUtils.dip2px(this, 205f)
		} else {
			isHide = false
			offset = 0
		}

		setSpeechLayout(offset)

		findViewById<ScrollTextureView>(R.id.sv_tpsl).apply {
			setOnScrollListener(object : ScrollTextureView.OnScrollListener {
				override fun onMove(offset: Float) {
					setSpeechLayout(offset.toInt())
				}

				override fun onRelease(offset: Float) {
					if (offset == 0f) {
						return
					}

					// Releasing after a leftward drag (negative offset) expands the panel and a
					// rightward drag collapses it. A zero offset is a tap and leaves the state
					// unchanged.
					smoothScroll(offset < 0)
					isHide = offset > 0
				}
			})
		}

		findViewById<ImageView>(R.id.iv_arrow_speech_tpsl).setOnClickListener {
			autoScroll()
		}
	}

	/**
	 * 展开或收起话术面板
	 * onlyHide 为 true 时只收起
	 */
	private fun autoScroll(onlyHide: Boolean = false) {
		// userOpen records whether the panel was open at the moment it was forced shut.
		if (onlyHide) {
			if (!isHide) {
				smoothScroll(false)
				isHide = true
				userOpen = true
			} else {
				userOpen = false
			}
		} else {
			if (isHide) {
				smoothScroll(true)
				isHide = false
			} else {
				smoothScroll(false)
				isHide = true
			}
		}


	}

	/**
	 * 按偏移量调整话术面板右边距 限制在 -205dp 到 0 之间
	 */
	private fun setSpeechLayout(offset: Int) {
		val lp =
			findViewById<RelativeLayout>(R.id.rl_speech_tpsl).layoutParams as RelativeLayout.LayoutParams
		// A positive offset increases the hidden amount and a negative one reveals more. The
		// result is clamped to the range -205dp to 0. For example, at density 2 the limit is
		// -410px, so a margin of -300 with offset 200 gives -500, which is clamped to -410.
		var dst = lp.rightMargin - offset

		if (dst > 0) {
			dst = 0
		} else if (dst < DisplayUtils.dip2px(this, -205f)) {
			dst = DisplayUtils.dip2px(this, -205f)
		}

		lp.rightMargin = dst

		findViewById<RelativeLayout>(R.id.rl_speech_tpsl).layoutParams = lp
	}

	/**
	 * 以动画展开(direction 为 true)或收起话术面板
	 */
	private fun smoothScroll(direction: Boolean) {
		val lp =
			findViewById<RelativeLayout>(R.id.rl_speech_tpsl).layoutParams as RelativeLayout.LayoutParams
		val old = lp.rightMargin

		// The animation starts from the current margin, so it continues from wherever a drag left
		// the panel. It ends at -205dp (collapsed) or 0 (fully shown).
		val animator = if (!direction) {
			ValueAnimator.ofInt(old, DisplayUtils.dip2px(this, -205f))
		} else {
			ValueAnimator.ofInt(old, 0)
		}

		animator.apply {
			repeatCount = 0
			duration = 200

			addUpdateListener {
				// The same LayoutParams object is changed on every frame. Assigning it back is
				// what triggers the relayout.
				lp.rightMargin = it.animatedValue as Int

				findViewById<RelativeLayout>(R.id.rl_speech_tpsl).layoutParams = lp
			}
		}

		animator.start()

		// The arrow icon changes immediately, not when the 200ms animation ends.
		findViewById<ImageView>(R.id.iv_arrow_speech_tpsl).setImageResource(
			if (!direction) R.drawable.icon_arrow_out_tpsl
			else R.drawable.icon_arrow_in_tpsl
		)
	}

	/**
	 * 显示预览结果面板
	 */
	private fun showPreviewResult() {
		findViewById<RelativeLayout>(R.id.rl_speech_tpsl).visibility = View.GONE
		val previewResultView = PreviewResultView(this)

		findViewById<RelativeLayout>(R.id.ll_preview_result_tpsl).visibility = View.VISIBLE
		findViewById<RelativeLayout>(R.id.ll_preview_result_tpsl).bringToFront()
		findViewById<RelativeLayout>(R.id.ll_preview_result_tpsl).removeAllViews()
		findViewById<RelativeLayout>(R.id.ll_preview_result_tpsl).addView(
			previewResultView,
			ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.MATCH_PARENT
			)
		)

		if (results.isEmpty()) {
			previewResultView.setEmptyResult()
		} else {
			val fastResults: ArrayList<PreviewResult> = ArrayList()

			// Only the first result of each group is shown, so every group must contain at least
			// one result.
			results.forEachIndexed { _, previewResults ->
				fastResults.add(previewResults[0])
			}

			previewResultView.setResult(fastResults)
		}

		previewResultView.setOnConfirmListener { outcomeResults, finish, retry ->
			isHasFailPass = retry

			// finish: 直接结束; retry: 重录所选项; 否则结束录制并通知平台
			if (finish) {
				this@RecordActivity.finish()
			} else if (retry) {
				if (outcomeResults.size != 0) {
					// 只保留需要重录的步骤
					stepItems =
						ArrayList(originSteps.filter { stepItem ->
							outcomeResults.any { previewResult -> previewResult.stepID == stepItem.stepID }
						})

					// The retried steps restart from the first entry of the filtered list.
					currentStep = 0

					findViewById<RelativeLayout>(R.id.rl_speech_tpsl).visibility = View.VISIBLE

					startSteps()
				} else {

					// Choosing retry with nothing selected falls back to the stop dialog.
					showStopRecordDialog()
				}

				findViewById<RelativeLayout>(R.id.ll_preview_result_tpsl).visibility =
					View.GONE
			} else {
				stopRecording()
			}
		}
	}

	/**
	 * 获取位置信息失败提示 可重新获取
	 */
	private fun showGeoInfoFailDialog() {
		// No location prompt is shown once the flow has finished.
		if (finished) {
			return
		}

		// This return stops a second show() while the dialog is already open.
		if (getGeoInfoFailDialog != null && getGeoInfoFailDialog!!.isShowing) {
			return
		}

		if (getGeoInfoFailDialog == null) {
			getGeoInfoFailDialog = BaseSelectDialog.Builder()
				.setContext(this)
				.setMessage("无位置信息，请再次尝试或者更换地点")
				.setConfirmText("再次尝试")
				.setCancelText("关闭")
				.setOnConfirmListener {
					getGeoInfoFailDialog?.dismiss()
					handleLocation()
				}
				.setOnCancelListener {
					getGeoInfoFailDialog?.dismiss()
				}
				.build()
		}
		getGeoInfoFailDialog?.setCancelable(false)
		getGeoInfoFailDialog?.setCanceledOnTouchOutside(false)
		getGeoInfoFailDialog?.show()
	}

}
