package com.qualevo.login.ui

import android.content.ComponentCallbacks
import com.qualevo.login.viewmodel.LoginViewModel
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier
import org.koin.androidx.viewmodel.ViewModelOwner

class LoginViewModelProvider(private val callbacks: ComponentCallbacks,
                                                               private val qualifier: Qualifier?,
                                                               private val owner: () -> ViewModelOwner,
                                                               private val parameters: (() -> ParametersHolder)?) : () -> LoginViewModel {
    /**
     * Koin resolves LoginViewModel in the store that owner supplies, so repeated calls against one
     * store reuse its instance; qualifier and parameters may be null.
     */
    override fun invoke(): LoginViewModel = callbacks.getViewModel(qualifier, LoginViewModel::class, owner, parameters)
}
