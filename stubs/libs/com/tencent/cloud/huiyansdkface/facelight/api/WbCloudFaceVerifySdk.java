// Stand-in for the Tencent face-verify cloud SDK (not served by the registry; no camera or cloud here): initSdk checks the session fields, and a verification passes only when the sign is the SHA-1 (hex) of appId, orderNo, faceId, userId, version and nonce sorted and joined.
package com.tencent.cloud.huiyansdkface.facelight.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;
import com.tencent.cloud.huiyansdkface.facelight.process.FaceVerifyStatus;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class WbCloudFaceVerifySdk {
    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InputData inputData;

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    public void initSdk(Context context, Bundle data, WbCloudFaceVerifyLoginListener listener) {
        InputData input = data == null ? null : (InputData) data.getSerializable("inputData");
        String missing = input == null ? "inputData" : input.missingField();
        // keyLicence and verifyMode are only checked for presence here; the Tencent SDK also
        // validates the licence.
        if (missing == null) inputData = input;
        handler.post(() -> {
            if (missing == null) listener.onLoginSuccess();
            else listener.onLoginFailed(new WbFaceError("WBFaceErrorDomainParams", "11000", "传入参数为空", missing + " is empty"));
        });
    }

    public void startWbFaceVerifySdk(Context context, WbCloudFaceVerifyResultListener listener) {
        InputData input = inputData;
        boolean signed = input != null && input.openApiSign.equalsIgnoreCase(sha1(input.openApiAppId, input.agreementNo,
                input.faceId, input.openApiUserId, input.openApiAppVersion, input.openApiNonce));
        // The result carries only pass or fail, while the Tencent SDK's result also reports the
        // error, the similarity and the live rate.
        WbFaceVerifyResult result = new WbFaceVerifyResult(signed);
        handler.post(() -> listener.onFinish(result));
    }

    public void release() {
        inputData = null;
    }

    private static String sha1(String... values) {
        Arrays.sort(values);
        try {
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(String.join("", values).getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) hex.append(String.format("%02X", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class InputData implements Serializable {
        final String faceId, agreementNo, openApiAppId, openApiAppVersion, openApiNonce, openApiUserId, openApiSign, keyLicence;
        final FaceVerifyStatus.Mode verifyMode;

        public InputData(String faceId, String agreementNo, String openApiAppId, String openApiAppVersion, String openApiNonce,
                         String openApiUserId, String openApiSign, FaceVerifyStatus.Mode verifyMode, String keyLicence) {
            this.faceId = faceId;
            this.agreementNo = agreementNo;
            this.openApiAppId = openApiAppId;
            this.openApiAppVersion = openApiAppVersion;
            this.openApiNonce = openApiNonce;
            this.openApiUserId = openApiUserId;
            this.openApiSign = openApiSign;
            this.verifyMode = verifyMode;
            this.keyLicence = keyLicence;
        }

        String missingField() {
            String[] names = {"faceId", "orderNo", "appId", "version", "nonce", "userId", "sign", "licence"};
            String[] values = {faceId, agreementNo, openApiAppId, openApiAppVersion, openApiNonce, openApiUserId, openApiSign, keyLicence};
            for (int i = 0; i < values.length; i++) if (values[i] == null || values[i].isEmpty()) return names[i];
            return verifyMode == null ? "verifyMode" : null;
        }
    }
}
