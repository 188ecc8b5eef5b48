/*
 * Signals that no network is available, using the usual Exception constructor forms.
 */
package com.welremex.shdr_sdk.exception

class NoNetworkException : Exception {

    constructor() : super()

    constructor(message: String) : super(message)

    constructor(message: String, cause: Throwable) : super(message, cause)

}
