package com.torvenor.esignMandate.provider

import android.content.Intent
import androidx.activity.ComponentActivity
import com.torvenor.esignMandate.EsignMandateActivity
import `in`.torvenor.sdk.gateway.enums.ModuleType
import `in`.torvenor.sdk.gateway.interfaces.FeatureRegistrationInterface

/**
 * Implementation of the FeatureRegistrationInterface for the eSign Mandate module: the gateway
 * starts [EsignMandateActivity] through it to open a UPI app.
 */
class EsignMandateSdkProviderInterfaceImpl : FeatureRegistrationInterface {

    override fun getModuleIntent(activity: ComponentActivity): Intent {
        return Intent(activity, EsignMandateActivity::class.java)
    }

    override fun getModuleVersions(): String {
        return "5.0.1"
    }

    override fun getModuleType(): ModuleType {
        return ModuleType.ESIGN_MANDATE
    }
}
