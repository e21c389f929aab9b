/*
 * Exposes the repository's UPI list and payment status flows as LiveData. Each call builds a new
 * liveData whose block collects its flow only once observed and passes every value on, so each
 * call starts a separate collection.
 */
package com.torvenor.digioupi.ui.upiscreen

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.torvenor.digioupi.data.remote.ApiResponse
import com.torvenor.digioupi.data.repository.TorvenorRepository

class TorvenorUpiViewModel(private val repository: TorvenorRepository) : ViewModel() {

    fun getUPIList(nachId: String): LiveData<ApiResponse> = liveData {
        repository.getUPIList(nachId).collect { emit(it) }
    }

    fun checkPaymentStatus(referenceId: String): LiveData<ApiResponse> = liveData {
        repository.checkPaymentStatus(referenceId).collect { emit(it) }
    }
}
