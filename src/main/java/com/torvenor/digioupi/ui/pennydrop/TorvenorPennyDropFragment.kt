package com.torvenor.digioupi.ui.pennydrop

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.torvenor.digioupi.R
import com.torvenor.digioupi.callback.TorvenorCallback
import com.torvenor.digioupi.callback.TorvenorUpiResponse
import com.torvenor.digioupi.data.model.KycStatusResponse
import com.torvenor.digioupi.data.model.PennyDropActionDetails
import com.torvenor.digioupi.data.model.ReversePennyDropResponse
import com.torvenor.digioupi.data.remote.Status
import com.torvenor.digioupi.data.remote.TorvenorRetrofit
import com.torvenor.digioupi.data.repository.TorvenorRepository
import com.torvenor.digioupi.ui.upiscreen.showUpiApps
import com.torvenor.digioupi.utils.TorvenorFragmentListener
import com.torvenor.digioupi.utils.TorvenorViewModelFactory
import com.torvenor.digioupi.utils.mapEvent

/**
 * Start of penny_drop_graph: gets the reverse penny drop's payment intent for the KYC request, lets
 * the user pay with a UPI app and, once it returns, answers with the penny drop's KYC status.
 */
class TorvenorPennyDropFragment : Fragment(R.layout.fragment_upi_apps) {

    private lateinit var viewModel: TorvenorPennyDropViewModel
    private var kycId = ""

    // Whatever the UPI app returns, the outcome comes from the server.
    private val upiAppLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            TorvenorCallback.register().onEvent(mapEvent("UPI_APP", "RETURNED_BACK"), context)
            checkStatus()
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel = ViewModelProvider(this, TorvenorViewModelFactory(TorvenorRepository(TorvenorRetrofit.create())))[TorvenorPennyDropViewModel::class.java]
        kycId = requireActivity().intent.getStringExtra("requestId") ?: ""
        view.findViewById<TextView>(R.id.upi_title).setText(R.string.upi_choose_app_penny_drop)

        viewModel.getReversePennyDrop(kycId).observe(viewLifecycleOwner) { result ->
            view.findViewById<View>(R.id.upi_progress).visibility = View.GONE
            val intentUrl = (result.data as? ReversePennyDropResponse)?.intent_url
            if (result.status == Status.ERROR || intentUrl == null) {
                listener()?.onTransactionFailure(response(result.message ?: "Reverse penny drop not found", 1104, "unknown"))
                return@observe
            }
            showUpiApps(view.findViewById<LinearLayout>(R.id.upi_app_list), view.findViewById(R.id.upi_empty), intentUrl) { packageName ->
                TorvenorCallback.register().onEvent(mapEvent("UPI_APP", "LAUNCHED:$packageName"), context)
                upiAppLauncher.launch(Intent(Intent.ACTION_VIEW, Uri.parse(intentUrl)).setPackage(packageName))
            }
        }
    }

    private fun checkStatus() {
        viewModel.checkKycStatus(kycId).observe(viewLifecycleOwner) { result ->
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

    private fun listener() = activity as? TorvenorFragmentListener

    private fun response(message: String, statusCode: Int, status: String) =
        TorvenorUpiResponse(message = message, statusCode = statusCode, status = status, nachId = kycId)
}
