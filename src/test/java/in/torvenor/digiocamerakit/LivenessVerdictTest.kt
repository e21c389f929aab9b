/*
 * Exercises two view models with no screen involved: TorvenorCameraViewModel's face check, through
 * its callback, and TorvenorCameraNetworkViewModel's reading of liveness responses, both the
 * check-group form and the older success and code form. Responses are built as JSON strings, and
 * the assertions pin down the exact message each case produces.
 */
package `in`.torvenor.digiocamerakit

import `in`.torvenor.digiocamerakit.digiCamera.viewModel.TorvenorCameraNetworkViewModel
import `in`.torvenor.digiocamerakit.digiCamera.viewModel.TorvenorCameraViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules the camera and review screens rest on: the face check and the reading of the liveness verdict. */
@RunWith(RobolectricTestRunner::class)
class LivenessVerdictTest {

    /**
     * The defaults describe a passing face, and each call changes one or two inputs. Valid maps to
     * null and a failure to its message. "not called" is returned if the callback never ran.
     */
    private fun faceCheck(
        eyes: Float? = 0.9f, eulerY: Float = 0f, faces: Int = 1,
        darkness: Double = 0.1, lightness: Double = 0.1, sharpness: Double = 5.0
    ): String? {
        var answer: String? = "not called"
        // The same eye value goes in for both eyes; the third argument and two of the angles are
        // fixed at null and 0.
        TorvenorCameraViewModel().validateFaceCheck(eyes, eyes, null, 0f, eulerY, 0f, faces > 1, faces,
            darkness, lightness, sharpness) { valid, message -> answer = if (valid) null else message }
        return answer
    }

    @Test
    fun theFaceCheckNamesTheFirstFailingReason() {
        assertEquals(null, faceCheck())
        // Two faces together with darkness 0.9 still report multiple faces, so the face count
        // outranks lighting.
        assertEquals("Multiple faces detected, only you should be in the frame", faceCheck(faces = 2, darkness = 0.9))
        assertEquals("Too dark, move to a brighter place", faceCheck(darkness = 0.7))
        assertEquals("Too bright, avoid direct light", faceCheck(lightness = 0.7))
        assertEquals("Image is blurred, hold the phone steady", faceCheck(sharpness = 0.5))
        assertEquals("Look straight at the camera", faceCheck(eulerY = -20f))
        assertEquals("Keep your eyes open", faceCheck(eyes = 0.1f))
        // A missing eye value does not fail the check.
        assertEquals(null, faceCheck(eyes = null))
    }

    private val network = TorvenorCameraNetworkViewModel()

    /**
     * Builds one failing group named g, with overall_passed false, whose checks array holds the
     * given check objects.
     */
    private fun v4(vararg checks: String) = """{"success":true,"overall_passed":false,"check_groups":{"g":{"result":"FAIL",
        "checks":[${checks.joinToString(",")}]}}}"""

    private fun failed(type: String, details: String = "{}") = """{"type":"$type","result":"FAIL","details":$details}"""

    @Test
    fun theV4VerdictShowsTheMessageOfTheMostImportantFailedCheck() {
        assertTrue(network.isOverallPassed("""{"overall_passed":true}"""))
        assertFalse(network.isOverallPassed("not json"))
        val message = { response: String -> network.getPrimaryFailureMessage(network.getFailedChecks(response)) }
        // BLUR_CHECK comes first in the array yet MULTI_FACE_CHECK's message wins, so priority
        // does not follow response order.
        assertEquals("Multiple faces were found in the photo. Please ensure only your face is captured.",
            message(v4(failed("BLUR_CHECK"), failed("MULTI_FACE_CHECK"))))
        // Completeness messages name only the parts whose details flag is false.
        assertEquals("Please ensure your mouth and chin are clearly visible.",
            message(v4(failed("FACE_COMPLETENESS_CHECK", """{"mouth_present":false,"chin_present":false}"""))))
        assertEquals("Please ensure your chin is clearly visible.",
            message(v4(failed("FACE_COMPLETENESS_CHECK", """{"chin_present":false}"""))))
        assertEquals("The photo appears blurred. Please retake it in better lighting conditions.", message(v4(failed("BLUR_CHECK"))))
        mapOf("LIVELINESS_CHECK" to "Not all facial features", "DEEPFAKE_CHECK" to "Some validation checks",
            "LIGHTING" to "Selfie validation failed", "FACE_FULLY_VISIBLE" to "Face features are missing")
            .forEach { (type, start) -> assertTrue(type, message(v4(failed(type))).startsWith(start)) }
        // An unknown check type falls back to the generic message.
        assertEquals("Verification failed. Please try again.", message(v4(failed("SOMETHING_NEW"))))
        // A passed group is skipped even when one of its checks failed.
        assertEquals("Verification failed. Please try again.",
            message(v4().replace("\"FAIL\"", "\"PASS\"").replace("[]", "[${failed("LIGHTING")}]")))
    }

    @Test
    fun theOldVerdictCarriesTheRequestIdAndTheErrorCode() {
        // In the older form, kyc_request_id becomes requestId.
        val ok = network.parseLivenessResponse("""{"success":true,"kyc_request_id":"k1"}""")
        assertTrue(ok.success)
        assertEquals("k1", ok.requestId)
        // A failure carries its code and message through unchanged.
        val auth = network.parseLivenessResponse("""{"success":false,"code":"AUTH_FAILED","message":"Invalid client credentials"}""")
        assertEquals("AUTH_FAILED", auth.code)
        assertEquals("Invalid client credentials", auth.message)
        // A failure with no message falls back to Unknown error.
        assertEquals("Unknown error", network.parseLivenessResponse("""{"success":false}""").message)
    }
}
