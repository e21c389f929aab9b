package `in`.torvenor.sdk.gateway.viewmodel

import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModel
import `in`.torvenor.sdk.gateway.event.model.TorvenorStateObject
import `in`.torvenor.sdk.gateway.model.TorvenorConfig

/** The session as TorvenorActivity read it from its config; shared with its fragments. */
class TorvenorViewModel : ViewModel() {
    var config: TorvenorConfig? = null
    var additionalData: HashMap<String, Any> = hashMapOf()
    var company = ""
    var aarVersion = ""
    var documentId = ""
    var identifier = ""
    var tokenId = ""
    var mode = ""
    var txnId: String? = null
    val currentState = ObservableField<TorvenorStateObject>()
    /** Origin and user agent of the loaded gateway page, handed to the video KYC module. */
    var origin = ""
    var agent: String? = null
}
