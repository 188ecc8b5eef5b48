package com.example.common.base

import androidx.lifecycle.ViewModel

/**
 * Base of the modules' view models; they run their requests in viewModelScope.
 */
open class BaseViewModel : ViewModel()
