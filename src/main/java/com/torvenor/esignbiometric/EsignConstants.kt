package com.torvenor.esignbiometric

/** The action of the intent that starts the NSDL eSign activity. */
const val ACTION_ESIGNRESPONSE = "com.torvenor.esignbiometric.ESIGN_RESPONSE"
