/*
 * Marks an ApiResponse either as a success that carries data or as an error that carries a
 * message.
 */
package com.torvenor.digioupi.data.remote

enum class Status {
    SUCCESS,
    ERROR
}
