package com.example.common.network.net

import androidx.lifecycle.MutableLiveData
import com.example.common.network.BaseResp

/**
 * 承载BaseResp的LiveData
 */
class StateLiveData<T : Any> : MutableLiveData<BaseResp<T>>()
