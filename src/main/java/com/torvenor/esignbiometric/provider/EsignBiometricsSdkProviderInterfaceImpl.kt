package com.torvenor.esignbiometric.provider

import android.content.Intent
import androidx.activity.ComponentActivity
import com.torvenor.esignbiometric.EsignBiometricActivity
import `in`.torvenor.sdk.gateway.enums.ModuleType
import `in`.torvenor.sdk.gateway.interfaces.FeatureRegistrationInterface

/**
 * Implementation of the FeatureRegistrationInterface for the eSign Biometric module.
 * This class acts as a bridge between the main SDK and the eSign Biometric module,
 * allowing the main SDK to launch the biometric activity and retrieve its version.
 */
class EsignBiometricsSdkProviderInterfaceImpl : FeatureRegistrationInterface {

    /**
     * Returns the Intent to launch the Esign Biometric activity.
     * The provided [activity] is used as the context for creating the Intent.
     *
     * @param activity The [ComponentActivity] from which the Intent is being initiated.
     * @return An [Intent] configured to launch [EsignBiometricActivity].
     */
    override fun getModuleIntent(activity: ComponentActivity): Intent {
        // Create and return an Intent to start the EsignBiometricActivity
        return Intent(activity, EsignBiometricActivity::class.java)
    }

    /**
     * Returns the version of this eSign Biometric module.
     *
     * @return A [String] representing the version of the eSign Biometric module.
     */
    override fun getModuleVersions(): String {
        // Fixed literal reported as this module's version; it does not change unless edited here.
        return "5.0.1"
    }

    /**
     * Tells the gateway which module this provider serves; it must stay ESIGN_BIOMETRICS for this
     * module to be matched.
     */
    override fun getModuleType(): ModuleType {
        return ModuleType.ESIGN_BIOMETRICS
    }
}
