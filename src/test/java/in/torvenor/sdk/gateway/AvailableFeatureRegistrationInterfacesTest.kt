package `in`.torvenor.sdk.gateway

import `in`.torvenor.sdk.gateway.enums.ModuleType
import `in`.torvenor.sdk.gateway.providersList.AvailableFeatureRegistrationInterfaces
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AvailableFeatureRegistrationInterfacesTest {
    @Test
    fun modulesRegisterByReflectionAndAreFoundByType() {
        // As the UPI and image-processing providers do it: by name, with a proxy of the interface.
        val registry = Class.forName("in.torvenor.sdk.gateway.providersList.AvailableFeatureRegistrationInterfaces")
        val feature = Class.forName("in.torvenor.sdk.gateway.interfaces.FeatureRegistrationInterface")
        fun proxy(type: ModuleType?) = Proxy.newProxyInstance(feature.classLoader, arrayOf(feature)) { _, method, _ ->
            when (method.name) { "getModuleType" -> type; "toString" -> "proxy-$type"; else -> null }
        }
        val add = registry.getMethod("addFeatureInterface", feature)
        val instance = registry.getField("INSTANCE").get(null)
        add.invoke(instance, proxy(null))
        add.invoke(instance, proxy(ModuleType.KYC_ML))

        // KYC_ML: no bridge call or service mode of this app reads it, so the other tests are not touched.
        assertEquals("proxy-KYC_ML",
            AvailableFeatureRegistrationInterfaces.getFeatureInterfaceForModuleType(ModuleType.KYC_ML).toString())
    }
}
