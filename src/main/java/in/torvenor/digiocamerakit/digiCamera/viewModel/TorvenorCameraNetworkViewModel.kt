/*
 * Uploads a selfie image as a multipart request to one of two liveness endpoints and reports the
 * outcome through a single listener that receives a pass flag, a message and a detail string. init
 * must run before either check, because it assigns the lateinit apiClient and networkLauncher. A
 * listener should be registered before a check is launched, since results are only delivered
 * through livenessCompletion and are dropped while it is null. Responses from the first endpoint
 * are read by parseLivenessResponse. V4 responses go through isOverallPassed and getFailedChecks,
 * and failurePriority and resolveUserMessage turn the failures into one user-facing message.
 */
package `in`.torvenor.digiocamerakit.digiCamera.viewModel

import android.content.Context
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import `in`.torvenor.api.TorvenorApiClient
import `in`.torvenor.api.TorvenorNetworkLauncher
import `in`.torvenor.api.model.liveness.FailedCheck
import `in`.torvenor.api.model.liveness.LivenessResult
import `in`.torvenor.api.wrapper.TorvenorNetworkResult
import `in`.torvenor.digiocamerakit.TorvenorCameraConfig
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

class TorvenorCameraNetworkViewModel : ViewModel() {
    /**
     * On a pass the listener gets (true, raw response, ""). On a failure it gets false and a
     * message, and the third argument depends on the path: the raw response, the error code, or
     * "".
     */
    private var livenessCompletion: ((Boolean, String, String) -> Unit)? = null

    lateinit var context: Context
    var config: TorvenorCameraConfig? = null
    private lateinit var apiClient: TorvenorApiClient
    private lateinit var networkLauncher: TorvenorNetworkLauncher
    /**
     * Holds the kyc_request_id from a failed first-endpoint response and is cleared to null when
     * that endpoint succeeds; the V4 path never touches it.
     */
    var selfieRequestId : String? = null

    /**
     * Priority order for failure messages (most important first)
     */
    private val failurePriority = listOf(
        "FACE_COMPLETENESS_CHECK",
        "FACE_FULLY_VISIBLE",
        "MULTI_FACE_CHECK",
        "BLUR_CHECK",
        "LIGHTING",
        "LIVELINESS_CHECK",
        "DEEPFAKE_CHECK"
    )

    /**
     * Must be called before selfieLivenessCheck or checkSelfieLivenessV4, since reading the
     * lateinit clients earlier throws. A null config, or one without a baseUrl, yields an empty
     * base URL through orEmpty.
     */
    fun init(context: Context, config: TorvenorCameraConfig?) {
        this.context = context
        this.config = config
        this.apiClient = TorvenorApiClient.build(
            baseUrl = config?.baseUrl.orEmpty(),
            { },
            false,
            "api.service.example"
        )
        this.networkLauncher = TorvenorNetworkLauncher(
            context,
            Dispatchers.IO,
            2,
            300L
        )
    }

    /**
     * Sends the file under the "image" form field together with basicToken, clientId and an
     * optional request id, then dispatches on the launcher's three result kinds.
     */
    fun selfieLivenessCheck(
        sourceFacePath: String,
        basicToken: String,
        clientId: String,
        requestId: String?
    ) = viewModelScope.launch {

        Log.e("TestID", "selfieRequestId ${requestId} sourceFacePath ${sourceFacePath}" )
        val file = File(sourceFacePath)
        val requestBody = file.asRequestBody("image/*".toMediaTypeOrNull())
        val imagePart = MultipartBody.Part.createFormData(
            "image",
            file.name,
            requestBody
        )

        // Stays null when requestId is null, so the request is made without a request id body.
        val requestIdBody = requestId?.toRequestBody("text/plain".toMediaTypeOrNull())

        when (val result = networkLauncher.execute {
            apiClient.selfieLivenessCheck(
                imagePart,
                basicToken,
                clientId,
                requestIdBody
            )
        }) {
            is TorvenorNetworkResult.Success -> {
                val response = result.data
                val parsedResponse = parseLivenessResponse(response)

                if (parsedResponse.success) {
                    selfieRequestId = null
                    livenessCompletion?.invoke(true, response,"")
                } else {
                    // Keeps the server's request id from the failed attempt so the caller can read
                    // it from selfieRequestId afterwards.
                    selfieRequestId = parsedResponse.requestId
                    livenessCompletion?.invoke(false, parsedResponse.message.toString(), response)
                }

            }

            is TorvenorNetworkResult.Error -> {
                println(result.message.toString())
                // The error message is parsed as JSON. If it is not valid JSON,
                // parseLivenessResponse falls into its catch, where code stays null, so the
                // listener's third argument becomes the text "null".
                val parsedResponseFailure = parseLivenessResponse(result.message.toString())
                livenessCompletion?.invoke(false,parsedResponseFailure.message.toString(),parsedResponseFailure.code.toString())

            }

            is TorvenorNetworkResult.Exception -> {
                println("Exception: ${result.exception}")
                // The exception's message may be null, in which case toString passes the text
                // "null".
                livenessCompletion?.invoke(false,result.exception.message.toString(),"")
            }
        }
    }

    /**
     * Sends the file under the "faceImage" field with no client id. Pass or fail is decided only
     * by overall_passed, not by the "success" flag.
     */
    fun checkSelfieLivenessV4(
        sourceFacePath: String,
        basicToken: String,
        uniqueRequestId: String?,
    ) = viewModelScope.launch {
        val file = File(sourceFacePath)
        val requestBody = file.asRequestBody("image/*".toMediaTypeOrNull())

        val imagePart = MultipartBody.Part.createFormData(
            "faceImage",
            file.name,
            requestBody
        )

        val requestIdBody = uniqueRequestId?.toRequestBody("text/plain".toMediaTypeOrNull())

        when (val result = networkLauncher.execute {
            apiClient.checkSelfieLivenessV4(imagePart, basicToken, requestIdBody)
        }) {
            is TorvenorNetworkResult.Success -> {
                val response = result.data
                println("Success ${response}")
                // The failure list is built before the pass test but is only consulted on the
                // failing branch.
                val failedChecks = getFailedChecks(response)
                val overallPassed = isOverallPassed(response)
                if (overallPassed) {
                    livenessCompletion?.invoke(true, response, "")
                } else {
                    val userMessage = getPrimaryFailureMessage(failedChecks)
                    livenessCompletion?.invoke(false, userMessage, response)
                }
            }
            is TorvenorNetworkResult.Error -> {
                println("API Error: ${result.code} ${result.message}")
                // Unlike selfieLivenessCheck, the error body is not parsed here; its message is
                // passed through as given, with an empty third argument.
                livenessCompletion?.invoke(false,result.message.toString(),"")
            }

            is TorvenorNetworkResult.Exception -> {
                println("Exception: ${result.exception}")
                livenessCompletion?.invoke(false, result.exception.message.toString(), "")

            }
        }
    }

    /**
     * optString yields "" for absent keys, and ifEmpty turns that into null. Example:
     * {"success":false,"message":"x"} gives success=false, message "x" and code null. With no
     * message at all, message becomes "Unknown error". A successful result leaves message and code
     * at their defaults, and malformed JSON yields success=false with the parser's exception text
     * as message.
     */
    fun parseLivenessResponse(json: String): LivenessResult {
        return try {
            val jsonObject = JSONObject(json)

            val success = jsonObject.optBoolean("success", false)
            val requestId = jsonObject.optString("kyc_request_id").ifEmpty { null }
            val message = jsonObject.optString("message").ifEmpty { null }
            val errorCode = jsonObject.optString("code").ifEmpty { null }

            if (success) {
                LivenessResult(
                    success = true,
                    requestId = requestId,
                    errorMessage = message
                )
            } else {
                LivenessResult(
                    success = false,
                    requestId = requestId,
                    errorMessage = message,
                    message = message ?: "Unknown error",
                    code = errorCode
                )
            }

        } catch (e: Exception) {
            LivenessResult(
                success = false,
                message = e.message
            )
        }
    }

    fun setOnLivenessResultListener(listener: (Boolean, String, String) -> Unit) {
        this.livenessCompletion = listener
    }

    fun removeLivenessResultListener() {
        livenessCompletion = null
    }

    /**
     * Missing "success" or "overall_passed" count as true, so a body with neither key returns an
     * empty list. Groups whose result is absent default to PASS and are skipped. Inside a failing
     * group, every check whose result is not PASS is collected, including a check with no result,
     * which reads as "". A missing score, read as NaN, becomes null.
     */
    fun getFailedChecks(response: String): List<FailedCheck> {
        val failedList = mutableListOf<FailedCheck>()

        try {
            val json = JSONObject(response)
            val success = json.optBoolean("success", true)
            val overallPassed = json.optBoolean("overall_passed", true)

            // If overall passed, return empty list
            if (success && overallPassed) return emptyList()

            val checkGroups = json.optJSONObject("check_groups") ?: return emptyList()

            val groupKeys = checkGroups.keys()
            while (groupKeys.hasNext()) {
                val groupName = groupKeys.next()
                val group = checkGroups.optJSONObject(groupName) ?: continue

                val groupResult = group.optString("result", "PASS")
                // A failing group that has no "checks" array contributes nothing.
                val checks = group.optJSONArray("checks") ?: continue

                // Skip groups that passed
                if (groupResult.equals("PASS", ignoreCase = true)) continue

                // Scan the group's checks for any failure
                for (i in 0 until checks.length()) {
                    // getJSONObject throws if an element is not an object. The catch below then
                    // logs the error, and the checks gathered up to that point are still returned.
                    val check = checks.getJSONObject(i)
                    val checkResult = check.optString("result")

                    if (!checkResult.equals("PASS", ignoreCase = true)) {
                        failedList.add(
                            FailedCheck(
                                group = groupName,
                                type = check.optString("type"),
                                result = checkResult,
                                score = check.optDouble("score", Double.NaN).takeIf { !it.isNaN() },
                                details = check.optJSONObject("details")
                            )
                        )
                    }
                }
            }

        } catch (e: Exception) {
            Log.e("Liveness", "Failed to parse response", e)
        }

        return failedList
    }

    /**
     * Walks failurePriority in order and takes the first failed check whose type matches. Example:
     * failures of type BLUR_CHECK then MULTI_FACE_CHECK pick MULTI_FACE_CHECK, because it ranks
     * earlier. If no type is listed, the first failure in the list is used.
     */
    fun getPrimaryFailureMessage(failedChecks: List<FailedCheck>): String {
        if (failedChecks.isEmpty()) {
            return "Verification failed. Please try again."
        }

        val primaryFailure = failurePriority
            .firstNotNullOfOrNull { type ->
                failedChecks.firstOrNull { it.type == type }
            }

        return primaryFailure?.let { resolveUserMessage(it) }
            ?: resolveUserMessage(failedChecks.first())
    }

    fun resolveUserMessage(failedCheck: FailedCheck): String {
        return when (failedCheck.type) {
            "LIVELINESS_CHECK" ->
                "Not all facial features were detected. Please make sure your full face is visible to the camera."

            "DEEPFAKE_CHECK" ->
                "Some validation checks were not successful. Please retake a live photo of your face."

            "FACE_COMPLETENESS_CHECK" -> {
                // A missing details object or a missing key counts as present, so with no details
                // at all the final generic completeness message is returned.
                val mouthPresent = failedCheck.details?.optBoolean("mouth_present", true) ?: true
                val chinPresent = failedCheck.details?.optBoolean("chin_present", true) ?: true

                when {
                    !mouthPresent && !chinPresent -> "Please ensure your mouth and chin are clearly visible."
                    !mouthPresent -> "Please ensure your mouth is clearly visible."
                    !chinPresent -> "Please ensure your chin is clearly visible."
                    else -> "Please ensure your full face is visible inside the frame."
                }
            }

            "MULTI_FACE_CHECK" ->
                "Multiple faces were found in the photo. Please ensure only your face is captured."

            "BLUR_CHECK" ->
                "The photo appears blurred. Please retake it in better lighting conditions."

            "LIGHTING" ->
                "Selfie validation failed. Please ensure your face is clearly visible in good lighting, keep your eyes open, and remove spectacles (if wearing)"

            "FACE_FULLY_VISIBLE" ->
                "Face features are missing. Please ensure your full face is visible to the camera"

            else ->
                "Verification failed. Please try again."
        }
    }

    /**
     * Returns "" when the JSON is malformed, and optString also gives "" when cropped_face is
     * absent.
     */
    fun parseCroppedImage(json: String): String {
        return try {
            JSONObject(json).optString("cropped_face")
        } catch (e: Exception) {
            ""
        }
    }

    /**
     * Defaults to false, whereas getFailedChecks defaults overall_passed to true. A V4 body
     * without the key therefore fails, but getFailedChecks returns an empty list for it when
     * success is also absent or true, so the user sees the generic retry message.
     */
    fun isOverallPassed(json: String): Boolean {
        return try {
            JSONObject(json).optBoolean("overall_passed", false)
        } catch (e: Exception) {
            false
        }
    }
}
