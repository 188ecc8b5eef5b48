package com.qualevo.login.ui

import androidx.activity.ComponentActivity
import com.qualevo.login.viewmodel.LoginViewModel
import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

class LoginViewModelProvider(
    private val callbacks: ComponentActivity,
    private val qualifier: Qualifier?,
    private val owner: ()->ViewModelOwner,
    private val parameters: (()->ParametersHolder)?
):()-> LoginViewModel {
    /**
     * Koin 3.1.6 resolves LoginViewModel in the activity's own store, so repeated calls reuse its
     * instance; owner supplies the saved state, and qualifier and parameters may be null.
     */
    override fun invoke(): LoginViewModel {
        // Always resolves LoginViewModel, passing qualifier, owner and parameters through to Koin
        // unchanged.
        return callbacks.getViewModel(qualifier, owner, parameters)
    }
}
