/*
 * Resolves the web view model from Koin for an activity, wrapped as a no-argument function so
 * callers can defer the lookup.
 */
@file:OptIn(ExperimentalPagingApi::class)

package com.example.webview

import androidx.activity.ComponentActivity
import androidx.paging.ExperimentalPagingApi

import com.example.webview.viewmodel.WebviewViewModel

import org.koin.androidx.viewmodel.ViewModelOwner
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier

class WebviewViewModelProvider(
    private val thisViewModel: ComponentActivity,
    private val qualifier: Qualifier?,
    private val owner: () -> ViewModelOwner,
    private val parameters: ParametersDefinition?
) :
    () -> WebviewViewModel {
    /**
     * Each call passes the stored qualifier, owner supplier and parameters to Koin, so the result
     * depends on the view model store the owner supplies.
     */
    override fun invoke() =
        thisViewModel.getViewModel<WebviewViewModel>(qualifier, owner, parameters)
}
