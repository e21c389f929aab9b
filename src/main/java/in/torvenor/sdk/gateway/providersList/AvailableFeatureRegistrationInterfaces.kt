package `in`.torvenor.sdk.gateway.providersList

import `in`.torvenor.sdk.gateway.enums.ModuleType
import `in`.torvenor.sdk.gateway.interfaces.FeatureRegistrationInterface

/**
 * The modules registered at app start, one per [ModuleType]; a later registration of the same type
 * replaces the earlier one. Modules find this object by name (field INSTANCE, method
 * addFeatureInterface), so they need no compile-time dependency on the gateway.
 */
object AvailableFeatureRegistrationInterfaces {
    private val featureInterfaces = LinkedHashMap<ModuleType, FeatureRegistrationInterface>()

    fun addFeatureInterface(featureInterface: FeatureRegistrationInterface) {
        // A reflective proxy may answer null when its module name is not a ModuleType; it is not kept.
        val moduleType: ModuleType? = featureInterface.getModuleType()
        if (moduleType != null) {
            synchronized(featureInterfaces) { featureInterfaces[moduleType] = featureInterface }
        }
    }

    fun getFeatureInterfaceForModuleType(moduleType: ModuleType): FeatureRegistrationInterface? {
        return synchronized(featureInterfaces) { featureInterfaces[moduleType] }
    }
}
