/*
 * Builds a Koin ViewModelOwner from the given component when invoked; it must be a
 * ViewModelStoreOwner or the cast throws, while saved-state support is optional.
 */
package com.qualevo.login.ui

import android.content.ComponentCallbacks
import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner
import org.koin.androidx.viewmodel.ViewModelOwner

class LoginViewModelOwnerProvider(private val callbacks: ComponentCallbacks) : Function0<ViewModelOwner> {
    override fun invoke(): ViewModelOwner = ViewModelOwner.from(
        callbacks as ViewModelStoreOwner,
        callbacks as? SavedStateRegistryOwner)
}
