/*
 * Holds process-wide, mutable connection settings in companion fields. Each value starts as null,
 * and each save method overwrites exactly one field, so the last call wins.
 */
package com.torvenor.digioupi

abstract class ApiClass {

    companion object {
        var baseUrl: String? = null
        var clientId:String? = null
        var clientKey:String? = null
        var version:String? = null


        fun saveBaseUrl(baseUrl:String?) {
            this@Companion.baseUrl = baseUrl
        }

        fun saveClientId(clientId:String?) {
            this@Companion.clientId = clientId
        }

        fun saveClientKeys(key:String?) {
            this@Companion.clientKey = key
        }
        fun saveSdkVersion(version:String?) {
            this@Companion.version = version
        }
    }


}
