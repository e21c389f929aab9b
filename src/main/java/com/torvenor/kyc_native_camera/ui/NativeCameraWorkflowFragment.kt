/*
 * Runs one KYC media capture inside its host activity and finishes that activity with the outcome.
 * onCreate starts the flow, which, depending on the activity-scoped view model's captureEnabled
 * flag and accepted types, asks for permissions and opens the camera or video recorder, offers a
 * choice between file storage and the camera, or opens the file picker. Each external step reports
 * back through its own result launcher, which stores the media URI in the view model and moves on
 * to preview, cropping, compression or the video preview fragment. Success finishes with RESULT_OK
 * and a "mediaFileUri" extra, while failures and cancels report through close.
 */
package com.torvenor.kyc_native_camera.ui

import android.Manifest
import android.app.Activity
import android.app.Activity.RESULT_OK
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.widget.Button
import android.widget.ImageView
import android.widget.ImageView.ScaleType
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.net.toFile
import androidx.core.net.toUri
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.torvenor.torvenor_permissions.PermissionsActivity
import com.torvenor.digioimageprocess.compressor.TorvenorCompressor
import com.torvenor.digioimageprocess.cropper.CropImage
import com.torvenor.digioimageprocess.cropper.CropImageView
import com.torvenor.kyc_native_camera.R
import com.torvenor.kyc_native_camera.viewmodel.NativeCameraWorkflowViewModel
import `in`.torvenor.sdk.gateway.enums.TorvenorErrorCode
import `in`.torvenor.sdk.gateway.enums.ModuleType
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

class NativeCameraWorkflowFragment : Fragment() {

    private var cancelMessage: Int? = null
    /**
     * True for photo capture and false for video. It is decided in startCameraEvent and, once
     * true, is never set back to false here.
     */
    private var isImage = false
    /**
     * Chooses the post-capture path: when true the image is only compressed, and when false it is
     * cropped first. openCamera also sends it as the camera-facing extra. It is false only after
     * the user picks the camera from the storage dialog.
     */
    private var isFrontCamera = true

    private var isCropping = false
    /**
     * Non-null only while the storage-or-camera choice is open. onSaveInstanceState stores that as
     * "isChoosing" so that a recreated fragment restarts the flow.
     */
    private var storageSelectionDialog: AlertDialog? = null
    private var rootView: View? = null
    private var imageTaken: ImageView? = null

    private var retakeButton: Button? = null
    private var useImageButton: Button? = null
    /**
     * Temp file in the cache directory that the camera app writes the photo into. Its path is
     * saved across recreation.
     */
    private var mediaPath: File? = null

    private var compressedFile: File? = null

    /**
     * The crop aspect ratio defaults to 1:1, not fixed. cropImage replaces it when isSelfie is
     * false.
     */
    private var ratioX: Float = 1.0f
    private var ratioY: Float = 1.0f
    private var fixRatio: Boolean = false
    /**
     * Decoded only to confirm the capture produced a readable image. Null blocks both the Use
     * button and the preview-skip path.
     */
    private var imageBitmap: Bitmap? = null
    private lateinit var nativeCameraWorkflowViewModel: NativeCameraWorkflowViewModel

    private var isSelfie = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        cancelMessage = R.string.kyc_cancel_message

        // Scoped to the activity, so acceptType, captureEnabled, cameraStateObject and
        // mediaFileUri are shared with the host activity rather than owned by this fragment.
        nativeCameraWorkflowViewModel =
            ViewModelProvider(requireActivity()).get(NativeCameraWorkflowViewModel::class.java)

        // The camera object's isPreviewSkip, when it has one, replaces the "previewSkip" extra.
        nativeCameraWorkflowViewModel.isPreviewSkip = nativeCameraWorkflowViewModel.cameraStateObject?.isPreviewSkip
            ?: nativeCameraWorkflowViewModel.isPreviewSkip

        // This runs before any view exists. It only uses launchers and a dialog, which are
        // registered as properties during construction and so are valid here. A recreated fragment
        // goes on with the capture under way, whose result comes back to those launchers, unless
        // the storage choice was still open.
        if (savedInstanceState == null || savedInstanceState.getBoolean("isChoosing")) {
            startCameraEvent()
        } else {
            // Restores a finished capture. If the saved file is missing or unreadable, imageBitmap
            // stays null and the Use button does nothing.
            isImage = savedInstanceState.getBoolean("isImage")
            isFrontCamera = savedInstanceState.getBoolean("isFrontCamera")
            mediaPath = savedInstanceState.getString("mediaPath")?.let { File(it) }
            imageBitmap = BitmapFactory.decodeFile(mediaPath?.absolutePath)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean("isChoosing", storageSelectionDialog != null)
        outState.putBoolean("isImage", isImage)
        outState.putBoolean("isFrontCamera", isFrontCamera)
        outState.putString("mediaPath", mediaPath?.absolutePath)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.torvenor_camera_workflow, container, false)
    }

    /**
     * The parameter shadows the field. Video also needs RECORD_AUDIO. The outcome arrives in
     * cameraPermissionsActivityLauncher, which starts the capture only on RESULT_OK.
     */
    private fun checkRequiredPermission(isImage: Boolean) {
        val list: ArrayList<String> = arrayListOf(Manifest.permission.CAMERA)
        if (!isImage)
            list.add(Manifest.permission.RECORD_AUDIO)
        val intent = Intent(requireActivity(), PermissionsActivity::class.java)
        intent.putExtra("permissions", list.toTypedArray())
        cameraPermissionsActivityLauncher.launch(intent)
    }

    /**
     * Shorthand for close with no permissions string.
     */
    private fun close(responseCode: Int, message: String, errorCode: Int, failingUrl: String) {
        close(responseCode, message, errorCode, failingUrl, null)
    }

    override fun onResume() {
        super.onResume()
        // Back is routed to close, so the host finishes with result code 1010 and error_code 1002
        // instead of popping this fragment. The callback is tied to the view lifecycle, so it goes
        // away with the view.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    close(1010, "User cancelled by back press", 1002, "")
                }
            }
        )

        rootView = view?.findViewById(R.id.native_camera_root)
        // Keeps the preview hidden until a media URI exists. handleMediaCaptureResult makes it
        // visible when previews are not skipped.
        if (nativeCameraWorkflowViewModel.mediaFileUri == null)
            rootView?.visibility = View.GONE
        retakeButton = view?.findViewById(R.id.retake_image)
        retakeButton?.text = if (isImage) "Retake Image" else "Retake Video"
        useImageButton = view?.findViewById(R.id.use_this_image)
        useImageButton?.text = if (isImage) "Use this Image" else "Use this Video"

        imageTaken = view?.findViewById(R.id.captured_image_preview)

        // Clears the URI and reruns the whole start flow, including the storage dialog or
        // permission request.
        retakeButton?.setOnClickListener {
            nativeCameraWorkflowViewModel.mediaFileUri = null
            startCameraEvent()
        }

        // Same decision as the preview-skip path in handleMediaCaptureResult: front-camera images
        // are compressed as they are, and others are cropped and then compressed.
        useImageButton?.setOnClickListener {
            if (imageBitmap != null) {
                if (isFrontCamera) {
                    compressImage()
                } else {
                    cropImage()
                }
            }
        }
    }

    override fun onStop() {
        // dismiss does not fire the cancel listener or clear the field, so the saved state still
        // records that the choice was open.
        storageSelectionDialog?.dismiss()
        super.onStop()
    }

    /*********************************
     * Closing the module
     **********************************/
    /**
     * Finishes the host activity with the given result
     *
     * @param responseCode - response code
     * @param message      - message
     */
    private fun close(
        responseCode: Int,
        message: String,
        errorCode: Int,
        failingUrl: String,
        permissions: String?
    ) {

        // Result intent for non-success outcomes. The response code doubles as the activity result
        // code, so a back press returns result code 1010 with error_code 1002 in the bundle.
        val intent = Intent()
        intent.putExtra("module", ModuleType.KYC_NATIVE.toString())
        val dataMap: MutableMap<String, Any?> = mutableMapOf()
        dataMap["message"] = message
        dataMap["last_state"] = nativeCameraWorkflowViewModel.currentStateObject
        dataMap["screen_name"] = "Selfie capture screen"
        dataMap["step"] = nativeCameraWorkflowViewModel.currentStateObject?.step
        dataMap["response_code"] = responseCode
        dataMap["permissions"] = permissions
        dataMap["error_code"] = errorCode
        dataMap["failing_url"] = failingUrl
        // bundleOf takes the map as key/value pairs. Null values such as permissions or step are
        // stored as null entries.
        intent.putExtra("bundle", bundleOf(*dataMap.toList().toTypedArray()))
        requireActivity().setResult(responseCode, intent)
        requireActivity().finish()
    }

    /**
     * The crop result is parsed before the result code is checked. On RESULT_OK the cropped
     * image's URI replaces mediaFileUri and goes to compression. Any other result leaves the
     * fragment as it is.
     */
    private val cropActivityResult =
      registerForActivityResult(StartActivityForResult()) { result ->
          val data = CropImage.getActivityResult(result.data)
        if (result.resultCode == RESULT_OK) {
            nativeCameraWorkflowViewModel.mediaFileUri = data.uri
            compressImage()
        }
    }

    /**
     * toFile accepts only file: URIs. Any exception from it or from compression is logged, and
     * compressedFile keeps its earlier value (null on a first pass), so the uncompressed URI is
     * returned. The activity is finished either way when a URI exists.
     */
    private fun compressImage() {
        try {
            compressedFile = TorvenorCompressor(requireContext()).compressToFile(nativeCameraWorkflowViewModel.mediaFileUri?.toFile())
        } catch (exception: Exception) {
            Log.e("Image_error","compression not done")
        }
            compressedFile?.let {
          nativeCameraWorkflowViewModel.mediaFileUri = it.toUri()
        }
        finishActivityWithData()
    }

    /**
     * isSelfie is false in this class, so the crop box is fixed at 4:2.5. For example, a
     * 1000-pixel-wide crop is 625 pixels tall. The cropped result comes back to
     * cropActivityResult.
     */
    private fun cropImage() {
        if (!isSelfie) {
            ratioX = 4.0f
            ratioY = 2.5f
            fixRatio = true
        }
        isCropping = true
        CropImage.activity(nativeCameraWorkflowViewModel.mediaFileUri)
            .setAspectRatio(ratioX, ratioY)
            .setFixAspectRatio(fixRatio)
            .setGuidelines(CropImageView.Guidelines.ON)
            .start(cropActivityResult, requireActivity(), this)
    }

    /**
     * Does nothing when no URI is set, so the activity stays open.
     */
    private fun finishActivityWithData() {
        val uri = nativeCameraWorkflowViewModel.mediaFileUri
        if (uri != null) {
            val intent = Intent()
            intent.putExtra("mediaFileUri", uri)
            intent.putExtra("module", ModuleType.KYC_NATIVE.toString())
            requireActivity().setResult(Activity.RESULT_OK, intent)
            requireActivity().finish()
        }
    }

    /**
     * The camera app has already written the photo into mediaPath, and decoding it checks that the
     * file holds an image. With previews on, the user then decides through the Retake and Use
     * buttons.
     */
    private fun handleMediaCaptureResult() {
        imageBitmap = BitmapFactory.decodeFile(mediaPath?.absolutePath)

        imageTaken?.scaleType = ScaleType.CENTER_INSIDE
        nativeCameraWorkflowViewModel.mediaFileUri = mediaPath?.toUri()
        imageTaken?.setImageURI(nativeCameraWorkflowViewModel.mediaFileUri)

        if (!nativeCameraWorkflowViewModel.isPreviewSkip) {
            rootView?.visibility = View.VISIBLE
        } else {
            if(imageBitmap != null) {
                if (isFrontCamera) {
                    compressImage()
                } else {
                    cropImage()
                }
            }
        }
    }

    /**
     * ACTION_GET_CONTENT with CATEGORY_OPENABLE limits the picker to openable content of the MIME
     * family chosen by isImage.
     */
    private fun launchFilePicker() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        if (isImage) {
            intent.type = "image/*"
        } else {
            intent.type = "video/*"
        }
        fileChooserActivity.launch(intent)
    }

    /**
     * The camera app writes to a FileProvider content URI whose authority is the package name plus
     * ".fileprovider", wrapping mediaPath. The facing extra is 1 for front and 0 for back. Any
     * exception, including one from file creation or the provider lookup, closes with 1002.
     */
    private fun openCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        try {
            mediaPath = createNewImageFile(requireContext())
            val photoURI: Uri = FileProvider.getUriForFile(
                requireContext(),
                requireActivity().packageName + ".fileprovider",
                mediaPath!!
            )
            intent.putExtra("android.intent.extras.CAMERA_FACING", if (isFrontCamera) 1 else 0)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
            takePicture.launch(intent)

        } catch (e: Exception) {
            close(1002, e.message.toString(), 1002, "")
        }

    }

    /**
     * RESULT_OK means the photo is in mediaPath, so the returned intent is not read.
     */
    private val takePicture =
        registerForActivityResult(StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                // decode and show the captured image
                handleMediaCaptureResult()
            } else {
                Toast.makeText(requireContext(), "Media capture failed", Toast.LENGTH_SHORT).show()
                close(1002, "Media capture failed", 1002, "")
            }
        }

    /**
     * A cancelled picker returns no data URI and closes with 1002. Unlike other closes, this one
     * passes an empty permissions string. When parseResult yields null or a null first entry,
     * nothing further happens. Only the first returned URI is used.
     */
    private val fileChooserActivity =
        registerForActivityResult(StartActivityForResult()) { activityResult ->
            if (activityResult.data?.data != null) {
                val results = WebChromeClient.FileChooserParams.parseResult(
                    activityResult.resultCode,
                    activityResult.data
                )
                if (results != null) {
                    val fileResult = results[0]
                    if (fileResult != null) {
                        nativeCameraWorkflowViewModel.mediaFileUri = fileResult
                        // Picked images go through cropping, whatever the camera flag says; a
                        // picked video is the answer as it is.
                        if (isImage) cropImage() else finishActivityWithData()
                    }
                }
            } else {
                close(
                    1002,
                    "Failed to get file from storage",
                    1002,
                    "",
                    ""
                )
            }
        }

    /**
     * Success needs both RESULT_OK and a URI in the returned intent. The URI stays in the shared
     * view model for the fragment that replaces this one in nav_host_fragment_container.
     */
    private val takeVideoLauncher =
        registerForActivityResult(StartActivityForResult()) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                if (result.data != null && result.data?.data != null) {
                    nativeCameraWorkflowViewModel.mediaFileUri = result.data?.data
                    if (nativeCameraWorkflowViewModel.mediaFileUri != null) {
                        // This fragment is replaced, and TorvenorVideoPreviewFragment handles the
                        // rest of the video flow.
                        requireActivity().supportFragmentManager.beginTransaction()
                            .replace(
                                R.id.nav_host_fragment_container,
                                TorvenorVideoPreviewFragment()
                            ).commit()
                    }
                } else {
                    Toast.makeText(requireContext(), "Failed to capture video", Toast.LENGTH_SHORT)
                        .show()
                    close(
                        1002,
                        "Media capture failed",
                        1002,
                        ""
                    )
                }
            } else {
                Toast.makeText(requireContext(), "Media capture failed", Toast.LENGTH_SHORT).show()
                close(1002, "Media capture failed", 1002, "")
            }
        }

    /**
     * Reached only after permissions are granted. The choice of photo or video follows isImage.
     */
    private fun startCapture() {
        if (isImage) {
            openCamera()
        } else {
            takeVideo()
        }
    }

    private fun takeVideo() {
        val videoCaptureIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE).apply {
            // The size limit is 10 × 1024 × 1024 bytes, and a video quality of 0 selects low
            // quality.
            putExtra(MediaStore.EXTRA_SIZE_LIMIT, 10485760L)
            putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0)
            // Duration in seconds. It falls back to 10 when there is no camera object or
            // videoLength is null.
            putExtra(
                MediaStore.EXTRA_DURATION_LIMIT,
                nativeCameraWorkflowViewModel.cameraStateObject?.videoLength ?: 10
            )
        }
        try {
            takeVideoLauncher.launch(videoCaptureIntent)
        } catch (e: Exception) {
            close(1002, e.message.toString(), 1002, "")
        }
    }

    /**
     * createTempFile creates an empty file and inserts generated characters between the prefix and
     * ".jpg", so two calls within the same second do not collide. The prefix is "JPEG_", a
     * timestamp to the second and "_".
     */
    @Throws(IOException::class)
    fun createNewImageFile(context: Context): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val fileNamePrefix = "JPEG_${timeStamp}_"
        val storageDir: File? = context.cacheDir
        val file = File.createTempFile(
            fileNamePrefix, /* prefix */
            ".jpg", /* suffix */
            storageDir      /* directory */
        )
        return file
    }

    /**
     * A null acceptType leaves isImage unchanged, which is why a retake keeps the earlier mode.
     * With capture enabled, the front camera path is taken. Otherwise images get a
     * storage-or-camera dialog and videos go straight to the file picker.
     */
    private fun startCameraEvent() {
        // image mode if any accepted type mentions "image"
        nativeCameraWorkflowViewModel.acceptType?.forEach {
            isImage = isImage || it.contains("image")

        }

        Log.e("HostWeb", "startCameraEvent isImage $isImage ")

        if (nativeCameraWorkflowViewModel.captureEnabled) {
            isFrontCamera = true
            checkRequiredPermission(isImage)
        } else if (isImage) {
            // Each button dismisses the dialog and nulls the field so that "isChoosing" is saved
            // as false. Choosing the camera sets isFrontCamera to false, which later sends the
            // photo through cropping.
            storageSelectionDialog = AlertDialog.Builder(requireContext())
                .setMessage(R.string.storage_selection)
                .setPositiveButton(
                    R.string.file_storage
                ) { _: DialogInterface?, _: Int ->
                    launchFilePicker()
                    storageSelectionDialog?.dismiss()
                    storageSelectionDialog = null
                }
                .setNegativeButton(
                    R.string.camera_capture
                ) { _: DialogInterface, _: Int ->
                    isFrontCamera = false
                    checkRequiredPermission(isImage)
                    storageSelectionDialog?.dismiss()
                    storageSelectionDialog = null
                }
                .show()
            // Added after show. Back or an outside touch cancels the dialog and finishes with
            // -1000, while a button press only dismisses it and skips this listener.
            storageSelectionDialog?.setOnCancelListener {
                close(
                    -1000,
                    "File selection cancelled",
                    -1000,
                    ""
                )
            }
        } else {
            launchFilePicker()
        }
    }

    /**
     * A denial closes with the permissions-required code and message, passing along the
     * "permissions" string extra returned by PermissionsActivity.
     */
    private val cameraPermissionsActivityLauncher =
        registerForActivityResult(
            StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK) {
                startCapture()
            } else {
                close(
                    TorvenorErrorCode.TORVENOR_PERMISSIONS_REQUIRED.errorCode,
                    TorvenorErrorCode.TORVENOR_PERMISSIONS_REQUIRED.message,
                    TorvenorErrorCode.TORVENOR_PERMISSIONS_REQUIRED.errorCode,
                    "",
                    result.data?.getStringExtra("permissions")
                )
            }
        }
}
