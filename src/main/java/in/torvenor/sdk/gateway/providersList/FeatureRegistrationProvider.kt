package `in`.torvenor.sdk.gateway.providersList

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import `in`.torvenor.sdk.gateway.interfaces.FeatureRegistrationInterface

/**
 * Exists only for its startup hook: the platform creates content providers at process start, and
 * a subclass named in the manifest registers the module's [featureInterface] with the gateway. It
 * serves no data.
 */
abstract class FeatureRegistrationProvider(
    private val featureInterface: FeatureRegistrationInterface
) : ContentProvider() {

    override fun onCreate(): Boolean {
        AvailableFeatureRegistrationInterfaces.addFeatureInterface(featureInterface)
        return true
    }

    override fun query(
        uri: Uri, projection: Array<String>?, selection: String?,
        selectionArgs: Array<String>?, sortOrder: String?
    ): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int = 0

    override fun update(
        uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?
    ): Int = 0
}
