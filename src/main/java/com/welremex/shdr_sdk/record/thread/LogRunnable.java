/*
 * Collects log lines from any thread in an unbounded queue and writes them, one per line, to a
 * file on the thread that runs run(). The line "exit", queued by exit(), ends the loop. The stream
 * is then closed, a separator and a logcat dump are appended to the same file, and the file is
 * uploaded as a multipart request with the policy numbers, blocking this thread until the upload
 * finishes.
 */
package com.welremex.shdr_sdk.record.thread;

import android.util.Log;

import com.welremex.shdr_sdk.service.RecordService;
import com.welremex.shdr_sdk.service.ServiceManager;
import com.welremex.shdr_sdk.utils.DateUtils;
import com.welremex.shdr_sdk.utils.RequestUtils;
import com.welremex.shdr_sdk.utils.ShellUtils;
import com.welremex.shdr_sdk.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;

import okhttp3.RequestBody;

public class LogRunnable implements Runnable {

    private static final String TAG = "logThread";
    private static final String EXIT_FLAG = "exit";
    private BlockingQueue<String> logMessages;
    private RecordService service;
    private FileOutputStream os;
    private ArrayList<String> policyNums;
    private String filePath;
    private volatile boolean hasException = false;

    public LogRunnable(String filePath, ArrayList<String> policyNums) throws IOException {
        logMessages = new LinkedBlockingDeque<>();
        service = ServiceManager.Companion.getInstance().createService(RecordService.class);
        this.policyNums = policyNums;
        this.filePath = filePath;
        File logFile = new File(filePath);
        // Opens the file without append, so an existing file is overwritten; the header with
        // recording time, device info and policy numbers is queued as the first line.
        os = new FileOutputStream(logFile);
        String header = "录制时间: " + DateUtils.INSTANCE.timestamp2Date(System.currentTimeMillis()) + "\n" + StringUtils.INSTANCE.createDeviceInfo() + "\n"
                + "投保单号: " + policyNums.toString();
        addLog(header, false);
    }

    public void addLog(String logMessage, boolean isException) {

        // The exception flag is set even when the message is null and dropped.
        if (isException) hasException = true;

        if (logMessage == null) return;
        try {
            // offer on an unbounded LinkedBlockingDeque does not block.
            logMessages.offer(logMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void exit() {
        addLog(EXIT_FLAG, false);
    }

    private void uploadLogFile() {
        try {
            if(filePath == null) return;
            File file = new File(filePath);
            if (!file.exists())
                return;
            // Files over 200 × 1024 × 1024 = 209715200 bytes are not uploaded.
            if (file.length() > 200 * 1024 * 1024)
                return;

            HashMap<String, String> attr = new HashMap<>();
            attr.put("appType","android");
            // Policy numbers are joined with "|" into applyCodes.
            if(policyNums != null) attr.put("applyCodes", StringUtils.INSTANCE.policyNum2Str(policyNums,"|"));

            HashMap<String, String> files = new HashMap<>();
            if(filePath != null) files.put("logFile", filePath);
            RequestBody requestBody = RequestUtils.INSTANCE.createFileMultipartRequest(attr, files);
            // blockingFirst waits for the upload; any failure is printed and swallowed.
            service.uploadLogFile(requestBody).blockingFirst();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void closeFileOutputStream() {
        try {
            if (os != null) {
                os.close();
                Log.d(TAG, "fileoutputstream close");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "fileoutputstream close exception");
        }
    }

    private void outputLogcat() {
        // Reopens the file in append mode for the separator, after the main stream has been
        // closed.
        try (FileOutputStream separatorOs = new FileOutputStream(filePath, true)) {
            separatorOs.write("-----outputLogcat----\n".getBytes());
        } catch (IOException e) {
            e.printStackTrace();
        }
        ShellUtils.INSTANCE.executeCommand("logcat *:D -d -v time -f " + filePath, false, false);
    }

    @Override
    public void run() {
        String message;
        while (true) {
            try {
                message = logMessages.take();
                // Any message equal to "exit", including one passed to addLog, ends the loop;
                // messages queued after it are never written.
                if (message.equals(EXIT_FLAG))
                    break;
                if (os != null) os.write((message + "\n").getBytes());
            } catch (Exception e) {
                // A failed write or an interrupted take is printed, and the loop continues.
                e.printStackTrace();
            }
        }
        closeFileOutputStream();
        outputLogcat();
        uploadLogFile();
    }
}
