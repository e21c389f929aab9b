/*
 * Runs at app start as a content provider that serves no data. When isDependencyFullfilled()
 * returns true, it registers the UPI module with a gateway that it finds by reflection. The
 * gateway's registry, feature interface and module-type enum are looked up by class name. A
 * dynamic proxy implements the interface by forwarding calls to a UpiSdkProviderInterfaceImpl, and
 * the registry singleton's addFeatureInterface receives that proxy. Any failure is logged, and the
 * app keeps running without the module.
 */
package com.torvenor.digioupi.provider

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.pm.ProviderInfo
import android.database.Cursor
import android.net.Uri
import android.util.Log
import androidx.activity.ComponentActivity
import com.torvenor.digioupi.utils.isDependencyFullfilled
import java.lang.reflect.Proxy

class UpiSdkProvider : ContentProvider() {


    override fun attachInfo(context: Context, info: ProviderInfo) {

        checkContentProviderAuthority(info)


        super.attachInfo(context, info)
    }

    private fun checkContentProviderAuthority(info: ProviderInfo) {

    }

    /**
     * All data operations do nothing and return null or 0, so onCreate is the only behaviour this
     * provider has.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int = 0
    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun onCreate(): Boolean {

        if(isDependencyFullfilled()){
            registerWithGateway()
        }

        return false

    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String?>?, sortOrder: String?): Cursor? {
        return null
    }

    override fun getType(uri: Uri): String? {
        return null
    }

    private fun registerWithGateway() {
        // runCatching catches every Throwable, so a missing gateway class or a changed method
        // signature is only logged.
        runCatching {
            val registryClass = Class.forName(REGISTRY_CLASS)
            val featureInterface = Class.forName(FEATURE_INTERFACE)
            val moduleType = Class.forName(MODULE_TYPE_CLASS)

            val upiModule = UpiSdkProviderInterfaceImpl()

            // The gateway interface is only known at runtime, so it is implemented through a proxy
            val featureProxy = Proxy.newProxyInstance(
                featureInterface.classLoader,
                arrayOf(featureInterface)
            ) { proxy, method, args ->
                when (method.name) {
                    "launchModule" -> null

                    "getModuleIntent" -> {
                        // Argument 0 is the calling activity, and the result is an intent that
                        // opens the payment activity.
                        upiModule.getModuleIntent(args?.getOrNull(0) as ComponentActivity)
                    }

                    "getModuleVersions" -> {
                        upiModule.getModuleVersions()
                    }

                    "getModuleType" -> {
                        // Return enum ModuleType.UPI
                        val enumValues = moduleType.enumConstants
                        // Returns the enum constant named "UPI", or null when no constant has that
                        // name. The proxy answers hashCode, equals and toString itself, so it can
                        // sit in hash-based collections.
                        enumValues.firstOrNull { (it as Enum<*>).name == upiModule.getModuleType() }
                    }
                    "hashCode" -> MODULE_NAME.hashCode()
                    "equals" -> args?.getOrNull(0) === proxy
                    "toString" -> "UpiFeatureProxy"

                    else -> null
                }
            }

            // INSTANCE is read as a static field with a null receiver. getMethod finds
            // addFeatureInterface by its single parameter type, the feature interface.
            val instance = registryClass.getField("INSTANCE").get(null)
            val addMethod = registryClass.getMethod(
                "addFeatureInterface",
                featureInterface
            )

            addMethod.invoke(instance, featureProxy)
            Log.d(TAG, "UPI module registered successfully")
        }.onFailure {
            Log.e(TAG, "Gateway registration failed", it)
        }
    }


    companion object {

        private const val REGISTRY_CLASS =
            "in.torvenor.sdk.gateway.providersList.AvailableFeatureRegistrationInterfaces"

        private const val FEATURE_INTERFACE =
            "in.torvenor.sdk.gateway.interfaces.FeatureRegistrationInterface"

        private const val MODULE_TYPE_CLASS =
            "in.torvenor.sdk.gateway.enums.ModuleType"

        /**
         * This string's hash is the proxy's hashCode, so every proxy built here hashes the same.
         */
        private const val MODULE_NAME = "UPI"

        private const val TAG = "ImportTorvenorUpi"

    }
}
