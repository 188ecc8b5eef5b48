/*
 * Default presenter that stores the attached view, exposes a Job to subclasses and leaves detach
 * empty. Reading view before attach throws.
 */
package com.welremex.shdr_sdk.base

import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.Job

open class BasePresenterImpl<V : BaseView> : BasePresenter<V> {

    lateinit var view: V
        protected set

    protected val job: CompletableJob = Job()

    override fun attach(view: V) {
        this.view = view
    }

    override fun detach() {
    }
}
