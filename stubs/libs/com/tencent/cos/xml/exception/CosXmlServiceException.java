// Stand-in for Tencent COS (not served by the registry): an error answer from the storage endpoint.
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {
    public CosXmlServiceException(String message) {
        super(message);
    }
}
