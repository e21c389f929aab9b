package com.torvenor.esignMandate.provider

import `in`.torvenor.sdk.gateway.providersList.FeatureRegistrationProvider

/** Registers the module with the gateway at process start; see [FeatureRegistrationProvider]. */
class EsignMandateSdkProvider : FeatureRegistrationProvider(EsignMandateSdkProviderInterfaceImpl())
