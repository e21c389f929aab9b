package com.torvenor.digioupi.ui.pennydrop

import com.google.gson.Gson
import com.torvenor.digioupi.R
import com.torvenor.digioupi.data.model.KycStatusResponse
import com.torvenor.digioupi.data.model.PennyDropActionDetails
import com.torvenor.digioupi.data.model.ReversePennyDropResponse
import com.torvenor.digioupi.data.remote.Status
import com.torvenor.digioupi.ui.upiscreen.UpiAppsFragment

/**
 * Start of penny_drop_graph: gets the reverse penny drop's payment intent for the KYC request, lets
 * the user pay with a UPI app and, once it returns, answers with the penny drop's KYC status.
 */
class TorvenorPennyDropFragment : UpiAppsFragment<TorvenorPennyDropViewModel>(
    TorvenorPennyDropViewModel::class.java, R.string.upi_choose_app_penny_drop, "Reverse penny drop not found"
) {

    override fun loadPaymentIntent() = viewModel.getReversePennyDrop(requestId)

    override fun intentUrl(data: Any?) = (data as? ReversePennyDropResponse)?.intent_url

    override fun checkStatus() {
        viewModel.checkKycStatus(requestId).observe(viewLifecycleOwner) { result ->
            // The penny drop's own status, read from its details when they carry one.
            val action = (result.data as? KycStatusResponse)?.actions?.firstOrNull { it.type?.lowercase() == "penny_drop" }
            val details = action?.details?.let { runCatching { Gson().fromJson(it, PennyDropActionDetails::class.java) }.getOrNull() }
            val state = (details?.status?.takeIf { it.isNotBlank() } ?: action?.status)?.lowercase().orEmpty().ifBlank { "unknown" }
            when {
                result.status == Status.ERROR ->
                    listener()?.onTransactionFailure(response(result.message ?: "Status check failed", 1104, "unknown"))
                state == "completed" || state == "success" || state == "approved" ->
                    listener()?.onTransactionComplete(response("Transaction $state", 1103, state))
                else ->
                    listener()?.onTransactionFailure(response("Transaction $state", 1104, state))
            }
        }
    }
}
