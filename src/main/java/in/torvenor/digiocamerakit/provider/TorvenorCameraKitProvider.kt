/*
 * The provider is created at process start. Its onCreate looks up the gateway classes by name; if
 * any lookup or reflective call throws, runCatching logs it and the app goes on without
 * registration. When the gateway is present, a dynamic proxy for its feature interface forwards
 * calls by method name to TorvenorCameraKitProviderInterfaceImpl. The proxy is then added to the
 * registry object read from its INSTANCE field. The content methods store nothing and return null
 * or 0.
 */
package `in`.torvenor.digiocamerakit.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.util.Log
import androidx.activity.ComponentActivity
import java.lang.reflect.Proxy

/**
 * Registers the camera kit with the gateway as CAMERA_KIT at process start, as the other modules' providers do. The
 * gateway is optional, so its interface is implemented through a reflective proxy.
 */
class TorvenorCameraKitProvider : ContentProvider() {

    companion object {
        private const val TAG = "CameraKitProvider"
        private const val REGISTRY_CLASS = "in.torvenor.sdk.gateway.providersList.AvailableFeatureRegistrationInterfaces"
        private const val FEATURE_INTERFACE = "in.torvenor.sdk.gateway.interfaces.FeatureRegistrationInterface"
        private const val MODULE_TYPE_CLASS = "in.torvenor.sdk.gateway.enums.ModuleType"
    }

    override fun onCreate(): Boolean {
        registerCameraKitModule()
        // Returns true whether or not registration worked, so a missing gateway never stops the
        // provider.
        return true
    }

    @Suppress("UNCHECKED_CAST")
    private fun registerCameraKitModule() {
        runCatching {
            val registryClass = Class.forName(REGISTRY_CLASS)
            val featureInterfaceClass = Class.forName(FEATURE_INTERFACE)
            val moduleTypeClass = Class.forName(MODULE_TYPE_CLASS)
            val registry = registryClass.getField("INSTANCE").get(null)
            val handler = TorvenorCameraKitProviderInterfaceImpl()
            // Calls are matched by method name only, so overloads share one branch, and any name
            // not listed returns null.
            val proxyInstance = Proxy.newProxyInstance(
                featureInterfaceClass.classLoader, arrayOf(featureInterfaceClass)
            ) { _, method, args ->
                when (method.name) {
                    "getModuleType" -> java.lang.Enum.valueOf(moduleTypeClass as Class<out Enum<*>>, handler.getModuleType())
                    "getModuleVersions" -> handler.getModuleVersions()
                    "getModuleIntent" -> null
                    "launchModule" -> {
                        // The first argument is cast to the activity. A missing or non-map second
                        // argument becomes an empty map.
                        handler.launchModule(
                            activity = args?.getOrNull(0) as ComponentActivity,
                            data = (args.getOrNull(1) as? Map<*, *>) ?: emptyMap<String, Any?>()
                        )
                        null
                    }
                    "toString" -> "CameraKitProxy"
                    "hashCode" -> System.identityHashCode(handler)
                    else -> null
                }
            }
            registryClass.getMethod("addFeatureInterface", featureInterfaceClass).invoke(registry, proxyInstance)
            Log.d(TAG, "Camera kit registered")
        }.onFailure {
            Log.d(TAG, "Gateway not found. Skip registration. $it")
        }
    }

    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0
}
