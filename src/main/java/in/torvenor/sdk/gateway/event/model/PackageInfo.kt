/*
 * Describes installed apps for the page. PackageInfo holds one app's package, label and version,
 * ALL_UPI_PACKAGE_LIST names the UPI packages to query, and toJSONArray turns a collection into a
 * JSON array with one object per app, in iteration order.
 */
package `in`.torvenor.sdk.gateway.event.model

import org.json.JSONArray
import org.json.JSONObject

/** An installed app offered to the page (see FeatureEventListener.getInstalledApps). */
data class PackageInfo(
    var packageName: String? = null,
    var name: String? = null,
    var versionName: String? = null,
    var versionCode: Long? = null
)

/** UPI apps asked for one by one for upi://mandate links. */
val ALL_UPI_PACKAGE_LIST = listOf(
    "com.google.android.apps.nbu.paisa.user",
    "com.phonepe.app",
    "net.one97.paytm",
    "in.org.npci.upiapp",
    "in.amazon.mShop.android.shopping",
    "com.mobikwik_new",
    "com.freecharge.android",
    "com.sbi.upi",
    "com.csam.icici.bank.imobile",
    "com.axis.mobile",
    "com.snapwork.hdfc",
    "com.whatsapp"
)

fun Collection<PackageInfo>.toJSONArray(): JSONArray = JSONArray().also { array ->
    forEach {
        // Null fields are left out, since JSONObject.put with a null value removes the key.
        array.put(
            JSONObject()
                .put("packageName", it.packageName)
                .put("name", it.name)
                .put("versionName", it.versionName)
                .put("versionCode", it.versionCode)
        )
    }
}
