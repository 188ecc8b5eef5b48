package com.example.common.utils

import com.example.common.support.SingleLiveData

/** The one-shot LiveData of common/support under the name the modules import. */
typealias SingleLiveEvent<T> = SingleLiveData<T>
