package `in`.torvenor.sdk.gateway

import `in`.torvenor.sdk.gateway.enums.ModuleType
import `in`.torvenor.sdk.gateway.providersList.AvailableFeatureRegistrationInterfaces
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
        add.invoke(instance, proxy(ModuleType.TWO_WAY_VIDEO_KYC))

        assertEquals("proxy-TWO_WAY_VIDEO_KYC",
            AvailableFeatureRegistrationInterfaces.getFeatureInterfaceForModuleType(ModuleType.TWO_WAY_VIDEO_KYC).toString())
        assertNull(AvailableFeatureRegistrationInterfaces.getFeatureInterfaceForModuleType(ModuleType.UPI))
    }
}
