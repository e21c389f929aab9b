package com.torvenor.kyc_native_camera

import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.BundleCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.ViewModelProvider
import com.torvenor.kyc_native_camera.model.TorvenorNativeCameraState
import com.torvenor.kyc_native_camera.ui.NativeCameraWorkflowFragment
import com.torvenor.kyc_native_camera.viewmodel.NativeCameraWorkflowViewModel
import `in`.torvenor.sdk.gateway.model.TorvenorTheme

/**
 * Activity acts as host for the Native Camera workflow.
 * It is also responsible for sharing the Data (passed via intent) with workflow viewmodel
 *
 */
class NativeCameraActivity : AppCompatActivity() {
    private lateinit var nativeCameraWorkflowViewModel: NativeCameraWorkflowViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        enableEdgeToEdge()

        setContentView(R.layout.activity_native_camera)
        // Edge-to-edge lets content draw under the system bars, so the root view is padded by
        // their insets.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Apply padding to the root view of the activity's layout.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets // Return the original insets up the chain if other views need them
        }

        nativeCameraWorkflowViewModel = ViewModelProvider(this)[NativeCameraWorkflowViewModel::class.java]


        // If any step throws, the exception is printed, no fragment is committed and the screen
        // closes without a result.
        try {
            val cameraObject = intent?.extras?.getString("cameraObject")
            val acceptType = intent?.extras?.getStringArray("acceptType")
            // Bundle.getBoolean returns false for a missing key, so the true default applies only
            // when there are no extras at all.
            val captureEnabled = intent?.extras?.getBoolean("captureEnabled") ?: true
            // The typed overload needs API 33; older devices use the cast, which yields null for a
            // missing or wrong-typed value.
            val configTheme = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra("configTheme", TorvenorTheme::class.java)
            } else {
                intent.getSerializableExtra("configTheme") as? TorvenorTheme
            }
            nativeCameraWorkflowViewModel.theme = configTheme
            val previewSkip = intent?.extras?.getBoolean("previewSkip") ?: false


            // Stays null when no cameraObject string was passed.
            nativeCameraWorkflowViewModel.cameraStateObject =
                cameraObject?.let { TorvenorNativeCameraState(it) }
            nativeCameraWorkflowViewModel.acceptType = acceptType
            nativeCameraWorkflowViewModel.captureEnabled = captureEnabled
            // As in the fragment, which a recreated activity has already restored by now, the camera
            // object's isPreviewSkip replaces the extra.
            nativeCameraWorkflowViewModel.isPreviewSkip =
                nativeCameraWorkflowViewModel.cameraStateObject?.isPreviewSkip ?: previewSkip
            // A recreated activity keeps the fragment the system restored, and the media it shows.
            if (savedInstanceState != null) {
                nativeCameraWorkflowViewModel.mediaFileUri = nativeCameraWorkflowViewModel.mediaFileUri
                    ?: BundleCompat.getParcelable(savedInstanceState, "mediaFileUri", Uri::class.java)
            } else supportFragmentManager
                .beginTransaction()
                .replace(R.id.nav_host_fragment_container, NativeCameraWorkflowFragment())
                .commit()
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }


    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putParcelable("mediaFileUri", nativeCameraWorkflowViewModel.mediaFileUri)
    }
}
