// Stand-in for Tencent COS (not served by the registry): the states of a transfer.
package com.tencent.cos.xml.transfer;

public enum TransferState {
    WAITING, IN_PROGRESS, PAUSED, COMPLETED, FAILED, CANCELED, UNKNOWN
}
