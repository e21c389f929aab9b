/*
 * Carries the outcome of a camera capture and flattens it into a Parcel by hand. It holds a
 * required status plus optional file paths, a location, a Rect, a liveness response and an error
 * message. writeToParcel and createFromParcel must touch the fields in exactly the same order,
 * since a Parcel stores no field names. Adding a field means changing both methods at the same
 * position.
 */
package `in`.torvenor.digiocamerakit

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable

data class TorvenorCameraResult(
    val status: TorvenorCameraResultStatus,
    val imagePath: String? = null,
    val motionVideoPath: String? = null,
    val croppedImagePath: String? = null,
    val latitude: Double? = null,
    val longitude: Double? = null,
    val coords: Rect? = null,
    val livenessResponse: String? = null,
    val errorMessage: String? = null
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Status is written by enum name and read back with valueOf, so a renamed constant makes
        // createFromParcel throw.
        parcel.writeString(status.name)
        parcel.writeString(imagePath)
        parcel.writeString(motionVideoPath)
        parcel.writeString(croppedImagePath)
        // Nullable doubles are written as a presence flag followed by the value
        if (latitude == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(latitude)
        }
        if (longitude == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(longitude)
        }
        // A null coords writes only a null marker, and readParcelable then returns null.
        parcel.writeParcelable(coords, flags)
        parcel.writeString(livenessResponse)
        parcel.writeString(errorMessage)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TorvenorCameraResult> {
        override fun createFromParcel(parcel: Parcel): TorvenorCameraResult {
            return TorvenorCameraResult(
                status = TorvenorCameraResultStatus.valueOf(parcel.readString()!!),
                imagePath = parcel.readString(),
                motionVideoPath = parcel.readString(),
                croppedImagePath = parcel.readString(),
                latitude = if (parcel.readInt() == 0) null else parcel.readDouble(),
                longitude = if (parcel.readInt() == 0) null else parcel.readDouble(),
                coords = parcel.readParcelable(TorvenorCameraResult::class.java.classLoader),
                livenessResponse = parcel.readString(),
                errorMessage = parcel.readString()
            )
        }

        override fun newArray(size: Int): Array<TorvenorCameraResult?> {
            return arrayOfNulls(size)
        }
    }
}
