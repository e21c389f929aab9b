/*
 * Registers this image-cropping module with an external gateway when the app process starts. A
 * ContentProvider's onCreate runs that early. The gateway's classes are found only by name at
 * runtime. A java.lang.reflect.Proxy implements the gateway's feature interface and sends each
 * call to a TorvenorImageProcessProviderInterfaceImpl. That proxy is then passed to the registry's
 * addFeatureInterface. If any gateway class or member is missing, registration is skipped and only
 * logged. The ContentProvider data methods are stubs that return null or zero.
 */
package com.torvenor.digioimageprocess.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import android.util.Log
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import java.lang.reflect.Proxy

class TorvenorImageProcessorProvider : ContentProvider() {

    companion object {
        private const val TAG = "ImageProcessorProvider"
        /**
         * These three names are resolved with Class.forName, so if any is absent at runtime,
         * registration fails and the failure is logged.
         */
        private const val REGISTRY_CLASS = "in.torvenor.sdk.gateway.providersList.AvailableFeatureRegistrationInterfaces"
        private const val FEATURE_INTERFACE = "in.torvenor.sdk.gateway.interfaces.FeatureRegistrationInterface"
        private const val MODULE_TYPE_CLASS = "in.torvenor.sdk.gateway.enums.ModuleType"
        /**
         * Used only as the source of the proxy's constant hashCode.
         */
        private const val MODULE_NAME = "CROP_IMAGE"
    }

    override fun attachInfo(context: Context?, info: ProviderInfo?) {
        super.attachInfo(context, info)
    }

    override fun onCreate(): Boolean {
        registerImageProcessorModule()
        // Returns true even when registration failed, so the provider still counts as loaded.
        return true
    }

    private fun registerImageProcessorModule() {
        // runCatching traps any Throwable from the class lookups, the proxy creation or the
        // registry call, so a missing gateway cannot stop app startup.
        runCatching {
            val registryClass = Class.forName(REGISTRY_CLASS)
            val featureInterfaceClass = Class.forName(FEATURE_INTERFACE)
            val moduleTypeClass = Class.forName(MODULE_TYPE_CLASS)

            // INSTANCE is read as a static field with a null receiver, which is how a Kotlin
            // object exposes its single instance.
            val registry = registryClass.getField("INSTANCE").get(null)

            // One handler serves every proxied call. The proxy routes calls by method name,
            // answers toString, hashCode and equals itself, and returns null for any unknown name.
            val handler = TorvenorImageProcessProviderInterfaceImpl()

            // The gateway is optional, so its interface is implemented through a reflective proxy
            val proxyInstance = Proxy.newProxyInstance(
                featureInterfaceClass.classLoader, arrayOf(featureInterfaceClass)
            ) { proxy, method, args ->
                when (method.name) {
                    "getModuleType" -> java.lang.Enum.valueOf(moduleTypeClass as Class<out Enum<*>>, handler.getModuleType())
                    "getModuleVersions" -> handler.getModuleVersions()
                    "getModuleIntent" -> handler.getModuleIntent(args?.getOrNull(0) as ComponentActivity)
                    "launchModule" -> {
                        // Arguments are cast by position. A data argument that is missing or not a
                        // Map becomes an empty map, and a missing or mistyped launcher becomes
                        // null.
                        handler.launchModule(
                            activity = args?.getOrNull(0) as ComponentActivity,
                            data = (args?.getOrNull(1) as? Map<*, *>) ?: emptyMap<String, Any?>(),
                            launcher = args?.getOrNull(2) as? ActivityResultLauncher<Intent>
                        )
                        // The handler's result is discarded, and the proxy returns null for this
                        // call.
                        null
                    }
                    "toString" -> "ImageProcessorProxy"
                    "hashCode" -> MODULE_NAME.hashCode()
                    "equals" -> args?.getOrNull(0) === proxy
                    else -> null
                }
            }

            // The method is looked up with the exact interface type as its parameter, and it is
            // invoked on the registry singleton read above.
            registryClass.getMethod("addFeatureInterface", featureInterfaceClass)
                .invoke(registry, proxyInstance)
            Log.d(TAG, "Image processor registered")
        }.onFailure {
            // Failure is only logged, so this module simply stays unregistered.
            Log.d(TAG, "Gateway not found. Skip registration. $it")
        }
    }


    override fun query(
        uri: Uri, projection: Array<String>?,
        selection: String?, selectionArgs: Array<String>?,
        sortOrder: String?
    ): Cursor? {
        // The provider exposes no data, so every query returns null.
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri? {
        return null
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int {
        return 0
    }

    override fun update(
        uri: Uri, values: ContentValues?, selection: String?,
        selectionArgs: Array<String>?
    ): Int {
        return 0
    }
}
