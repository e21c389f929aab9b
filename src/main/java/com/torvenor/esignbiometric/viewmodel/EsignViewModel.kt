/*
 * Holds the pending signing request and two launch flags; as a ViewModel it survives configuration
 * changes.
 */
package com.torvenor.esignbiometric.viewmodel

import androidx.lifecycle.ViewModel
import com.torvenor.esignbiometric.model.EsignEvent

class EsignViewModel : ViewModel() {
    var esignEvent: EsignEvent? = null
    var installInitiated: Boolean = false
    var esignLaunched: Boolean = false
}
