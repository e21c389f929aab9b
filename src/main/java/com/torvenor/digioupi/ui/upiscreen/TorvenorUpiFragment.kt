package com.torvenor.digioupi.ui.upiscreen

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.torvenor.digioupi.R
import com.torvenor.digioupi.callback.TorvenorCallback
import com.torvenor.digioupi.callback.TorvenorUpiResponse
import com.torvenor.digioupi.data.model.PaymentStatusResponse
import com.torvenor.digioupi.data.model.UpiDataResponse
import com.torvenor.digioupi.data.remote.Status
import com.torvenor.digioupi.data.remote.TorvenorRetrofit
import com.torvenor.digioupi.data.repository.TorvenorRepository
import com.torvenor.digioupi.utils.TorvenorFragmentListener
import com.torvenor.digioupi.utils.TorvenorViewModelFactory
import com.torvenor.digioupi.utils.mapEvent

/**
 * Start of mandate_graph: loads the mandate, lets the user pick a UPI app for its upi:// intent and,
 * once the app returns, answers with the mandate's status.
 */
class TorvenorUpiFragment : Fragment(R.layout.fragment_upi_apps) {

    private lateinit var viewModel: TorvenorUpiViewModel
    private var nachId = ""

    // Whatever the UPI app returns, the outcome comes from the server.
    private val upiAppLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            TorvenorCallback.register().onEvent(mapEvent("UPI_APP", "RETURNED_BACK"), context)
            checkStatus()
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this, TorvenorViewModelFactory(TorvenorRepository(TorvenorRetrofit.create())))[TorvenorUpiViewModel::class.java]
        nachId = requireActivity().intent.getStringExtra("requestId") ?: ""
        view.findViewById<TextView>(R.id.upi_title).setText(R.string.upi_choose_app_mandate)

        viewModel.getUPIList(nachId).observe(viewLifecycleOwner) { result ->
            view.findViewById<View>(R.id.upi_progress).visibility = View.GONE
            val intentUrl = (result.data as? UpiDataResponse)?.intent_url
            if (result.status == Status.ERROR || intentUrl == null) {
                listener()?.onTransactionFailure(response(result.message ?: "Mandate not found", 1104, "unknown"))
                return@observe
            }
            showUpiApps(view.findViewById<LinearLayout>(R.id.upi_app_list), view.findViewById(R.id.upi_empty), intentUrl) { packageName ->
                TorvenorCallback.register().onEvent(mapEvent("UPI_APP", "LAUNCHED:$packageName"), context)
                upiAppLauncher.launch(Intent(Intent.ACTION_VIEW, Uri.parse(intentUrl)).setPackage(packageName))
            }
        }
    }

    private fun checkStatus() {
        viewModel.checkPaymentStatus(nachId).observe(viewLifecycleOwner) { result ->
            val state = (result.data as? PaymentStatusResponse)?.status?.lowercase().orEmpty()
            when {
                result.status == Status.ERROR ->
                    listener()?.onTransactionFailure(response(result.message ?: "Mandate status check failed", 1104, "unknown"))
                state == "auth_success" || state == "register_success" ->
                    listener()?.onTransactionComplete(response("Mandate ${state.replace('_', ' ').uppercase()}", 1103, state))
                state == "partial" ->
                    listener()?.onTransactionPartial(response("Mandate created partial", 1108, state))
                else -> {
                    val failedState = state.ifBlank { "unknown" }
                    listener()?.onTransactionFailure(response("Mandate ${failedState.replace('_', ' ')}", 1104, failedState))
                }
            }
        }
    }

    private fun listener() = activity as? TorvenorFragmentListener

    private fun response(message: String, statusCode: Int, status: String) =
        TorvenorUpiResponse(message = message, statusCode = statusCode, status = status, nachId = nachId)
}
