/*
 * Mixes paired chunks of system-media audio and microphone audio into one mono 16-bit stream and
 * sends each mixed chunk as JSON over the WSManager socket. Producers append chunks to two
 * unbounded queues. run() takes one chunk from each in turn, blocking until both have one, and
 * mixes them into a shared 640-byte buffer. It then wraps the result from
 * StringUtils.decode2Base64 in SpeechRecogContent and SpeechRecogData of type 2. exit() sets the
 * flag and pushes an EXIT marker into both queues, so that a blocked take returns.
 */
package com.welremex.shdr_sdk.rtc.record;

import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.welremex.shdr_sdk.service.WSManager;
import com.welremex.shdr_sdk.service.model.SpeechRecogContent;
import com.welremex.shdr_sdk.service.model.SpeechRecogData;
import com.welremex.shdr_sdk.utils.StringUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class SpeechRecognitionRunnable implements Runnable{

    //音频采样率
    private static final int SAMPLE_RATE = 16000;
    //每次分割的时长（ms）
    private static final int SAMPLE_TIME = 20;
    //混音时不区分左右声道
    private static final int CHANNEL_COUNT = 1;
    //混音结束标志
    private static final byte[] EXIT = new byte[0];
    //混音数据长度（byte）
    private static final int DATA_LENGTH = 640;

    private final BlockingQueue<byte[]> mediaAudioQueue = new LinkedBlockingQueue<byte[]>();
    private final BlockingQueue<byte[]> micAudioQueue = new LinkedBlockingQueue<byte[]>();

    private volatile boolean isExit = false;
    private final byte[] mixedAudioData = new byte[DATA_LENGTH];

    public SpeechRecognitionRunnable() {
    }

    //添加系统音频数据
    public void addMediaAudioData(byte[] data) {
        if (data == null){
            return;
        }
        try {
            // offer on an unbounded LinkedBlockingQueue does not block the producer.
            mediaAudioQueue.offer(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //添加麦克风音频数据
    public void addMicAudioData(byte[] data) {
        if (data == null){
            return;
        }
        try {
            micAudioQueue.offer(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //停止录屏清理音频数据队列
    public void stopSpeechRecognition() {
        // Drops queued chunks only; the loop keeps running and waits for new data.
        mediaAudioQueue.clear();
        micAudioQueue.clear();
    }

    //停止混音
    public void exit() {
        isExit = true;
        // Both queues get the marker because run() may be blocked on either take.
        addMediaAudioData(EXIT);
        addMicAudioData(EXIT);
    }

    //麦克风数据和系统音频数据单声道混音处理
    private void mixMicAndMediaSingleChannel(byte[] music, byte[] audioRecord, byte[] mixedData) {
        // audioRecord and mixedData must be at least as long as music. Each byte pair is mixed
        // as one little-endian 16-bit sample.
        for(int i = 0; i < music.length - 1; i += 2) {
            // Example: music bytes 0x10,0x00 give 16 and mic bytes 0x20,0x00 give 32; halves 8 +
            // 16 = 24 are written as 0x18,0x00. Halving before adding keeps the sum in 16-bit
            // range, and an odd trailing byte is skipped.
            short sample1 = (short) ((music[i] & 0xff) | (music[i + 1] << 8));
            short sample2 = (short) ((audioRecord[i] & 0xff) | (audioRecord[i + 1] << 8));
            int mixedSample = (sample1 >> 1) + (sample2 >> 1);
            mixedData[i] = (byte) mixedSample;
            mixedData[i + 1] = (byte) (mixedSample >> 8);
        }
    }

    @Override
    public void run() {
        while(!isExit) {
            try {
                XLog.e("SpeechRecognitionRunnable run");
                XLog.e("SpeechRecognitionRunnable run" + mediaAudioQueue.toString());
                XLog.e("SpeechRecognitionRunnable run" + mediaAudioQueue.size());
                byte[] musicAudioData = (byte[]) mediaAudioQueue.take();
                XLog.e("SpeechRecognitionRunnable run" + musicAudioData.toString());
                if (musicAudioData == EXIT) {
                    XLog.e("SpeechRecognitionRunnable run EXIT 11111");
                    break;
                }
                // Blocks until a mic chunk arrives, so chunks are paired in arrival order, one
                // from each queue.
                byte[] micAudioData = (byte[]) micAudioQueue.take();
                XLog.e("SpeechRecognitionRunnable run" + micAudioData.toString());
                if (micAudioData == EXIT) {
                    XLog.e("SpeechRecognitionRunnable run EXIT 2222");
                    break;
                }
                XLog.e("SpeechRecognitionRunnable run 3333");
                // The buffer is reused on every pass: only the first music.length bytes are
                // rewritten, and any bytes beyond that keep earlier values.
                mixMicAndMediaSingleChannel(musicAudioData, micAudioData, mixedAudioData);
                XLog.e("SpeechRecognitionRunnable run 4444");
                SpeechRecogContent speechRecogContent = new SpeechRecogContent(StringUtils.INSTANCE.decode2Base64(mixedAudioData), false);
                XLog.e("SpeechRecognitionRunnable run 5555");
                SpeechRecogData speechRecogData = new SpeechRecogData(2, speechRecogContent);
                XLog.e("SpeechRecognitionRunnable run 6666");
                String message = new Gson().toJson(speechRecogData);
                XLog.e("SpeechRecognitionRunnable run message:" + message);
                WSManager.Companion.getInstance().send(message);
                XLog.e("SpeechRecognitionRunnable run 7777");

            } catch (Exception e) {
                XLog.e("SpeechRecognitionRunnable run ex" + e.toString());
                e.printStackTrace();
            }
        }
    }

    private byte sumMix(byte b1, byte b2) {
        return (byte)((b1 >> 1) + (b2 >> 1));
    }
}
