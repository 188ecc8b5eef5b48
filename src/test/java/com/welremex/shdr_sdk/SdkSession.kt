package com.welremex.shdr_sdk

import android.content.Context
import android.media.AudioManager
import android.media.MediaMetadataRetriever
import android.os.BatteryManager
import com.example.common.bean.LocalVideoData
import com.example.common.bean.LocalVideoItemData
import com.example.common.bean.PreviewResult
import com.example.common.utils.MMKVUtil
import com.example.framework.testing.AppRunner
import com.google.gson.Gson
import com.welremex.shdr_sdk.login.TPSL
import com.welremex.shdr_sdk.login.TPSLConfig
import com.welremex.shdr_sdk.service.model.RecordResult
import com.welremex.shdr_sdk.service.model.UploadPicture
import com.welremex.shdr_sdk.service.model.UploadVideo
import com.welremex.shdr_sdk.utils.Configs
import org.junit.Assert.assertEquals
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowStatFs
import org.robolectric.shadows.util.DataSource
import java.io.File
import kotlin.random.Random

/** Logs an agent into the SDK as a host does: an auth code from the user centre, then TPSL.login. */
fun sdkLogin(phone: String = "13800138001") {
    // server.url is one JVM-wide setting, while each sandbox has its own AppRunner.server: point it at this one
    System.setProperty("server.url", AppRunner.server.url())
    val store = AppRunner.server.store()
    store.sendCode(phone, "1")
    val authCode = store.validCode(if (phone.startsWith("137")) "0" else "8611", phone, store.smsCode(phone))
    var result: Boolean? = null
    var message: String? = null
    TPSL.instance.login(RuntimeEnvironment.getApplication(), TPSLConfig(0, authCode, "app"), object : TPSL.LoginCallback {
        override fun onLogin(success: Boolean, desc: String?) { result = success; message = desc }
    })
    AppRunner.idle { result != null }
    assertEquals(message, true, result)
}

/** A phone fit to record: charged, with free storage and the media volume up (the network is on by default). */
fun fitToRecord(battery: Int = 80) {
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.getSystemService(BatteryManager::class.java)).setIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY, battery)
    ShadowStatFs.registerStats(app.filesDir, 1_000_000, 800_000, 800_000)        // about 3 GB free
    val audio = app.getSystemService(AudioManager::class.java)
    audio.setStreamVolume(AudioManager.STREAM_MUSIC, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0)
}

/** A finished local recording as the record flow leaves it: its folder, the two preferences and the MMKV entry. */
fun recorded(contNo: String, videoBytes: Int, seconds: Int = 60): File {
    val app = RuntimeEnvironment.getApplication()
    val ext = app.getExternalFilesDir("").toString()
    val dir = File(ext, System.currentTimeMillis().toString()).apply { mkdirs() }
    val video = File(dir, "video.mp4").apply { writeBytes(Random(7).nextBytes(videoBytes)) }
    ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.path), MediaMetadataRetriever.METADATA_KEY_DURATION, "${seconds * 1000}")
    app.getSharedPreferences("file_path", Context.MODE_PRIVATE).edit().putString(contNo, dir.path).commit()
    val points = arrayListOf(
        UploadPicture("p1.jpg", "人脸比对", "jpg", "P2", "common", 1, "S", null, 5, 12, 9, 12),
        UploadPicture("p2.jpg", "出示证件", "jpg", "P3", "idcard", 1, "F", "未识别到证件", 14, 20, 18, 20))
    val result = RecordResult(Configs.source, contNo, "24002", "AY6001", null,
        UploadVideo("", "2026-12-17 10:00:00", 60, "video.mp4", "mp4", "oss", ""), arrayListOf(), points, arrayListOf(),
        "$ext/$contNo.zip", "3.2.0", "", "Android", null, null, null, null, false, false)
    app.getSharedPreferences("preview_result", Context.MODE_PRIVATE).edit().putString(contNo, Gson().toJson(result)).commit()
    MMKVUtil.encode("localVideoPath", LocalVideoData(arrayListOf(LocalVideoItemData(contNo, dir.path,
        arrayListOf(PreviewResult("P2", "人脸比对", true, null), PreviewResult("P3", "出示证件", false, "未识别到证件"))))))
    return video
}
