/*
 * Keeps a navigation graph id in a ViewModel, so it survives configuration changes; it is 0 until
 * set.
 */
package com.torvenor.digioupi.ui

import androidx.lifecycle.ViewModel

class TorvenorPaymentViewModel : ViewModel() {
    var navigationGraph: Int = 0
}
