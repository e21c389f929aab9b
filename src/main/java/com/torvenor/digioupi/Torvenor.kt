/*
 * Configures and launches the SDK's payment flow. Builder collects the id, the client credentials,
 * the environment, the service and optional styling. build() validates these and calls the private
 * constructor. That constructor derives a bearer token, a base URL and a navigation graph from the
 * settings. start() then passes the settings as Intent extras to TorvenorPaymentActivity.
 */
package com.torvenor.digioupi

import android.content.Intent
import androidx.activity.ComponentActivity
import com.torvenor.digioupi.ui.TorvenorPaymentActivity
import com.torvenor.digioupi.utils.generateBearerToken
import kotlin.ReplaceWith

/**
 * The constructor is private, so every instance comes from Builder.build and has passed
 * validate().
 */
class Torvenor private constructor(builder: Builder) {
    private val SDK_VERSION = "5.0.1"
    private val nachId = builder.nachId
    private val environment = builder.environment
    private val logo = builder.logo
    private val fontFamily = builder.fontFamily
    private val service = builder.service
    /**
     * The string templates would turn a null into "null", but validate() has already rejected null
     * or blank credentials.
     */
    private val clientKeys = generateBearerToken("${builder.clientId}", "${builder.clientSecret}")
    /**
     * Any environment other than PRODUCTION gets the second URL.
     */
    private val baseUrl = if (builder.environment == TorvenorEnvironment.PRODUCTION) "https://api.sdk-host.example/" else "https://ext.sdk-host.example:444/"

    /**
     * Stays 0 for any service other than MANDATE or REVERSE_PENNY_DROP.
     */
    private var navigation:Int = 0

    init {
        when(service) {
            TorvenorService.MANDATE -> {
                navigation = R.navigation.mandate_graph
            }
            TorvenorService.REVERSE_PENNY_DROP-> {
                navigation = R.navigation.penny_drop_graph
            }
            else -> {

            }
        }
    }

    /**
     * These extra keys must match the names TorvenorPaymentActivity reads.
     */
    fun start(mActivity: ComponentActivity) {
        val intent: Intent = Intent(mActivity, TorvenorPaymentActivity::class.java)
        intent.putExtra("requestId",nachId)
        intent.putExtra("logo",logo)
        // The environment is sent as its enum name, for example "PRODUCTION".
        intent.putExtra("env",environment?.name)
        intent.putExtra("token",clientKeys)
        intent.putExtra("aarVersion",SDK_VERSION)
        intent.putExtra("font",fontFamily)
        intent.putExtra("serviceMode",service.name)
        // The activity is started without a result callback.
        mActivity.startActivity(intent)
    }

    class Builder {
        internal var clientId: String? = null
        internal var clientSecret: String? = null
        internal var environment: TorvenorEnvironment? = null
        internal var nachId: String? = null
        internal var logo: String? = null
        internal var fontFamily: Int? = null
        /**
         * Defaults to MANDATE when serviceType() is never called.
         */
        internal var service: TorvenorService = TorvenorService.MANDATE

        @Deprecated("we are going to replace with setId",ReplaceWith("setId(id)"))
        fun nachId(nachId: String): Builder {
            this.nachId = nachId
            // setId stores the same value again, so this behaves exactly like setId.
            setId(nachId)
            return this
        }
        fun setId(id: String): Builder {
            this.nachId = id
            return this
        }
        fun setLogo(logo: String): Builder {
            this.logo = logo
            return this
        }

        fun clientKeys(clientId: String, clientSecret: String): Builder {
            this.clientId = clientId
            this.clientSecret = clientSecret
            return this
        }

        fun environment(environment: TorvenorEnvironment): Builder {
            this.environment = environment
            return this
        }

        fun serviceType(serviceType: TorvenorService) : Builder{
            this.service = serviceType
            return this
        }

        /**
         * Checks run in a fixed order: id, then secret, then client id, then environment. Only the
         * first failure is thrown. For example, clientKeys("a", " ") fails with "clientSecret must
         * be valid", because isBlank treats whitespace-only strings as invalid. logo and
         * fontFamily are never checked.
         */
        private fun validate() {
            if (nachId == null) {
                throw IllegalStateException("Must call setId() before build")
            } else if (nachId!!.isBlank()) {
                throw IllegalStateException("Id should be valid")
            }
            if (clientSecret == null) {
                throw IllegalStateException("Must call clientKeys() before build")
            } else if (clientSecret!!.isBlank()) {
                throw IllegalStateException("clientSecret must be valid")
            }
            if (clientId == null) {
                throw IllegalStateException("Must call clientKeys() before build")
            } else if (clientId!!.isBlank()) {
                throw IllegalStateException("clientId must be valid")
            }
            if (environment == null) {
                throw IllegalStateException("Must call environment() before build")
            }
        }

        /**
         * Throws IllegalStateException from validate() before any instance is constructed.
         */
        fun build(): Torvenor {
            validate()
            return Torvenor(this)
        }
    }
}
