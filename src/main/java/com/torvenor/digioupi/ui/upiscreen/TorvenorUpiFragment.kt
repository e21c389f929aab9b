/*
 * Turns the mandate status check, run after the UPI app returns, into one listener call. A failed
 * request or an unknown status reports failure with code 1104, auth_success or register_success
 * reports completion with 1103, and partial reports a partial result with 1108.
 */
package com.torvenor.digioupi.ui.upiscreen

import com.torvenor.digioupi.R
import com.torvenor.digioupi.data.model.PaymentStatusResponse
import com.torvenor.digioupi.data.model.UpiDataResponse
import com.torvenor.digioupi.data.remote.Status

/**
 * Start of mandate_graph: loads the mandate, lets the user pick a UPI app for its upi:// intent and,
 * once the app returns, answers with the mandate's status.
 */
class TorvenorUpiFragment : UpiAppsFragment<TorvenorUpiViewModel>(
    TorvenorUpiViewModel::class.java, R.string.upi_choose_app_mandate, "Mandate not found"
) {

    override fun loadPaymentIntent() = viewModel.getUPIList(requestId)

    override fun intentUrl(data: Any?) = (data as? UpiDataResponse)?.intent_url

    override fun checkStatus() {
        viewModel.checkPaymentStatus(requestId).observe(viewLifecycleOwner) { result ->
            val state = (result.data as? PaymentStatusResponse)?.status?.lowercase().orEmpty()
            when {
                result.status == Status.ERROR ->
                    listener()?.onTransactionFailure(response(result.message ?: "Mandate status check failed", 1104, "unknown"))
                // For register_success the message reads Mandate REGISTER SUCCESS.
                state == "auth_success" || state == "register_success" ->
                    listener()?.onTransactionComplete(response("Mandate ${state.replace('_', ' ').uppercase()}", 1103, state))
                state == "partial" ->
                    listener()?.onTransactionPartial(response("Mandate created partial", 1108, state))
                else -> {
                    // An empty state is reported as unknown, giving the message Mandate unknown.
                    val failedState = state.ifBlank { "unknown" }
                    listener()?.onTransactionFailure(response("Mandate ${failedState.replace('_', ' ')}", 1104, failedState))
                }
            }
        }
    }
}
