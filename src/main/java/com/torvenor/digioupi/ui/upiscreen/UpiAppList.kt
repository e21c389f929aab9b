/*
 * Builds the UPI app chooser and the fragment flow around it. On view creation the fragment reads
 * requestId, loads the payment intent through its subclass and, once it has a URL, fills the list
 * with showUpiApps; a tap starts the picked app for a result. When that app returns, the launcher
 * logs an event and calls the subclass's checkStatus. viewModel and requestId are set in
 * onViewCreated, so loadPaymentIntent and checkStatus must not run before it.
 */
package com.torvenor.digioupi.ui.upiscreen

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.torvenor.digioupi.R
import com.torvenor.digioupi.callback.TorvenorCallback
import com.torvenor.digioupi.callback.TorvenorUpiResponse
import com.torvenor.digioupi.data.remote.ApiResponse
import com.torvenor.digioupi.data.remote.Status
import com.torvenor.digioupi.data.remote.TorvenorRetrofit
import com.torvenor.digioupi.data.repository.TorvenorRepository
import com.torvenor.digioupi.utils.TorvenorFragmentListener
import com.torvenor.digioupi.utils.TorvenorViewModelFactory
import com.torvenor.digioupi.utils.getAppIcon
import com.torvenor.digioupi.utils.getAppName
import com.torvenor.digioupi.utils.isPackageInstalled
import com.torvenor.digioupi.utils.mapEvent

/**
 * Lists the installed UPI apps that can open intentUrl, each by its icon and name; a tap hands the
 * app's package to onPick. The empty view shows when no app can take it.
 */
fun showUpiApps(list: LinearLayout, empty: View, intentUrl: String, onPick: (String) -> Unit) {
    val context = list.context
    // queryIntentActivities may list several activities of one app, so the packages are
    // de-duplicated before the isPackageInstalled filter; with no match the list is empty.
    val packages = context.packageManager
        .queryIntentActivities(Intent(Intent.ACTION_VIEW, Uri.parse(intentUrl)), 0)
        .map { it.activityInfo.packageName }
        .distinct()
        .filter { isPackageInstalled(it, context) }

    // Cleared first so a repeated emission of the payment intent does not append a second set of
    // rows.
    list.removeAllViews()
    packages.forEach { packageName ->
        list.addView(TextView(context).apply {
            text = getAppName(packageName, context)
            textSize = 18f
            // setPadding, compoundDrawablePadding and the icon bounds are raw pixels, while
            // textSize is in sp.
            setPadding(32, 32, 32, 32)
            compoundDrawablePadding = 32
            getAppIcon(context, packageName)?.let {
                // setCompoundDrawables draws only within bounds already set, hence the 96 by 96
                // pixel box; without an icon the row is text only.
                val icon = BitmapDrawable(resources, it).apply { setBounds(0, 0, 96, 96) }
                setCompoundDrawables(icon, null, null, null)
            }
            setOnClickListener { onPick(packageName) }
        })
    }
    empty.visibility = if (packages.isEmpty()) View.VISIBLE else View.GONE
}

/**
 * The screen the mandate and penny drop flows start with: loads the request's payment intent, lets
 * the user pay with a UPI app and, once it returns, has the subclass answer with the server's status.
 */
abstract class UpiAppsFragment<VM : ViewModel>(
    private val viewModelClass: Class<VM>, private val title: Int, private val notFoundMessage: String
) : Fragment(R.layout.fragment_upi_apps) {

    protected lateinit var viewModel: VM
    /**
     * Empty until onViewCreated, and it stays empty when the activity's intent has no requestId
     * extra.
     */
    protected var requestId = ""

    // Whatever the UPI app returns, the outcome comes from the server.
    private val upiAppLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // checkStatus starts a new status request on every return, so two returns make two
            // checks.
            TorvenorCallback.register().onEvent(mapEvent("UPI_APP", "RETURNED_BACK"), context)
            checkStatus()
        }

    /** The request's payment intent, read with [intentUrl]. */
    protected abstract fun loadPaymentIntent(): LiveData<ApiResponse>

    protected abstract fun intentUrl(data: Any?): String?

    protected abstract fun checkStatus()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Scoped to this fragment, the provider hands back an existing viewModelClass instance
        // when the view is recreated; the factory is used only when none exists yet.
        viewModel = ViewModelProvider(this, TorvenorViewModelFactory(TorvenorRepository(TorvenorRetrofit.create())))[viewModelClass]
        requestId = requireActivity().intent.getStringExtra("requestId") ?: ""
        view.findViewById<TextView>(R.id.upi_title).setText(title)

        loadPaymentIntent().observe(viewLifecycleOwner) { result ->
            view.findViewById<View>(R.id.upi_progress).visibility = View.GONE
            val intentUrl = intentUrl(result.data)
            // An error, or a body without a URL, ends the flow with code 1104, and the message
            // falls back to notFoundMessage.
            if (result.status == Status.ERROR || intentUrl == null) {
                listener()?.onTransactionFailure(response(result.message ?: notFoundMessage, 1104, "unknown"))
                return@observe
            }
            showUpiApps(view.findViewById<LinearLayout>(R.id.upi_app_list), view.findViewById(R.id.upi_empty), intentUrl) { packageName ->
                TorvenorCallback.register().onEvent(mapEvent("UPI_APP", "LAUNCHED:$packageName"), context)
                // setPackage sends the intent straight to the tapped app, without a system
                // chooser.
                upiAppLauncher.launch(Intent(Intent.ACTION_VIEW, Uri.parse(intentUrl)).setPackage(packageName))
            }
        }
    }

    /**
     * Null when the fragment is detached or the activity does not implement the interface;
     * outcomes are then dropped.
     */
    protected fun listener() = activity as? TorvenorFragmentListener

    protected fun response(message: String, statusCode: Int, status: String) =
        TorvenorUpiResponse(message = message, statusCode = statusCode, status = status, nachId = requestId)
}
