/*
 * Moves the camera session settings between components as a Parcelable, while Gson can read the
 * same fields from JSON. writeToParcel and createFromParcel must use matching calls for each
 * field. writeValue and readValue handle the nullable Boolean and Int fields, and writeString and
 * readString handle the strings. A new field goes at the same position in both.
 */
package `in`.torvenor.digiocamerakit

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Settings of a camera session, handed to the screens as an intent extra. Every field may be null.
 * The gateway's camera config calls the token clientToken; both names read into token.
 */
data class TorvenorCameraConfig(
    val isPreviewSkip: Boolean? = null,
    val uniqueRequestId: String? = null,
    val allowRearCamera: Boolean? = null,
    val baseUrl: String? = null,
    @SerializedName(value = "token", alternate = ["clientToken"])
    val token: String? = null,
    val clientId: String? = null,
    val clientSecret: String? = null,
    val logo: String? = null,
    val primaryHexColor: String? = null,
    val secondaryHexColor: String? = null,
    val videoLength: Int? = null,
    val otpMethod: String? = null,
    val otpAudioMessage: String? = null,
    val otpTextMessage: String? = null,
    val otp: String? = null,
    val isLocationNeeded: Boolean? = null,
    val isFineLocationNeeded: Boolean? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // writeValue keeps a null apart from a value, and createFromParcel reads in the same order.
        parcel.writeValue(isPreviewSkip)
        // writeString already encodes null, so the String fields need no writeValue.
        parcel.writeString(uniqueRequestId)
        parcel.writeValue(allowRearCamera)
        parcel.writeString(baseUrl)
        parcel.writeString(token)
        parcel.writeString(clientId)
        parcel.writeString(clientSecret)
        parcel.writeString(logo)
        parcel.writeString(primaryHexColor)
        parcel.writeString(secondaryHexColor)
        // A boxed Int; readValue returns it as an Integer or null.
        parcel.writeValue(videoLength)
        parcel.writeString(otpMethod)
        parcel.writeString(otpAudioMessage)
        parcel.writeString(otpTextMessage)
        parcel.writeString(otp)
        parcel.writeValue(isLocationNeeded)
        parcel.writeValue(isFineLocationNeeded)
    }

    /**
     * 0 because no file descriptors are written.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TorvenorCameraConfig> {
        /**
         * Passed to readValue, which here only meets boxed Boolean and Int values.
         */
        private val loader = TorvenorCameraConfig::class.java.classLoader

        override fun createFromParcel(parcel: Parcel): TorvenorCameraConfig {
            // Named arguments fix which field each value lands in, but the reads still run top to
            // bottom. Swapping the token and clientId reads would put the token into clientId.
            return TorvenorCameraConfig(
                isPreviewSkip = parcel.readValue(loader) as Boolean?,
                uniqueRequestId = parcel.readString(),
                allowRearCamera = parcel.readValue(loader) as Boolean?,
                baseUrl = parcel.readString(),
                token = parcel.readString(),
                clientId = parcel.readString(),
                clientSecret = parcel.readString(),
                logo = parcel.readString(),
                primaryHexColor = parcel.readString(),
                secondaryHexColor = parcel.readString(),
                videoLength = parcel.readValue(loader) as Int?,
                otpMethod = parcel.readString(),
                otpAudioMessage = parcel.readString(),
                otpTextMessage = parcel.readString(),
                otp = parcel.readString(),
                isLocationNeeded = parcel.readValue(loader) as Boolean?,
                isFineLocationNeeded = parcel.readValue(loader) as Boolean?
            )
        }

        override fun newArray(size: Int): Array<TorvenorCameraConfig?> {
            // Required by Parcelable.Creator; every slot starts as null.
            return arrayOfNulls(size)
        }
    }
}
