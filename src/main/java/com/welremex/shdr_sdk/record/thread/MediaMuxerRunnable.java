/*
 * Records audio and video into one MPEG-4 file. The constructor creates the MediaMuxer, a sample
 * queue and the capture/encoding workers: a screenshot worker when a projection is given, an audio
 * worker always, and a video worker unless allScreenshot is set. Each worker reports its output
 * format through setMediaFormat. Once both a video and an audio track are registered, requestStart
 * starts the muxer and wakes run(), which drains queued samples into the file. stopMuxer stops the
 * workers, cancels the 30-second stall check and queues an exit marker, after which run() stops
 * and releases the muxer and reports the file size.
 */
package com.welremex.shdr_sdk.record.thread;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.util.Log;

import com.example.common.event.DoubleRecordingMode;
import com.example.common.utils.MMKVUtil;
import com.welremex.shdr_sdk.exception.TpslException;
import com.welremex.shdr_sdk.record.model.VideoModel;
import com.welremex.shdr_sdk.utils.DateUtils;
import com.welremex.shdr_sdk.utils.StringUtils;
import com.welremex.shdr_sdk.utils.ThreadPoolManager;
import com.welremex.shdr_sdk.utils.MESSAGE;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 负责音视频混合器和音视频编码
 */
public class MediaMuxerRunnable implements Runnable{
    /**
     * Log lines and error reports both go through callback.onException: logs pass false and errors
     * pass true. The same callback also receives the final file size and the exit notice.
     */
    private LogRunnableCallback callback;
    private VideoRunnable videoRunnable;          //视频编码类
    private ScreenshotRunnable screenshotRunnable;//截屏编码类
    private AudioRunnable audioRunnable;          //音频编码类
    private MediaMuxer mediaMuxer;                //混合器
    private VideoModel model;

    /*=====================线程相关变量===================== */
    private volatile boolean isMediaMuxerStart = false;     //混合器是否开始运行

    /**
     * Shared sentinel with tag TRACK_EXIT and a null bufferInfo; run() breaks out of its drain
     * loop before it would read the buffer.
     */
    private static final MuxerData EXIT_FLAG = new MuxerData(-1, null, null);//退出标志
    /**
     * Unbounded FIFO filled from worker threads through addMuxerData and drained only by run(), so
     * samples queued before EXIT_FLAG are written before the loop ends.
     */
    private BlockingQueue<MuxerData> muxerDatas;            //数据队列
    /**
     * These tags label queue entries and are not muxer track indices; run() maps TRACK_VIDEO to
     * videoTrackIndex and any other non-exit tag to audioTrackIndex.
     */
    public static final int TRACK_EXIT = -1;                //混合器退出
    public static final int TRACK_VIDEO = 0;                //混合器视频轨道
    public static final int TRACK_AUDIO = 1;                //混合器音频轨道
    /**
     * Source-only marker for int parameters meant to hold the TRACK_ constants; it declares no
     * members and performs no runtime check.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TrackIndex {

    }

    /*=====================混合器相关变量===================== */
    private int videoTrackIndex = -1;                       //视频轨道索引
    /**
     * Holds the value returned by MediaMuxer.addTrack and stays -1 until setMediaFormat registers
     * that track.
     */
    private int audioTrackIndex = -1;                       //音频轨道索引
    /**
     * Guards the muxer start; run() waits on it, and requestStart and stopMuxer call notifyAll to
     * end that wait early.
     */
    private final Object lock = new Object();               //生成混合器线程锁
    /**
     * Set only by stopMuxer; volatile so that run() and checkMediaMuxer, which run on pool
     * threads, see the change.
     */
    private volatile boolean isExit = false;                //是否退出
    private String fileName;                                //文件地址
    /**
     * When true no VideoRunnable is created, so video frames can come only from the screenshot
     * worker, and only when a projection was supplied.
     */
    private boolean allScreenshot = false;                  //是否全部使用截屏

    /**
     * Only the first format for each track is kept; later calls for the same track change nothing.
     */
    private MediaFormat videoMediaFormat;                   //视频编码格式
    private MediaFormat audioMediaFormat;                   //音频编码格式
    /**
     * Both flags must be true before requestStart will start the muxer; stopMediaMuxer clears
     * both.
     */
    private volatile boolean isVideoAdded;          //是否添加视频轨道
    private volatile boolean isAudioAdded;          //是否添加音频轨道

    private MediaProjection projection;

    /*=====================混合器定时检测相关变量===================== */
    private ScheduledFuture<?> scheduledFuture;
    private MediaMuxerCheckRunnalble muxerCheckRunnalble;
    private Handler mainHandler;
    /**
     * Set in startMuxer and read by checkMediaMuxer only while the muxer has not started, to time
     * the wait for both tracks.
     */
    private long mediaMuxerRunnableStartTime = 0;    //混合线程开始时间
    /**
     * Matched as a substring of an IllegalStateException message in run() to decide whether to
     * post VIDEO_EXCEPTION.
     */
    private static final String ERROR = "writeSampleData returned an error";

    private int density;
    /**
     * Both are reset when the muxer starts, so a track with no sample written yet is measured from
     * the muxer start.
     */
    private volatile long lastSaveVideoTime = 0L;
    private volatile long lastSaveAudioTime = 0L;

    /**
     * Workers start inside initMuxer, so capture begins here, but queued samples are only written
     * after startMuxer submits run().
     */
    public MediaMuxerRunnable(VideoModel model, String fileName, int density, MediaProjection projection, LogRunnableCallback callback, Handler mainHandler, boolean allScreenshot) {
        this.model = model;                  //model（整合了各种配置）
        this.fileName = fileName;            //文件地址
        this.callback = callback;            //回调
        this.density = density;              //屏幕密度
        this.projection = projection;        //MediaProjection
        this.mainHandler = mainHandler;      //主线程Handler
        this.allScreenshot = allScreenshot;  //是否全部使用截屏
        initMuxer();
    }

    /**
     * 开始混合器线程
     */
    public void startMuxer() {
        // run() is submitted first; the start time recorded next is what the first periodic check
        // compares against, 30 seconds later.
        ThreadPoolManager.getFixedThreadPool().submit(this);
        onAddLog("mediaMuxerThread start");
        mediaMuxerRunnableStartTime = System.currentTimeMillis();
        startMediaMuxerCheck();
    }

    /**
     * 停止混合器线程
     */
    public void stopMuxer() {
        // Each worker is exited and cleared, so the speech, amplify, addVideoData and switchThread
        // calls become no-ops afterwards.
        if(screenshotRunnable != null){
            screenshotRunnable.exit();
            screenshotRunnable = null;
        }
        if(videoRunnable != null){
            videoRunnable.exit();
            videoRunnable = null;
        }
        if(audioRunnable != null){
            audioRunnable.exit();
            audioRunnable = null;
        }

        stopMediaMuxerCheck();
        // The sentinel is queued before isExit is set. A run() already draining keeps looping
        // while isMediaMuxerStart is true and ends when it takes the sentinel.
        addMuxerData(EXIT_FLAG);
        isExit = true;

        // Wakes run() if it is still waiting for the muxer to start, so it sees isExit without
        // waiting out its one-second timeout.
        synchronized (lock) {
            lock.notifyAll();
        }
        Log.d("video_recording","mediaMuxer thread exit");
        onAddLog("mediaMuxerThread exit");
    }

    /**
     * 开始语音识别
     */
    public void startSpeechRecognition(Boolean isContinuousSpeechRecognition) {
        if (audioRunnable != null) {
            audioRunnable.startRecognition(isContinuousSpeechRecognition);
        }
    }

    /**
     * 暂停语音识别
     */
    public void stopSpeechRecognition() {
        if (audioRunnable != null) {
            audioRunnable.stopRecognition();
        }
    }

    /**
     * 音频是否放大
     * @param amplify 是否放大
     */
    public void setAudioAmplify(boolean amplify) {
        if (audioRunnable != null) {
            audioRunnable.setAmplify(amplify);
        }
    }

    /**
     * 混合器发生异常，回调异常信息
     */
    private void onException(int type, Exception e, int mState) {
        // Builds the error text as timestamp, exception type code, the muxer's internal state from
        // getMuxerState, and the stack trace.
        String stackTrace = StringUtils.INSTANCE.stacktrace2String(e);
        onException(
                DateUtils.INSTANCE.timestamp2Date(System.currentTimeMillis()) + "_type = " + type
                        +"\nmState = " + mState +"\nstackTrace = " + stackTrace
        );
    }

    private void onException(String msg) {
        if (callback != null) {
            callback.onException(msg,true);
        }
    }

    private void onAddLog(String msg) {
        if (callback != null) {
            String value = DateUtils.INSTANCE.timestamp2Date(System.currentTimeMillis()) + "_" + msg;
            callback.onException(value,false);
        }
    }

    /**
     * If the MediaMuxer constructor throws, mediaMuxer stays null and is reported with state
     * Integer.MAX_VALUE. The workers are still started, but setMediaFormat then returns early, so
     * the muxer never starts.
     */
    private void initMuxer() {
        //生成混合器
        try {
            mediaMuxer = new MediaMuxer(fileName, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            Log.d("video_recording","mediaMuxer created");
            onAddLog("mediaMuxer created");
        } catch (Exception e) {
            Log.d("video_recording","mediamuxer init exception");
            onException(TpslException.MEDIA_MUXER_INIT_EXCEPTION,e,getMuxerState());
        }
        //初始化混合器队列
        muxerDatas = new LinkedBlockingQueue<>();

        //初始化截屏类
        if (projection != null) {
            // Workers hold this object only through a WeakReference and feed it via setMediaFormat
            // and addMuxerData.
            screenshotRunnable = new ScreenshotRunnable(model,new WeakReference<>(this),density,projection,callback,allScreenshot);
            ThreadPoolManager.getFixedThreadPool().submit(screenshotRunnable);
        }
        //初始化音频类
        audioRunnable = new AudioRunnable(new WeakReference<>(this),callback);
        // The audio worker is created unconditionally, so an audio track is always expected before
        // the muxer can start.
        ThreadPoolManager.getFixedThreadPool().submit(audioRunnable);

        //初始化视频编码类
        if (!allScreenshot) {
            videoRunnable = new VideoRunnable(model,new WeakReference<>(this),callback);
            ThreadPoolManager.getFixedThreadPool().submit(videoRunnable);
        }
        //定时检测混合器类
        muxerCheckRunnalble = new MediaMuxerCheckRunnalble(new WeakReference<>(this));
    }

    /**
     * Raw frames go to the video encoder worker; they are dropped when it does not exist
     * (allScreenshot, or after stopMuxer).
     */
    public void addVideoData(byte[] video){
        if (videoRunnable != null) {
            videoRunnable.addData(video);
        }
    }

    /**
     * Does nothing when mediaMuxer is null, and in that case callback.onExit is never sent.
     */
    private void stopMediaMuxer() {
        if(mediaMuxer != null){
            try{
                mediaMuxer.stop();
                Log.d("video_recording","mediaMuxer stop");
                onAddLog("mediaMuxer stop");
            } catch (Exception e){
                e.printStackTrace();
                Log.d("video_recording","mediaMuxer stop exception: " + e.getMessage());
                onException(TpslException.MEDIA_MUXER_STOP_EXCEPTION,e,getMuxerState());
            }
            // Release is in a separate try so that it still runs when stop throws; both failures
            // are reported with the muxer state.
            try{
                mediaMuxer.release();
                Log.d("video_recording","mediaMuxer release");
                onAddLog("mediaMuxer release");
            } catch(Exception e){
                e.printStackTrace();
                Log.d("video_recording","mediaMuxer release exception: " + e.getMessage());
                onException(TpslException.MEDIA_MUXER_RELEASE_EXCEPTION,e,getMuxerState());
            }
            // Clearing the flags and the reference makes setMediaFormat and checkMediaMuxer return
            // early from now on.
            isVideoAdded = isAudioAdded = false;
            isMediaMuxerStart = false;
            mediaMuxer = null;
            if (callback != null) {
                File file = new File(fileName);
                // The file size is reported only if the output file exists; onExit is sent either
                // way.
                if (file.exists()) {
                    callback.onVideoFileSize(file.length());
                }
                callback.onExit();
            }
        }
    }

    private boolean isMuxerStart() {
        return isAudioAdded && isVideoAdded;
    }

    /**
     * Runs for every setMediaFormat call but starts the muxer at most once, and only after both
     * tracks are added.
     */
    private void requestStart(){
        synchronized(lock){
            try {
                if(isMuxerStart() && !isMediaMuxerStart){
                    mediaMuxer.start();
                    Log.d("video_recording","mediaMuxer start");
                    onAddLog("mediaMuxer start");
                    // Resets both stall timers so that a track without samples is measured from
                    // this start; checkMediaMuxer depends on this.
                    lastSaveVideoTime = lastSaveAudioTime = System.currentTimeMillis();
                    isMediaMuxerStart = true;
                    lock.notifyAll();
                }
            } catch (Exception e) {
                onException(TpslException.MEDIA_MUXER_START_EXCEPTION,e,getMuxerState());
            }
        }
    }

    /**
     * Reads MediaMuxer's private mState field by reflection for error reports. It returns
     * Integer.MAX_VALUE when the muxer is null or the field cannot be read.
     */
    private int getMuxerState() {
        if (mediaMuxer == null) {
            return Integer.MAX_VALUE;
        }
        int mState = Integer.MAX_VALUE;
        try {
            Class<?> clazz = mediaMuxer.getClass();
            Field field = clazz.getDeclaredField("mState");
            field.setAccessible(true);
            mState = field.getInt(mediaMuxer);
        } catch (Exception e) {
            mState = Integer.MAX_VALUE;
        }
        return mState;
    }

    /**
     * Returns silently before the queue exists. On a LinkedBlockingQueue, offer does not block.
     */
    public void addMuxerData(MuxerData muxerData) {
        if (muxerDatas == null) return;
        try {
            muxerDatas.offer(muxerData);
        } catch (Exception e) {
            Log.d("video_recording","add muxer data exception");
        }
    }

    /**
     * Acts only when both a video encoder and a screenshot worker exist, meaning a projection was
     * given and allScreenshot is false. true pauses video and wakes the screenshot worker; false
     * does the reverse.
     */
    public void switchThread(boolean switchScreenshotThread){
        if(videoRunnable != null && screenshotRunnable != null){
            Log.d("video_recording","muxerThread switch");
            if(switchScreenshotThread){
                videoRunnable.pause();
                screenshotRunnable.awake();
            }else{
                videoRunnable.awake();
                screenshotRunnable.pause();
            }
        }
    }

    /**
     * 设置编码格式并添加轨道
     * @param track 轨道（视频或音频）
     * @param format 编码格式
     */
    public synchronized void setMediaFormat(@TrackIndex int track, MediaFormat format){
        // Synchronized on this, separate from lock. Formats that arrive after the muxer started or
        // after it was released are ignored.
        if(mediaMuxer == null || isMediaMuxerStart) return;
        if(track == MediaMuxerRunnable.TRACK_VIDEO){
            if(videoMediaFormat == null){
                videoMediaFormat = format;
                // addTrack must happen before mediaMuxer.start(), which is why tracks are refused
                // once isMediaMuxerStart is true.
                videoTrackIndex = mediaMuxer.addTrack(format);
                isVideoAdded = true;
                Log.d("video_recording","mediaMuxer add video track");
                onAddLog("mediaMuxer add video track");
            }
        }else if(track == TRACK_AUDIO){
            if(audioMediaFormat == null){
                audioMediaFormat = format;
                audioTrackIndex = mediaMuxer.addTrack(format);
                isAudioAdded = true;
                Log.d("video_recording","mediaMuxer add audio track");
                onAddLog("mediaMuxer add audio track");
            }
        }
        // Called even when the format was ignored as a duplicate; requestStart decides for itself
        // whether to start.
        requestStart();
    }

    /**
     * One queued sample: a TRACK_ tag, the encoded bytes and their MediaCodec.BufferInfo.
     */
    public static class MuxerData {
        int trackIndex;              //数据类型
        ByteBuffer byteBuffer;       //数据内容
        MediaCodec.BufferInfo bufferInfo;

        public MuxerData(int trackIndex, ByteBuffer byteBuffer, MediaCodec.BufferInfo bufferInfo) {
            this.trackIndex = trackIndex;
            this.byteBuffer = byteBuffer;
            this.bufferInfo = bufferInfo;
        }
    }

    /**
     * Called by the periodic check. Synchronized on this, so it never overlaps setMediaFormat.
     */
    public synchronized void checkMediaMuxer() {
        Log.d("video_recording","checkMediaMuxer()");
        if(isExit) return;
        if(mediaMuxer == null) return;

        if(isMediaMuxerStart){
            long audioLastTime = System.currentTimeMillis() - lastSaveAudioTime;
            long videoLastTime = System.currentTimeMillis() - lastSaveVideoTime;
            // Example: the muxer starts at 0 s, the last audio sample is written at 10 s, and the
            // check runs at 90 s. audioLastTime is then 80 000 ms, so VIDEO_EXCEPTION is posted.
            // At exactly 60 000 ms only the handler message is sent, because the branches below
            // use a strict greater-than.
            if(audioLastTime>=60*1000 || videoLastTime>=60*1000) {
                if(mainHandler != null) {
                    mainHandler.sendEmptyMessage(MESSAGE.VIDEO_EXCEPTION);
                }

                // Posts a DoubleRecordingMode event carrying the stored "double_recording_mode"
                // value, then reports the stall as an error.
                if (audioLastTime>60*1000) {
                    Log.e("video_recording","音频超过60s没有数据写入合成器");
                    String recordingMode = MMKVUtil.INSTANCE.decodeString("double_recording_mode");
                    DoubleRecordingMode eventEntity = new DoubleRecordingMode(recordingMode,"检测到双录过程中长时间没有声音，请您退出当前进行中的双录后，重新开始双录，谢谢您的配合。");
                    EventBus.getDefault().post(eventEntity);
                    onException("音频超过60s没有数据写入合成器");
                }
                if (videoLastTime>60*1000) {
                    Log.e("video_recording","视频超过60s没有数据写入合成器");
                    String recordingMode = MMKVUtil.INSTANCE.decodeString("double_recording_mode");
                    DoubleRecordingMode eventEntity = new DoubleRecordingMode(recordingMode,"检测到双录过程中长时间没有声音，请您退出当前进行中的双录后，重新开始双录，谢谢您的配合。");
                    EventBus.getDefault().post(eventEntity);
                    onException("视频超过60s没有数据写入合成器");
                }
            }
        }else{
            // The muxer is still waiting for both tracks. At 60 s or more after startMuxer, the
            // same handler message and error are raised at every check until it starts.
            if ((System.currentTimeMillis() - mediaMuxerRunnableStartTime) >= (60 * 1000)) {
                if(mainHandler != null){
                    mainHandler.sendEmptyMessage(MESSAGE.VIDEO_EXCEPTION);
                }
                Log.e("video_recording","合成器超过60秒没有启动");
                onException("合成器超过60秒没有启动");
            }
        }
    }

    private void startMediaMuxerCheck(){
        Log.d("video_recording","startMediaMuxerCheck()");
        // Guards against scheduling twice; the first run is 30 s after start, then every 30 s.
        if(scheduledFuture != null) return;

        scheduledFuture = ThreadPoolManager.getScheduledThreadPool().scheduleAtFixedRate(muxerCheckRunnalble,30,30, TimeUnit.SECONDS);
    }

    private void stopMediaMuxerCheck(){
        Log.d("video_recording","stopMediaMuxerCheck()");
        if(muxerCheckRunnalble != null){
            muxerCheckRunnalble.exit();
            muxerCheckRunnalble = null;
        }
        if(scheduledFuture != null){
            // cancel(false) lets a check that is already running finish.
            scheduledFuture.cancel(false);
            scheduledFuture = null;
        }
    }

    @Override
    public void run() {
                // Polls with a one-second wait so that it notices isExit even without a notify; it
                // leaves the loop once requestStart has started the muxer.
                while (!isExit) { //等待混合器开启
                    synchronized (lock) {
                        if(isMediaMuxerStart){
                            break;
                        }
                        try {
                            Log.d("video_recording","MediaMuxerRunnable mediaMuxer is not start");
                            onAddLog("mediaMuxer is not start");
                            lock.wait(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        MuxerData data;
        //处理混合器数据，收到退出标志时结束
        while(isMediaMuxerStart || !isExit){
            try {
                // take() blocks until an entry arrives, which is why stopMuxer must queue
                // EXIT_FLAG to end the loop.
                data = muxerDatas.take();
                if (data.trackIndex != TRACK_EXIT) {
                    int tra;
                    // Converts the queue tag into the index that addTrack returned.
                    if(data.trackIndex == TRACK_VIDEO){
                        tra = videoTrackIndex;
                    }else{
                        tra = audioTrackIndex;
                    }
                    Log.d("video_recording","mediaMuxer: trackIndex = " + data.trackIndex + "ptsu = " + data.bufferInfo.presentationTimeUs);
                    // The timestamp of a track is refreshed only after a successful write, so
                    // failing writes count toward the 60-second stall check.
                    mediaMuxer.writeSampleData(tra, data.byteBuffer, data.bufferInfo);
                    if (data.trackIndex == TRACK_VIDEO) {
                        lastSaveVideoTime = System.currentTimeMillis();
                    } else {
                        lastSaveAudioTime = System.currentTimeMillis();
                    }
                } else {
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("video_recording","write sample data exception");
                onException(TpslException.WRITE_SAMPLE_DATA_EXCEPTION,e,getMuxerState());
                // Every write failure is reported, but VIDEO_EXCEPTION is posted only for an
                // IllegalStateException whose message contains ERROR; the loop then continues with
                // the next entry.
                if (e instanceof IllegalStateException) {
                    if (e.getMessage() != null && e.getMessage().contains(ERROR)) {
                        if(mainHandler != null){
                            mainHandler.sendEmptyMessage(MESSAGE.VIDEO_EXCEPTION);
                        }
                    }
                }
            }
        }
        // Runs on this pool thread after draining, so stop and release happen after the last
        // queued sample is written.
        stopMediaMuxer();
    }
}
