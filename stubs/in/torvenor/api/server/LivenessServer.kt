// Stands in for the selfie liveness server that TorvenorApiClient calls (the product's own service, which can't be
// had): a small HTTP server on 127.0.0.1 that answers POST v3/selfie/liveness and v4/selfie/liveness with a verdict
// computed from the uploaded face image. Credentials are HTTP basic ones for the clientId and clientSecret it is
// started with; other credentials get 401 with code AUTH_FAILED. The checks: FACE_FULLY_VISIBLE (skin-coloured
// pixels cover at least 15% of the image), LIGHTING (mean luma between 60 and 220) and BLUR_CHECK (mean absolute
// Laplacian on a 64-cell grid of at least 1.5). v4 also returns the skin region as cropped_face (Base64 JPEG).
package `in`.torvenor.api.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.util.Base64
import java.util.UUID
import javax.imageio.ImageIO
import kotlin.math.abs
import org.json.JSONArray
import org.json.JSONObject

/**
 * The server binds port 0 so that start can report the port the system chose, and closes each
 * exchange in a finally after handle, which checks the route before the credentials and only then
 * reads the form; Verdict samples the image once, and v3 reports only the first of its failures.
 */
class LivenessServer(private val clientId: String, private val clientSecret: String) {
    private var server: HttpServer? = null

    /** Starts on a free port of 127.0.0.1 and answers the base URL to configure. */
    fun start(): String {
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/") { exchange ->
            try {
                handle(exchange)
            } finally {
                exchange.close()
            }
        }
        http.start()
        server = http
        return "http://127.0.0.1:${http.address.port}/"
    }

    fun stop() {
        server?.stop(0)
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val isV4 = path.endsWith("v4/selfie/liveness")
        if (exchange.requestMethod != "POST" || !(isV4 || path.endsWith("v3/selfie/liveness"))) {
            return reply(exchange, 404, JSONObject().put("success", false).put("code", "NOT_FOUND").put("message", "No such endpoint"))
        }
        val expected = "Basic " + Base64.getEncoder().encodeToString("$clientId:$clientSecret".toByteArray())
        if (exchange.requestHeaders.getFirst("Authorization") != expected) {
            return reply(exchange, 401, JSONObject().put("success", false).put("code", "AUTH_FAILED").put("message", "Invalid client credentials"))
        }
        val parts = multipart(exchange)
        val requestId = parts["request_id"]?.let { String(it).trim() } ?: UUID.randomUUID().toString()
        val image = parts[if (isV4) "faceImage" else "image"]?.let { runCatching { ImageIO.read(ByteArrayInputStream(it)) }.getOrNull() }
            ?: return reply(exchange, 400, JSONObject().put("success", false).put("code", "INVALID_IMAGE").put("message", "The image could not be read"))
        val verdict = Verdict(image)
        if (isV4) {
            val face = group(listOf(check("FACE_FULLY_VISIBLE", verdict.skinShare >= 0.15, verdict.skinShare)))
            val quality = group(listOf(
                check("LIGHTING", verdict.meanLuma in 60.0..220.0, verdict.meanLuma),
                check("BLUR_CHECK", verdict.sharpness >= 1.5, verdict.sharpness)
            ))
            reply(exchange, 200, JSONObject()
                .put("success", true)
                .put("kyc_request_id", requestId)
                .put("overall_passed", verdict.failures.isEmpty())
                .put("check_groups", JSONObject().put("face", face).put("quality", quality))
                .put("cropped_face", verdict.croppedFace()))
        } else if (verdict.failures.isEmpty()) {
            reply(exchange, 200, JSONObject().put("success", true).put("kyc_request_id", requestId).put("message", "Liveness check passed"))
        } else {
            reply(exchange, 200, JSONObject().put("success", false).put("kyc_request_id", requestId)
                .put("code", "LIVENESS_FAILED").put("message", verdict.failures.first()))
        }
    }

    private fun check(type: String, passed: Boolean, score: Double) =
        JSONObject().put("type", type).put("result", if (passed) "PASS" else "FAIL").put("score", score)

    private fun group(checks: List<JSONObject>) = JSONObject()
        .put("result", if (checks.all { it.getString("result") == "PASS" }) "PASS" else "FAIL")
        .put("checks", JSONArray(checks))

    private fun reply(exchange: HttpExchange, status: Int, body: JSONObject) {
        val bytes = body.toString().toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** The form parts of a multipart/form-data body, by name. */
    private fun multipart(exchange: HttpExchange): Map<String, ByteArray> {
        val boundary = exchange.requestHeaders.getFirst("Content-Type")?.substringAfter("boundary=", "")
            ?.trim('"').orEmpty()
        if (boundary.isEmpty()) return emptyMap()
        val body = exchange.requestBody.readBytes()
        val text = String(body, Charsets.ISO_8859_1)
        val result = mutableMapOf<String, ByteArray>()
        for (part in text.split("--$boundary").drop(1)) {
            val headerEnd = part.indexOf("\r\n\r\n")
            if (headerEnd < 0) continue
            val name = Regex("name=\"([^\"]*)\"").find(part.substring(0, headerEnd))?.groupValues?.get(1) ?: continue
            result[name] = part.substring(headerEnd + 4).removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
        }
        return result
    }

    private class Verdict(private val image: BufferedImage) {
        var skinShare = 0.0
        var meanLuma = 0.0
        var sharpness = 0.0
        private var skinBox = intArrayOf(image.width, image.height, 0, 0)
        val failures = mutableListOf<String>()

        init {
            val step = maxOf(1, maxOf(image.width, image.height) / 64)
            val cols = image.width / step
            val rows = image.height / step
            val luma = Array(rows) { DoubleArray(cols) }
            var skin = 0
            for (y in 0 until rows) for (x in 0 until cols) {
                val p = image.getRGB(x * step, y * step)
                val r = (p shr 16) and 0xff
                val g = (p shr 8) and 0xff
                val b = p and 0xff
                luma[y][x] = 0.299 * r + 0.587 * g + 0.114 * b
                meanLuma += luma[y][x]
                val max = maxOf(r, g, b)
                val min = minOf(r, g, b)
                if (r > 95 && g > 40 && b > 20 && max - min > 15 && abs(r - g) > 15 && r > g && r > b) {
                    skin++
                    skinBox = intArrayOf(minOf(skinBox[0], x * step), minOf(skinBox[1], y * step),
                        maxOf(skinBox[2], (x + 1) * step), maxOf(skinBox[3], (y + 1) * step))
                }
            }
            val cells = maxOf(1, rows * cols)
            meanLuma /= cells
            skinShare = skin.toDouble() / cells
            var edges = 0.0
            for (y in 1 until rows - 1) for (x in 1 until cols - 1) {
                edges += abs(4 * luma[y][x] - luma[y - 1][x] - luma[y + 1][x] - luma[y][x - 1] - luma[y][x + 1])
            }
            sharpness = edges / maxOf(1, (rows - 2) * (cols - 2))
            if (skinShare < 0.15) failures += "Face not fully visible"
            if (meanLuma !in 60.0..220.0) failures += "Poor lighting on the face"
            if (sharpness < 1.5) failures += "The photo is blurred"
        }

        fun croppedFace(): String {
            val box = if (skinBox[2] > skinBox[0]) skinBox else intArrayOf(0, 0, image.width, image.height)
            val crop = image.getSubimage(box[0], box[1], minOf(box[2], image.width) - box[0], minOf(box[3], image.height) - box[1])
            val rgb = BufferedImage(crop.width, crop.height, BufferedImage.TYPE_INT_RGB)
            rgb.graphics.drawImage(crop, 0, 0, null)
            val out = ByteArrayOutputStream()
            ImageIO.write(rgb, "jpg", out)
            return Base64.getEncoder().encodeToString(out.toByteArray())
        }
    }
}
