/*
 * Runs a UPI payment or mandate flow through an external PSP app chosen by the host, then reports
 * the outcome to the hosting activity. onViewCreated reads the configuration from the activity's
 * intent and rejects bad input. It then either launches the PSP directly or, in MANDATE mode,
 * first checks the mandate's current state through the repository. When the PSP returns,
 * pollStatus queries the backend with a doubling delay for up to three attempts, and the handler
 * for the service mode maps the returned state to complete, partial or failure. Three boolean
 * flags, saved across recreation, keep the PSP from being launched twice and make terminateWith
 * report only once.
 */
package com.torvenor.digioupi.ui.hostpsp

import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.torvenor.digioupi.R
import com.torvenor.digioupi.callback.TorvenorCallback
import com.torvenor.digioupi.callback.TorvenorUpiResponse
import com.torvenor.digioupi.data.model.KycAction
import com.torvenor.digioupi.data.model.KycStatusResponse
import com.torvenor.digioupi.data.model.PennyDropActionDetails
import com.torvenor.digioupi.data.model.UpiDataResponse
import com.torvenor.digioupi.data.remote.TorvenorRetrofit
import com.torvenor.digioupi.data.remote.Status
import com.torvenor.digioupi.data.repository.TorvenorRepository
import com.torvenor.digioupi.utils.TorvenorFragmentListener
import com.torvenor.digioupi.utils.mapEvent
import com.google.gson.Gson
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class HostControlledPspFragment : Fragment(R.layout.fragment_host_controlled_psp) {

    /**
     * Configuration read from the activity's intent extras in onViewCreated; each stays an empty
     * string when its extra is missing. referenceId is sent to the repository and copied into
     * every response as nachId.
     */
    private var serviceMode = ""
    private var pspPackage = ""
    private var upiIntentUri = ""
    private var referenceId = ""

    /**
     * Progress flags written to the saved state bundle; on recreation they decide whether to
     * launch, resume polling or do nothing.
     */
    private var hasLaunchedPsp = false
    private var hasPspReturned = false
    private var hasTerminated = false

    /**
     * Null when the activity does not implement TorvenorFragmentListener; terminateWith then marks
     * the flow ended without reporting anything.
     */
    private var fragmentListener: TorvenorFragmentListener? = null
    private var progressBar: ProgressBar? = null

    private val gson by lazy { Gson() }
    /**
     * Built on first access, so no network client is created for flows that fail preflight.
     */
    private val repository: TorvenorRepository by lazy {
        TorvenorRepository(TorvenorRetrofit.create())
    }

    /**
     * Enabled from the start and added with the view lifecycle owner, so it is removed when the
     * view is destroyed.
     */
    private val backPressCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Consume back presses so the user cannot leave this screen.
        }
    }

    /**
     * Registered in a field initializer because activity result launchers must be registered
     * before the fragment is started. The result code and data are ignored: any return from the
     * PSP counts as returned, and the outcome comes only from backend polling.
     */
    private val pspLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // Set before polling so that a recreation during the poll resumes polling instead of
            // waiting for a result that has already arrived.
            hasPspReturned = true
            TorvenorCallback.register().onEvent(mapEvent("UPI_APP", "RETURNED_BACK"), context)
            pollStatus(attempt = 1)
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        fragmentListener = activity as? TorvenorFragmentListener
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, backPressCallback)

        progressBar = view.findViewById(R.id.host_psp_progress)

        val intent = requireActivity().intent
        serviceMode = intent.getStringExtra("serviceMode") ?: ""
        pspPackage = intent.getStringExtra("pspPackage")?.trim().orEmpty()
        upiIntentUri = intent.getStringExtra("upiIntentUri")?.trim().orEmpty()
        referenceId = intent.getStringExtra("requestId") ?: ""

        // A value of 0, which is also the default when the extra is missing, leaves the layout's
        // own tint.
        val loaderColor = intent.getIntExtra("loaderColor", 0)
        if (loaderColor != 0) {
            progressBar?.indeterminateTintList = ColorStateList.valueOf(loaderColor)
        }

        // When restored after recreation, a finished flow stays silent and a returned PSP restarts
        // polling from attempt 1. A PSP that was launched but has not returned is left to the
        // pending launcher callback.
        if (savedInstanceState != null) {
            hasLaunchedPsp = savedInstanceState.getBoolean("host_psp_has_launched", false)
            hasPspReturned = savedInstanceState.getBoolean("host_psp_has_returned", false)
            hasTerminated = savedInstanceState.getBoolean("host_psp_has_terminated", false)

            if (hasTerminated) return

            if (hasPspReturned) {
                pollStatus(attempt = 1)
                return
            }

            if (hasLaunchedPsp) {
                // Already launched; do not launch the PSP again.
                return
            }
        }

        val preflightFailure = when {
            pspPackage.isBlank() -> {
                makeResponse(
                    "pspPackage is required when pspMode = HOST_CONTROLLED",
                    1111,
                    "invalid_config"
                )
            }
            referenceId.isBlank() -> {
                makeResponse(
                    "requestId is required when pspMode = HOST_CONTROLLED",
                    1111,
                    "invalid_config"
                )
            }
            !upiIntentUri.startsWith("upi://") -> {
                makeResponse(
                    "upiIntentUri must start with upi:// (received: $upiIntentUri)",
                    1110,
                    "invalid_upi_uri"
                )
            }
            else -> null
        }

        // A preflight failure ends the flow before any network call or PSP launch.
        if (preflightFailure != null) {
            terminateWith { listener -> listener.onTransactionFailure(preflightFailure) }
            return
        }

        // Mandate flows ask the backend for the existing mandate state first, so a mandate already
        // in a success state finishes without opening the PSP.
        if (serviceMode.equals("MANDATE", ignoreCase = true)) {
            checkMandateStateThenLaunch()
            return
        }

        launchPsp()
    }

    /**
     * These keys must match the ones read back in onViewCreated.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("host_psp_has_launched", hasLaunchedPsp)
        outState.putBoolean("host_psp_has_returned", hasPspReturned)
        outState.putBoolean("host_psp_has_terminated", hasTerminated)
    }

    /**
     * This guard keeps a second call, for example after a restored mandate check, from opening the
     * PSP again.
     */
    private fun launchPsp() {
        if (hasLaunchedPsp) return

        val pspIntent = Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(upiIntentUri)
            setPackage(pspPackage)
        }

        // If that package has no matching activity, the flow ends with a failure instead of
        // launching.
        if (pspIntent.resolveActivity(requireContext().packageManager) == null) {
            terminateWith { listener ->
                listener.onTransactionFailure(
                    makeResponse(
                        "PSP app $pspPackage is not installed on this device",
                        1109,
                        "psp_not_installed"
                    )
                )
            }
            return
        }

        // Set before launching so that a recreation after this point never launches the PSP again.
        hasLaunchedPsp = true
        TorvenorCallback.register().onEvent(mapEvent("UPI_APP", "LAUNCHED:$pspPackage"), context)
        pspLauncher.launch(pspIntent)
    }

    /**
     * Loading emissions are ignored, and the bar stays visible until launch or termination. The
     * state is lowercased before lookup, so "AUTH_SUCCESS" matches the lowercase sets.
     */
    private fun checkMandateStateThenLaunch() {
        progressBar?.visibility = View.VISIBLE
        viewLifecycleOwner.lifecycleScope.launch {
            repository.getUPIList(referenceId).collect { result ->
                when (result.status) {
                    Status.SUCCESS -> {
                        val state = (result.data as? UpiDataResponse)?.status?.lowercase().orEmpty()
                        handleMandatePreLaunchState(state)
                    }

                    Status.ERROR -> {
                        terminateWith { listener ->
                            listener.onTransactionFailure(
                                makeResponse(
                                    result.message ?: "Mandate status check failed",
                                    1104,
                                    "unknown"
                                )
                            )
                        }
                    }

                    else -> Unit
                }
            }
        }
    }

    /**
     * Each attempt waits before its request. The view lifecycle scope cancels a pending poll when
     * the view is destroyed; on recreation, the restored hasPspReturned flag starts polling again
     * at attempt 1.
     */
    private fun pollStatus(attempt: Int) {
        if (hasTerminated) return

        progressBar?.visibility = View.VISIBLE
        viewLifecycleOwner.lifecycleScope.launch {
            // 1000 ms shifted by attempt - 1: attempt 1 waits 1000 ms, attempt 2 waits 2000 ms and
            // attempt 3 waits 4000 ms.
            val delayMs = (1000L * (1 shl (attempt - 1)))
            delay(delayMs)

            // Any service mode other than MANDATE, including an empty one, polls the KYC status
            // endpoint; MANDATE polls the mandate list.
            if (!serviceMode.equals("MANDATE", ignoreCase = true)) {
                repository.checkKycStatus(referenceId).collect { result ->
                    when (result.status) {
                        Status.SUCCESS -> handleKycStatusBody(result.data as? KycStatusResponse, attempt)

                        Status.ERROR -> {
                            retryOrFail(
                                attempt = attempt,
                                retryLogReason = result.message ?: "Status check failed",
                                terminalState = "unknown",
                                terminalMessage = "Transaction ${humanize("unknown")}",
                            )
                        }

                        else -> Unit
                    }
                }
            } else {
                repository.getUPIList(referenceId).collect { result ->
                    when (result.status) {
                        Status.SUCCESS -> handleMandateBody(result.data as? UpiDataResponse, attempt)

                        Status.ERROR -> {
                            retryOrFail(
                                attempt = attempt,
                                retryLogReason = result.message ?: "Status check failed",
                                terminalState = "unknown",
                                terminalMessage = "Mandate ${humanize("unknown")}",
                            )
                        }

                        else -> Unit
                    }
                }
            }
        }
    }

    /**
     * Only the first action whose lowercased type is in SUPPORTED_ACTION_TYPES counts. A null body
     * or no matching action gives an empty state, which retries and finally fails as "unknown".
     */
    private fun handleKycStatusBody(body: KycStatusResponse?, attempt: Int) {
        val action = body?.actions?.firstOrNull {
            SUPPORTED_ACTION_TYPES.contains(it.type?.lowercase())
        }

        val state = resolveState(action)
        when {
            SUCCESS_STATES.contains(state) -> {
                terminateWith { listener ->
                    listener.onTransactionComplete(
                        makeResponse(
                            "Transaction ${humanize(state)}",
                            1103,
                            state
                        )
                    )
                }
            }

            FAILURE_STATES.contains(state) -> {
                terminateWith { listener ->
                    listener.onTransactionFailure(
                        makeResponse(
                            "Transaction ${humanize(state)}",
                            1104,
                            state
                        )
                    )
                }
            }

            else -> {
                // Unrecognised states such as "pending" keep polling; after attempt 3 the failure
                // carries that state, for example "Transaction pending".
                val normalizedState = state.ifBlank { "unknown" }
                retryOrFail(
                    attempt = attempt,
                    retryLogReason = "last state: $normalizedState",
                    terminalState = normalizedState,
                    terminalMessage = "Transaction ${humanize(normalizedState)}",
                )
            }
        }
    }

    /**
     * Unlike the pre-launch check, any state other than success, partial or blank fails at once
     * without retrying, so "auth_fail" after the PSP returns is final.
     */
    private fun handleMandateBody(body: UpiDataResponse?, attempt: Int) {
        val state = body?.status?.lowercase().orEmpty()
        when {
            MANDATE_SUCCESS_STATES.contains(state) -> {
                terminateWith { listener ->
                    listener.onTransactionComplete(
                        makeResponse(
                            "Mandate ${humanize(state).uppercase()}",
                            1103,
                            state
                        )
                    )
                }
            }

            // Partial retries like the other cases but, after the third attempt, is reported
            // through onTransactionPartial instead of as a failure.
            state == "partial" -> {
                if (attempt < 3) {
                    Log.d("HostControlledPsp", "Mandate state=partial; retrying (attempt $attempt)")
                    pollStatus(attempt + 1)
                } else {
                    terminateWith { listener ->
                        listener.onTransactionPartial(
                            makeResponse(
                                "Mandate created ${humanize(state)}",
                                1108,
                                state
                            )
                        )
                    }
                }
            }

            state.isBlank() -> {
                retryOrFail(
                    attempt = attempt,
                    retryLogReason = "empty mandate state",
                    terminalState = "unknown",
                    terminalMessage = "Mandate ${humanize("unknown")}",
                )
            }

            else -> {
                terminateWith { listener ->
                    listener.onTransactionFailure(
                        makeResponse(
                            "Mandate ${humanize(state)}",
                            1104,
                            state
                        )
                    )
                }
            }
        }
    }

    /**
     * Before launch, partial and auth-failure states open the PSP so the user can authorise again,
     * and success states finish without launching. Every other state fails and is reported as
     * "unknown" when it is blank.
     */
    private fun handleMandatePreLaunchState(state: String) {
        when {
            MANDATE_SUCCESS_STATES.contains(state) -> {
                terminateWith { listener ->
                    listener.onTransactionComplete(
                        makeResponse(
                            "Mandate ${humanize(state).uppercase()}",
                            1103,
                            state
                        )
                    )
                }
            }

            MANDATE_RELAUNCH_STATES.contains(state) -> {
                // Hidden because control passes to the PSP; polling shows the bar again when it
                // returns.
                progressBar?.visibility = View.GONE
                launchPsp()
            }

            else -> {
                terminateWith { listener ->
                    listener.onTransactionFailure(
                        makeResponse(
                            "Mandate ${humanize(state).ifBlank { "unknown" }}",
                            1104,
                            state.ifBlank { "unknown" }
                        )
                    )
                }
            }
        }
    }

    /**
     * The action's details field is parsed as JSON into PennyDropActionDetails; if parsing fails,
     * the action's own status is used. A non-blank details status wins, so a details status of
     * "Approved" with an action status of "pending" yields "approved".
     */
    private fun resolveState(action: KycAction?): String {
        if (action == null) return ""
        val pennyDrop = action.details?.let { raw ->
            runCatching { gson.fromJson(raw, PennyDropActionDetails::class.java) }.getOrNull()
        }
        return pennyDrop?.status?.takeIf { it.isNotBlank() }?.lowercase()
            ?: action.status?.lowercase().orEmpty()
    }

    /**
     * Attempts 1 and 2 schedule the next poll, and attempt 3 ends the flow. One poll cycle
     * therefore makes at most three requests after about seven seconds of total delay.
     */
    private fun retryOrFail(
        attempt: Int,
        retryLogReason: String,
        terminalState: String,
        terminalMessage: String
    ) {
        if (attempt < 3) {
            Log.d("HostControlledPsp", "Poll attempt $attempt: $retryLogReason; retrying")
            pollStatus(attempt + 1)
            return
        }

        terminateWith { listener ->
            listener.onTransactionFailure(
                makeResponse(
                    terminalMessage,
                    1104,
                    terminalState
                )
            )
        }
    }

    /**
     * The flag makes every outcome single-shot: any later call, such as another emission from a
     * collected flow, does nothing once the first has run.
     */
    private fun terminateWith(action: (TorvenorFragmentListener) -> Unit) {
        if (hasTerminated) return

        hasTerminated = true
        progressBar?.visibility = View.GONE
        fragmentListener?.let(action)
    }

    /**
     * Turns underscores into spaces, so "auth_success" becomes "auth success", and the mandate
     * success message reads "Mandate AUTH SUCCESS".
     */
    private fun humanize(state: String): String = state.replace('_', ' ')

    /**
     * The status field carries the raw lowercased state and the message carries the readable form.
     */
    private fun makeResponse(message: String, statusCode: Int, status: String): TorvenorUpiResponse {
        return TorvenorUpiResponse().apply {
            this.message = message
            this.statusCode = statusCode
            this.status = status
            this.nachId = referenceId
        }
    }

    /**
     * Every set holds lowercase values because each state is lowercased before it is looked up.
     */
    companion object {
        private val SUPPORTED_ACTION_TYPES = setOf("penny_drop")
        private val SUCCESS_STATES = setOf("completed", "success", "approved")
        private val FAILURE_STATES = setOf(
            "failed",
            "failure",
            "rejected",
            "cancelled",
            "expired",
            "declined"
        )
        private val MANDATE_SUCCESS_STATES = setOf("auth_success", "register_success")
        private val MANDATE_RELAUNCH_STATES = setOf("partial", "auth_fail", "auth_failed")
    }
}
