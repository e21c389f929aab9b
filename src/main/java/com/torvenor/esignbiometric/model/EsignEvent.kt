package com.torvenor.esignbiometric.model

/** The signing request the page sent, kept until the ESP answers. */
data class EsignEvent(
    val txnId: String?,
    val docId: String?,
    val xml: String?,
    val aadhaarId: String?,
    val type: String?,
    val sdi: String?,
    val provider: String?,
    val identifier: String?
)
