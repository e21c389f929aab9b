// Stands in for the payments server behind ApiService (mandates, reverse penny drops and KYC requests), which can't be
// had: a small HTTP server on this machine that answers the four endpoints from the clients, mandates and KYC requests
// the run puts into it. Runs and tests start it on 127.0.0.1 and point the setting torvenor.upi.baseUrl at baseUrl.
package com.torvenor.digioupi.server

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap

class PaymentsServer {
    private val clients = ConcurrentHashMap<String, String>()
    /** Mandate id to its state, for instance "partial", "auth_success" or "auth_failed". */
    val mandates = ConcurrentHashMap<String, String>()
    /** KYC request id to the state of its penny drop, for instance "pending", "completed" or "failed". */
    val kycRequests = ConcurrentHashMap<String, String>()
    /** The UPI address paid by the mandates and penny drops. */
    var payeeVpa = "payee@upi"

    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/v4/client/public/") { exchange -> exchange.use { answer(it) } }
    }

    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}/"

    fun addClient(clientId: String, clientSecret: String) {
        clients[clientId] = clientSecret
    }

    fun start(): PaymentsServer = apply { server.start() }

    fun stop() = server.stop(0)

    private fun answer(exchange: HttpExchange) {
        if (!authorized(exchange.requestHeaders.getFirst("Authorization"))) {
            return send(exchange, 401, mapOf("message" to "Unauthorized"))
        }
        val path = exchange.requestURI.path.removePrefix("/v4/client/public/")
        val method = exchange.requestMethod
        val parts = path.split("/")
        when {
            method == "GET" && path.startsWith("mandate/upi/") -> mandate(exchange, parts.last()) { id, state ->
                mapOf("id" to id, "status" to state, "intent_url" to "upi://mandate?pa=$payeeVpa&tr=$id&purpose=14")
            }
            method == "GET" && path.startsWith("upi/") -> mandate(exchange, parts.last()) { id, state ->
                mapOf("id" to id, "status" to state)
            }
            method == "GET" && path.startsWith("kyc/reverse_penny_drop/init/") -> kyc(exchange, parts.last()) { id, _ ->
                mapOf("id" to id, "intent_url" to "upi://pay?pa=$payeeVpa&am=1.00&cu=INR&tr=$id")
            }
            method == "POST" && parts.size == 3 && parts[0] == "kyc" && parts[2] == "response" -> kyc(exchange, parts[1]) { id, state ->
                val pennyDrop = mapOf("type" to "penny_drop", "status" to state, "details" to mapOf("id" to id, "status" to state))
                mapOf("id" to id, "status" to state, "actions" to listOf(pennyDrop))
            }
            else -> send(exchange, 404, mapOf("message" to "No such endpoint: $method /${exchange.requestURI.path}"))
        }
    }

    /** The Authorization header is "Bearer " + Base64 (URL-safe) of "clientId:clientSecret" of a known client. */
    private fun authorized(header: String?): Boolean {
        val token = header?.removePrefix("Bearer ") ?: return false
        val pair = runCatching { String(Base64.getUrlDecoder().decode(token)) }.getOrNull() ?: return false
        val clientId = pair.substringBefore(":")
        return clients[clientId] != null && clients[clientId] == pair.substringAfter(":", "")
    }

    private fun mandate(exchange: HttpExchange, id: String, body: (String, String) -> Any) {
        val state = mandates[id] ?: return send(exchange, 404, mapOf("message" to "Mandate $id not found"))
        send(exchange, 200, body(id, state))
    }

    private fun kyc(exchange: HttpExchange, id: String, body: (String, String) -> Any) {
        val state = kycRequests[id] ?: return send(exchange, 404, mapOf("message" to "KYC request $id not found"))
        send(exchange, 200, body(id, state))
    }

    private fun send(exchange: HttpExchange, code: Int, body: Any) {
        val bytes = Gson().toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }
}
