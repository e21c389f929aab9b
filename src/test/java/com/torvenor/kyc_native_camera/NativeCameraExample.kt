/*
 * Renders the KYC_NATIVE selfie preview to an image file by driving the camera activity through
 * its full launch chain. Camera permission is granted first, so the permissions screen it launches
 * returns at once, and that result is fed back. The camera intent's EXTRA_OUTPUT Uri then says
 * where the photo must be written. A plain JPEG is written there, and RESULT_OK with no data
 * stands in the camera app's answer. After the main looper runs, the activity's screen is drawn to
 * target/native-camera.png; native graphics mode makes that drawing real pixels.
 */
package com.torvenor.kyc_native_camera

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import com.norterix.ProcessStart
import com.norterix.Screen
import com.torvenor.torvenor_permissions.PermissionsActivity
import `in`.torvenor.sdk.gateway.enums.ModuleType
import `in`.torvenor.sdk.gateway.providersList.AvailableFeatureRegistrationInterfaces
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/**
 * README example: the gateway starts the KYC_NATIVE module for a selfie; the (stand-in) camera app answers
 * with a photo, and the preview with its retake and use buttons is printed to target/native-camera.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class NativeCameraExample {
    @Test
    fun selfiePreview() {
        val app = RuntimeEnvironment.getApplication()
        // With the permission already granted, PermissionsActivity finishes straight away with a
        // result that lets the flow go on.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        ProcessStart.createProviders()
        val gateway = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        val intent = AvailableFeatureRegistrationInterfaces.getFeatureInterfaceForModuleType(ModuleType.KYC_NATIVE)!!
            .getModuleIntent(gateway)!!.putExtra("acceptType", arrayOf("image/*")).putExtra("captureEnabled", true)
        val camera = Robolectric.buildActivity(NativeCameraActivity::class.java, intent).setup().get()

        // The first launch is the permissions screen; the camera capture intent is launched only
        // after its result is delivered.
        val permissions = shadowOf(camera).nextStartedActivityForResult
        val asked = Robolectric.buildActivity(PermissionsActivity::class.java, permissions.intent).setup().get()
        shadowOf(camera).receiveResult(permissions.intent, shadowOf(asked).resultCode, shadowOf(asked).resultIntent)
        val capture = shadowOf(camera).nextStartedActivityForResult
        @Suppress("DEPRECATION")
        val output = capture.intent.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        val photo = Bitmap.createBitmap(720, 960, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(200, 160, 120)) }
        // The file goes into cacheDir under the Uri's last path segment, where the activity reads
        // the photo it asked for. The 720x960 bitmap is filled with one colour and saved at JPEG
        // quality 90.
        File(app.cacheDir, output.lastPathSegment!!).outputStream().use { photo.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The photo is already in the output file, so the answer carries no data intent.
        shadowOf(camera).receiveResult(capture.intent, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()
        Screen.print(camera, File("target/native-camera.png"))
    }
}
