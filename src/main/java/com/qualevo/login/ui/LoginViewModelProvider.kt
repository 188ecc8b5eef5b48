package com.qualevo.login.ui

import android.content.ComponentCallbacks
import androidx.lifecycle.ViewModel
import com.qualevo.login.viewmodel.LoginViewModel
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LoginViewModelProvider(
    private val callbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val owner: ()->ViewModelOwner,
    private val parameters: (()->ParametersHolder)?
):()-> ViewModel {
    override fun invoke(): ViewModel {
        // Always resolves LoginViewModel, passing qualifier, owner and parameters through to Koin
        // unchanged.
        return callbacks.getViewModel(qualifier, LoginViewModel::class,owner,parameters)
    }
}
