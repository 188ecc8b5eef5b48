// Stand-in for Tencent COS (not served by the registry): a failure on this side (file, credentials, connection).
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public CosXmlClientException(String message) {
        super(message);
    }
}
