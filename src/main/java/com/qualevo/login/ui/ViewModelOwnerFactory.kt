package com.qualevo.login.ui

import android.content.ComponentCallbacks

import androidx.lifecycle.ViewModelStoreOwner
import androidx.savedstate.SavedStateRegistryOwner

import org.koin.androidx.viewmodel.ViewModelOwner

/**
 * Supplies the Koin view model owner for a component, with its saved state registry when it has one.
 */
class ViewModelOwnerFactory(private val componentCallbacks: ComponentCallbacks) : (() -> ViewModelOwner) {
    /**
     * The component must be a ViewModelStoreOwner or the cast throws; the saved state registry is
     * passed as null otherwise.
     */
    override fun invoke() =
        ViewModelOwner.from(componentCallbacks as ViewModelStoreOwner, componentCallbacks as? SavedStateRegistryOwner)
}
