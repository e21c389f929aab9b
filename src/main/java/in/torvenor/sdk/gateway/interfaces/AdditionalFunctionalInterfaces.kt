package `in`.torvenor.sdk.gateway.interfaces

/** The host's callbacks for the toolbar's FAQ and close buttons; [T] is the session state. */
interface AdditionalFunctionalInterfaces<T> {
    fun onFaqClick(state: T?)

    fun onCloseClick(state: T?)
}
