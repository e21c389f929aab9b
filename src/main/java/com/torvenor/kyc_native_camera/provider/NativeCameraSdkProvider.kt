package com.torvenor.kyc_native_camera.provider

import `in`.torvenor.sdk.gateway.providersList.FeatureRegistrationProvider

/** Registers the module with the gateway at process start; see [FeatureRegistrationProvider]. */
class NativeCameraSdkProvider : FeatureRegistrationProvider(NativeCameraSdkProviderInterfaceImpl())
