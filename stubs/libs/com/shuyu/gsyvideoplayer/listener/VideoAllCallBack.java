// Stand-in for GSYVideoPlayer (not served by the registry): player events (prepared, completed, error).
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {
    void onPrepared(String url);

    void onAutoComplete(String url);

    void onPlayError(String url);
}
