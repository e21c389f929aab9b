package com.torvenor.esignbiometric.provider

import `in`.torvenor.sdk.gateway.providersList.FeatureRegistrationProvider

/** Registers the module with the gateway at process start; see [FeatureRegistrationProvider]. */
class EsignBiometricsSdkProvider : FeatureRegistrationProvider(EsignBiometricsSdkProviderInterfaceImpl())
