/*
 * Adapts an optional completion to a plain (Uri?) -> Unit and forwards every result to it once,
 * including null.
 */
package com.torvenor.digioimageprocess.provider

import android.net.Uri

internal class LaunchModuleCallback(private val completion: ((Uri?) -> Unit)?) : (Uri?) -> Unit {

    override fun invoke(path: Uri?) {
        path?.let {
            completion?.invoke(it)
        } ?: completion?.invoke(path)
    }
}
