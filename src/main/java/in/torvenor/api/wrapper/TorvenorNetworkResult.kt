package `in`.torvenor.api.wrapper

/**
 * Outcome of a call: the body of a successful answer, the status and body of an error answer, or the exception of a
 * call that got no answer.
 */
sealed class TorvenorNetworkResult {
    data class Success(val data: String) : TorvenorNetworkResult()
    data class Error(val code: Int?, val message: String?) : TorvenorNetworkResult()
    data class Exception(val exception: Throwable) : TorvenorNetworkResult()
}
