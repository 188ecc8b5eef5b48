package com.qualevo.login.ui

import android.content.ComponentCallbacks

import com.qualevo.login.viewmodel.LoginViewModel

import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.Qualifier

/**
 * Resolves the [LoginViewModel] through Koin for the given component.
 */
class LoginViewModelProvider(
    private val componentCallbacks: ComponentCallbacks,
    private val qualifier: Qualifier?,
    private val owner: () -> ViewModelOwner,
    private val parameters: (() -> ParametersHolder)?
) : (() -> LoginViewModel) {
    /**
     * A null qualifier selects the unqualified definition; an owner whose store already holds a
     * LoginViewModel gets that instance back.
     */
    override fun invoke() =
        componentCallbacks.getViewModel(qualifier, LoginViewModel::class, owner, parameters)
}
