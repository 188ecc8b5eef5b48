/*
 * Writes encoded screen video and audio samples into one MPEG-4 file through MediaMuxer. The
 * constructor creates the muxer and the sample queue, then submits the screenshot and audio
 * runnables to the pool, each holding a weak reference back to this object. setMediaFormat adds
 * each track once and starts the muxer as soon as both tracks exist. run() polls until the muxer
 * has started, then takes samples from the queue and writes them until it reads the exit marker;
 * after that it stops and releases the muxer and reports the file size and exit through the
 * callback. Once startMuxer is called, a scheduled check every 30 seconds flags a muxer that has
 * not started within 60 seconds, or a track with no write for 60 seconds.
 */
package com.welremex.shdr_sdk.rtc.record;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.ToastUtils;
import com.elvishew.xlog.XLog;
import com.example.common.event.DoubleRecordingMode;
import com.example.common.utils.MMKVUtil;
import com.welremex.shdr_sdk.exception.TpslException;
import com.welremex.shdr_sdk.record.model.VideoModel;
import com.welremex.shdr_sdk.record.thread.LogRunnableCallback;
import com.welremex.shdr_sdk.utils.DateUtils;
import com.welremex.shdr_sdk.utils.StringUtils;
import com.welremex.shdr_sdk.utils.ThreadPoolManager;
import com.welremex.shdr_sdk.utils.MESSAGE;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

class MeetingMuxerRunnable implements Runnable {

    private static final String ERROR = "writeSampleData returned an error";

    private static final String VIDEO_RECORDING = "video_recording";

    public static final int TRACK_EXIT = -1;
    public static final int TRACK_VIDEO = 0;
    public static final int TRACK_AUDIO = 1;

    /**
     * Sentinel sample with TRACK_EXIT and null buffers; run() breaks on it before it reaches
     * writeSampleData, so the nulls are never written.
     */
    private static final MuxerData EXIT_FLAG = new MuxerData(-1, null, null);

    /**
     * Source-only marker for the track argument of setMediaFormat; it places no limit on the value
     * itself.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TrackIndex {
    }

    private MediaMuxer mediaMuxer;
    private String fileName;
    private int density;
    private MediaProjection projection;
    /**
     * Indices returned by addTrack; each stays -1 until its track is added.
     */
    private int videoTrackIndex = -1;
    private int audioTrackIndex = -1;
    /**
     * Volatile because producer threads, the check thread and the run() thread all read and write
     * these flags.
     */
    private volatile boolean isVideoAdded;
    private volatile boolean isAudioAdded;
    private volatile boolean isMediaMuxerStart = false;
    private MeetingScreenshotRunnable screenshotRunnable;
    private MeetingAudioRunnable audioRunnable;
    /**
     * Unbounded, so offer never fails for lack of capacity and samples queued before the muxer
     * starts wait here.
     */
    private BlockingQueue<MuxerData> muxerDatas;
    /**
     * run() waits on this for up to one second while the muxer is not started; requestStart and
     * stopMuxer notify it to end that wait early.
     */
    private final Object lock = new Object();
    private volatile boolean isExit = false;
    private Handler handler;
    private VideoModel model;
    private long mediaMuxerRunnableStartTime = 0;
    private MeetingMuxerCheckRunnalble muxerCheckRunnalble;
    private ScheduledFuture<?> scheduledFuture;
    /**
     * Both are stamped when the muxer starts and then refreshed after each write of their track;
     * checkMediaMuxer measures staleness from them.
     */
    private volatile long lastSaveVideoTime = 0;
    private volatile long lastSaveAudioTime = 0;
    private LogRunnableCallback callback;
    private MediaFormat videoMediaFormat,audioMediaFormat;


    public MeetingMuxerRunnable(Handler handler, VideoModel model, String fileName, int density,
                                MediaProjection projection, LogRunnableCallback callback) {
        this.model = model;
        this.fileName = fileName;
        this.density = density;
        this.projection = projection;
        this.handler = handler;
        this.callback = callback;
        // initMuxer runs here, so both producers are already running before startMuxer submits
        // run(), and the queue exists before any of them starts.
        initMuxer();
    }

    public void startMuxer() {
        ThreadPoolManager.getFixedThreadPool().submit(this);
        onAddLog("mediaMuxerThread start");
        // The 60-second start deadline in checkMediaMuxer is measured from this moment.
        mediaMuxerRunnableStartTime = System.currentTimeMillis();
        startMediaMuxerCheck();
    }

    /**
     * Producers are stopped first, then the check, then the exit marker is queued. If the muxer
     * started, run() is blocked in take() and the marker releases it after every earlier sample
     * has been written, because the queue is FIFO. If the muxer never started, isExit and the
     * notify end the wait loop instead.
     */
    public void stopMuxer() {
        if (screenshotRunnable != null) {
            screenshotRunnable.exit();
            screenshotRunnable = null;
        }

        if (audioRunnable != null) {
            audioRunnable.exit();
            audioRunnable = null;
        }
        stopMediaMuxerCheck();
        addMuxerData(EXIT_FLAG);
        isExit = true;
        synchronized (lock) {
            lock.notifyAll();
        }
        Log.d(VIDEO_RECORDING, "mediaMuxer thread exit");
        onAddLog("mediaMuxerThread exit");
    }

    /**
     * Dropped without notice once stopMuxer has cleared audioRunnable.
     */
    public void addMixedAudioData(byte[] audioData) {
        if (audioRunnable != null) {
            audioRunnable.addMixedAudioData(audioData);
        }
    }

    /**
     * Builds "date_type = N" plus the stack trace and reports it with the error flag set to true.
     */
    private void onException(int type, Exception e) {
        String stackTrace = StringUtils.INSTANCE.stacktrace2String(e);
        onException(DateUtils.INSTANCE.timestamp2Date(System.currentTimeMillis()) + "_type = " + type + "\nstackTrace = " + stackTrace);
    }

    private void onException(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        if (callback != null) {
            callback.onException(message, true);
        }
    }

    /**
     * Log lines go through the same callback method as errors; the false flag tells them apart.
     */
    private void onAddLog(String log) {
        if (callback != null) {
            log = DateUtils.INSTANCE.timestamp2Date(System.currentTimeMillis()) + "_" + log;
            callback.onException(log, false);
        }
    }

    /**
     * If MediaMuxer creation throws, mediaMuxer stays null and setup continues; setMediaFormat,
     * checkMediaMuxer and stopMediaMuxer then return early.
     */
    private void initMuxer() {
        try {
            //合成混合器,文件路径，格式,这里采用的是mp4
            mediaMuxer = new MediaMuxer(fileName, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            Log.d(VIDEO_RECORDING, "mediaMuxer created");
        } catch (Exception e) {
            onException(TpslException.MEDIA_MUXER_INIT_EXCEPTION, e);
            Log.d(VIDEO_RECORDING, "mediamuxer init exception");
        }

        //存放编码后的数据
        muxerDatas = new LinkedBlockingQueue<>();
        //创建截屏线程，捕获屏幕图像
        if (projection != null) {
            // The screen producer is only created when a projection was given; the audio producer
            // is always created.
            screenshotRunnable = new MeetingScreenshotRunnable(handler, model, new WeakReference<>(this), density, projection, callback);
            ThreadPoolManager.getFixedThreadPool().submit(screenshotRunnable);
        }
        audioRunnable = new MeetingAudioRunnable(handler, new WeakReference<>(this), callback);
        ThreadPoolManager.getFixedThreadPool().submit(audioRunnable);
        // Created here but only scheduled by startMuxer.
        muxerCheckRunnalble = new MeetingMuxerCheckRunnalble(new WeakReference<>(this));
    }

    /**
     * 停止mediaMuxer
     */
    private void stopMediaMuxer() {
        // stop and release sit in separate try blocks, so a failed stop still releases the muxer.
        if (mediaMuxer != null) {
            try {
                //停止混合器
                mediaMuxer.stop();
                Log.d(VIDEO_RECORDING, "mediaMuxer stop");
            } catch (Exception e) {
                e.printStackTrace();
                onException(TpslException.MEDIA_MUXER_STOP_EXCEPTION, e);
                Log.d(VIDEO_RECORDING, "mediaMuxer stop exception: " + e.getMessage());
            }
            try {
                //释放混合器
                mediaMuxer.release();
                Log.d(VIDEO_RECORDING, "mediaMuxer release");
            } catch (Exception e) {
                e.printStackTrace();
                onException(TpslException.MEDIA_MUXER_RELEASE_EXCEPTION, e);
                Log.d(VIDEO_RECORDING, "mediaMuxer release exception: " + e.getMessage());
            }
            // Clearing mediaMuxer makes a second call a no-op and makes later setMediaFormat and
            // check calls return early.
            isAudioAdded = false;
            isVideoAdded = false;
            isMediaMuxerStart = false;
            XLog.e("stopMediaMuxer" + "  isMediaMuxerStart = false;");
            mediaMuxer = null;
            // The size is reported only if the file exists, but onExit is reported in either case.
            if (callback != null) {
                File file = new File(fileName);
                if (file.exists()) {
                    callback.onVideoFileSize(file.length());
                }
                callback.onExit();
            }
        }
    }

    private boolean isMuxerStart() {
        XLog.e("MeetingMuxerRunnable isMuxerStart ()" + "isAudioAdded" + isAudioAdded + "isVideoAdded" + isVideoAdded);
        // The muxer may start only when both the audio and the video tracks have been added.
        return isAudioAdded && isVideoAdded;
    }

    private void requestStart() {
        XLog.e("MeetingMuxerRunnable requestStart ()");
        // On Q and later the check-and-start runs outside the lock and only the notify is
        // synchronized; below Q the whole block holds the lock. The only caller is the
        // synchronized setMediaFormat, so starts are serialized either way.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                XLog.e("MeetingMuxerRunnable requestStart ()  isMuxerStart()" + isMuxerStart() + "isMediaMuxerStart$" + isMediaMuxerStart);
                if (isMuxerStart() && !isMediaMuxerStart) {
                    mediaMuxer.start();
                    Log.d(VIDEO_RECORDING, "mediaMuxer start");
                    XLog.e("MeetingMuxerRunnable requestStart  " + "isMediaMuxerStart = true;");
                    // Stamping both times with the start time gives each track a full 60 seconds
                    // before the check can flag it.
                    lastSaveVideoTime = lastSaveAudioTime = System.currentTimeMillis();
                    isMediaMuxerStart = true;
                    onAddLog("mediaMuxer start");
                    synchronized (lock) {
                        // Wakes run() so that draining begins without waiting out the one-second
                        // poll.
                        lock.notifyAll();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                XLog.e("MeetingMuxerRunnable requestStart  " + "isMediaMuxerStart = true;" + e.toString());
                onException(TpslException.MEDIA_MUXER_START_EXCEPTION, e);

                // After a failed start, isMediaMuxerStart stays false, so run() keeps polling and
                // the check later reports the 60-second start timeout.
                ToastUtils.make().setMode("dark");
                ToastUtils.showLong("当前录制异常，请重新进入APP");
            }
        } else {
            synchronized (lock) {
                try {
                    if (isMuxerStart() && !isMediaMuxerStart) {
                        mediaMuxer.start();
                        Log.d(VIDEO_RECORDING, "mediaMuxer start");
                        XLog.e("MeetingMuxerRunnable requestStart  " + "isMediaMuxerStart = true;");
                        lastSaveVideoTime = lastSaveAudioTime = System.currentTimeMillis();
                        isMediaMuxerStart = true;
                        onAddLog("mediaMuxer start");
                        lock.notifyAll();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    XLog.e("MeetingMuxerRunnable requestStart  " + "isMediaMuxerStart = true;" + e.toString());
                    onException(TpslException.MEDIA_MUXER_START_EXCEPTION, e);
                    ToastUtils.make().setMode("dark");
                    ToastUtils.showLong("当前录制异常，请重新进入APP");
                }
            }
        }
    }

    /**
     * Returns quietly if the queue was never created; otherwise every sample is accepted,
     * including those that arrive after run() has stopped draining.
     */
    public void addMuxerData(MuxerData data) {
        if (muxerDatas == null) {
            return;
        }
        try {
            muxerDatas.offer(data);
        } catch (Exception e) {
            Log.d(VIDEO_RECORDING, "add muxer data exception");
        }
    }

    /**
     * 添加音视频轨道
     *
     * @param trackIndex 轨道索引
     */
    public synchronized void setMediaFormat(@MeetingMuxerRunnable.TrackIndex int trackIndex, MediaFormat format) {
        // Ignored once the muxer has started or if it is absent, because MediaMuxer only accepts
        // addTrack before start.
        if (mediaMuxer == null || isMediaMuxerStart) {
            return;
        }
        if (trackIndex == TRACK_VIDEO) {
            // The first format for each track is kept and later ones are ignored, but requestStart
            // still runs. Example: a video call adds track 0 and does not start; the next audio
            // call adds the second track and starts the muxer.
            if (videoMediaFormat == null) {
                videoMediaFormat = format;
                videoTrackIndex = mediaMuxer.addTrack(videoMediaFormat);
                isVideoAdded = true;
                Log.d(VIDEO_RECORDING, "mediaMuxer add video track");
                onAddLog("mediaMuxer add video track");
            }
        } else if (trackIndex == TRACK_AUDIO) {
            if (audioMediaFormat == null) {
                audioMediaFormat = format;
                audioTrackIndex = mediaMuxer.addTrack(audioMediaFormat);
                isAudioAdded = true;
                Log.d(VIDEO_RECORDING, "mediaMuxer add audio track");
                onAddLog("mediaMuxer add audio track");
            }
        }

        XLog.e("MeetingMuxerRunnable setMediaFormat" + "requestStart()");
        requestStart();
    }

    /**
     * Synchronized with setMediaFormat, so a check never overlaps a track being added or the muxer
     * starting.
     */
    public synchronized void checkMediaMuxer() {
        Log.d(VIDEO_RECORDING, "checkMediaMuxer()");
        //当前如果已经退出，则不进行检测
        if (isExit) {
            return;
        }
        //合成器如果已经释放，不进行检测
        if (mediaMuxer == null) {
            return;
        }
        //如果合成器没有启动
        if (!isMediaMuxerStart) {
            // With ticks at about 30, 60 and 90 seconds, the 30-second tick passes. The 60-second
            // tick fires if the elapsed time has reached 60 000 ms, and if not, the 90-second tick
            // does. The check repeats on each later tick while the muxer stays unstarted.
            long mediaMuxerRunnableElapsedTime = System.currentTimeMillis() - mediaMuxerRunnableStartTime;
            //延迟是否超过1分钟
            if (mediaMuxerRunnableElapsedTime >= 60 * 1000) {
                if (handler != null) {
                    handler.sendEmptyMessage(MESSAGE.VIDEO_EXCEPTION);
                }
                //60秒没有启动，显示异常
                Log.e(VIDEO_RECORDING, "合成器超过60秒没有启动");
                onException("合成器超过60秒没有启动");
            }
        } else {
            //如果已经启动，检测音频、视频数据是否及时写入合成器
            long audioInterval = System.currentTimeMillis() - lastSaveAudioTime;
            long videoInterval = System.currentTimeMillis() - lastSaveVideoTime;
            // The handler is messaged whenever either interval reaches the limit; then each stale
            // track posts its own event and reports its own error.
            if (audioInterval >= 60 * 1000 || videoInterval >= 60 * 1000) {
                if (handler != null) {
                    handler.sendEmptyMessage(MESSAGE.VIDEO_EXCEPTION);
                }

                //音频60秒没有数据写入，显示异常
                if (audioInterval > 60 * 1000) {
                    Log.e(VIDEO_RECORDING, "音频超过60s没有数据写入合成器");

                    // 从 MMKV 读取保存的双录模式数据
                    String key = "double_recording_mode";
                    // The saved double-recording mode JSON under this MMKV key is posted over
                    // EventBus together with the user-facing description.
                    String jsonString = MMKVUtil.INSTANCE.decodeString(key);
                    String desc = "检测到双录过程中长时间没有声音，请您退出当前进行中的双录后，重新开始双录，谢谢您的配合。";
                    DoubleRecordingMode recordingMode = new DoubleRecordingMode(jsonString, desc);
                    EventBus.getDefault().post(recordingMode);
                    onException("音频超过60s没有数据写入合成器");
                }
                //视频60秒没有数据写入，显示异常
                if (videoInterval > 60 * 1000) {
                    Log.e(VIDEO_RECORDING, "视频超过60s没有数据写入合成器");

                    // 从 MMKV 读取保存的双录模式数据
                    String key = "double_recording_mode";
                    String jsonString = MMKVUtil.INSTANCE.decodeString(key);
                    String desc = "检测到双录过程中长时间没有视频，请您退出当前进行中的双录后，重新开始双录，谢谢您的配合。";
                    DoubleRecordingMode recordingMode = new DoubleRecordingMode(jsonString, desc);
                    EventBus.getDefault().post(recordingMode);
                    onException("视频超过60s没有数据写入合成器");
                }

            }
        }
    }

    private void startMediaMuxerCheck() {
        android.util.Log.d(VIDEO_RECORDING, "startMediaMuxerCheck()");
        // Prevents scheduling a second periodic check.
        if (scheduledFuture != null) {
            return;
        }
        // The first check runs 30 seconds after startMuxer and then every 30 seconds.
        scheduledFuture = ThreadPoolManager.getScheduledThreadPool().scheduleAtFixedRate(muxerCheckRunnalble, 30, 30, TimeUnit.SECONDS);
    }

    private void stopMediaMuxerCheck() {
        android.util.Log.d(VIDEO_RECORDING, "stopMediaMuxerCheck()");

        if (muxerCheckRunnalble != null) {
            muxerCheckRunnalble.exit();
            muxerCheckRunnalble = null;
        }

        if (scheduledFuture != null) {
            // false lets a check that is already running finish instead of interrupting it.
            scheduledFuture.cancel(false);
            scheduledFuture = null;
        }
    }

    @Override
    public void run() {
        // After stopMuxer sets isExit, a started muxer keeps the loop running until the exit
        // marker is taken; an unstarted one ends the loop at its next poll.
        while (!isExit || isMediaMuxerStart) {
            if (isMediaMuxerStart) {
                try {
                    //从阻塞队列中获取数据
                    MuxerData data = muxerDatas.take();
                    //判断当前是否是退出标记
                    if (data.trackIndex == TRACK_EXIT) {
                        break;
                    }
                    int track;
                    // Any index other than TRACK_VIDEO is written to the audio track.
                    if (data.trackIndex == TRACK_VIDEO) {
                        track = videoTrackIndex;
                    } else {
                        track = audioTrackIndex;
                    }
                    //写入数据
                    mediaMuxer.writeSampleData(track, data.byteBuffer, data.bufferInfo);
                    // A failed write skips this timestamp update, so repeated failures let the
                    // track go stale for the check.
                    if (data.trackIndex == TRACK_VIDEO) {
                        lastSaveVideoTime = System.currentTimeMillis();
                    } else {
                        lastSaveAudioTime = System.currentTimeMillis();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    android.util.Log.d(VIDEO_RECORDING, "write sample data exception");
                    // 从 MMKV 读取保存的双录模式数据
                    String key = "double_recording_mode";
                    String jsonString = MMKVUtil.INSTANCE.decodeString(key);
                    String desc = "检测到其他应用占用音频通道导致录制失败，请关闭后台其他应用后，再重新双录";
                    DoubleRecordingMode recordingMode = new DoubleRecordingMode(jsonString, desc);
                    EventBus.getDefault().post(recordingMode);
                    onException(TpslException.WRITE_SAMPLE_DATA_EXCEPTION, e);
                }
            } else {
                try {
                    android.util.Log.d(VIDEO_RECORDING, "MeetingMuxerRunnable  mediaMuxer is not start");
                    synchronized (lock) {
                        // The bounded wait makes the loop recheck both flags each second even if
                        // no notify arrives.
                        lock.wait(1000);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        XLog.e("MeetingMuxerRunnable stopMediaMuxer" + "  isMediaMuxerStart = false;");
        // Runs on this thread after the last write, so the muxer is never stopped while a sample
        // is being written.
        stopMediaMuxer();
    }

    /**
     * One queued encoded sample: the buffer and its codec info, tagged with TRACK_VIDEO,
     * TRACK_AUDIO or TRACK_EXIT.
     */
    public static class MuxerData {
        /**
         * 视频轨道或者音频轨道
         */
        int trackIndex;
        /**
         * 缓冲区
         */
        ByteBuffer byteBuffer;
        /**
         * 缓冲区信息
         */
        MediaCodec.BufferInfo bufferInfo;

        public MuxerData(int trackIndex, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
            this.trackIndex = trackIndex;
            this.byteBuffer = byteBuffer;
            this.bufferInfo = bufferInfo;
        }
    }
}
