/*
 * Runs a request block on the given dispatcher and turns its Response into a
 * TorvenorNetworkResult.
 */
package `in`.torvenor.api

import android.content.Context
import `in`.torvenor.api.wrapper.TorvenorNetworkResult
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import okhttp3.Response

/**
 * Runs calls on the dispatcher; a call that fails without an answer is tried again up to retries times, delayMs
 * apart.
 */
class TorvenorNetworkLauncher(
    private val context: Context,
    private val dispatcher: CoroutineDispatcher,
    private val retries: Int,
    private val delayMs: Long
) {
    suspend fun execute(block: suspend () -> Response): TorvenorNetworkResult = withContext(dispatcher) {
        try {
            // With retries 2 the block runs at most three times: two caught attempts, then a final
            // one whose IOException becomes an Exception result. With retries 0 or less it runs
            // once, and other exceptions skip retrying.
            repeat(retries) {
                try {
                    return@withContext answer(block())
                } catch (e: IOException) {
                    delay(delayMs)
                }
            }
            answer(block())
        } catch (e: CancellationException) {
            // Rethrown so that cancelling the caller is not turned into a result.
            throw e
        } catch (e: Exception) {
            TorvenorNetworkResult.Exception(e)
        }
    }

    /**
     * use closes the response after its body is read; a missing body gives an empty string.
     */
    private fun answer(response: Response): TorvenorNetworkResult = response.use {
        val body = it.body?.string().orEmpty()
        if (it.isSuccessful) TorvenorNetworkResult.Success(body) else TorvenorNetworkResult.Error(it.code, body)
    }
}
