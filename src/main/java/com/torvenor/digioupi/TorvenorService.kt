/*
 * Names the two flows this UPI module runs: mandate and reverse penny drop.
 */
package com.torvenor.digioupi

enum class TorvenorService {
    MANDATE,
    REVERSE_PENNY_DROP
}
