package com.torvenor.digioupi.utils

/**
 * Implemented by TorvenorPaymentActivity; the screens report the outcome through it.
 */
interface TorvenorFragmentListener {
    fun onTransactionCancelled(data: Any)
    fun onTransactionComplete(data: Any)
    fun onTransactionFailure(data: Any)
    fun onTransactionPartial(data: Any)
}
