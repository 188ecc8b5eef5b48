// Stand-in for Tencent COS (not served by the registry): the endpoint and credentials that uploads use.
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;

public class CosXmlService {
    private final CosXmlServiceConfig config;
    private final BasicLifecycleCredentialProvider credentialProvider;

    public CosXmlService(Context context, CosXmlServiceConfig config, BasicLifecycleCredentialProvider credentialProvider) {
        this.config = config;
        this.credentialProvider = credentialProvider;
    }

    /** e.g. region "localhost:8080" gives https://localhost:8080/bucket/key. */
    public String getObjectUrl(String bucket, String key) {
        String base = config.region.contains("://") ? config.region : (config.https ? "https://" : "http://") + config.region;
        return base + "/" + bucket + "/" + (key.startsWith("/") ? key.substring(1) : key);
    }

    public BasicLifecycleCredentialProvider getCredentialProvider() {
        return credentialProvider;
    }
}
