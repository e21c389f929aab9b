/*
 * Supplies the gateway with this module's version string, its type name "UPI", and an intent that
 * opens the payment activity from a given activity.
 */
package com.torvenor.digioupi.provider

import android.content.Intent
import androidx.activity.ComponentActivity
import com.torvenor.digioupi.ui.TorvenorPaymentActivity

class UpiSdkProviderInterfaceImpl {

    fun getModuleVersions(): String{
        return "5.0.11"
    }

    fun getModuleType(): String{
        return "UPI"
    }

    fun getModuleIntent(activity: ComponentActivity): Intent {

        return Intent(activity, TorvenorPaymentActivity::class.java)
    }
}
