// Stand-in for the iFlytek speech SDK (not served by the registry): told the result of setting up the synthesizer.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
