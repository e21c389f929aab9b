/*
 * Exposes two repository flows, both keyed by a kycId, as LiveData. Each call builds a new
 * liveData whose block starts collecting once it has an active observer and passes every value on
 * unchanged.
 */
package com.torvenor.digioupi.ui.pennydrop

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.liveData
import com.torvenor.digioupi.data.remote.ApiResponse
import com.torvenor.digioupi.data.repository.TorvenorRepository

class TorvenorPennyDropViewModel(private val repository: TorvenorRepository) : ViewModel() {

    fun getReversePennyDrop(kycId: String): LiveData<ApiResponse> = liveData {
        repository.getReversePennyDropUPIList(kycId).collect { emit(it) }
    }

    fun checkKycStatus(kycId: String): LiveData<ApiResponse> = liveData {
        repository.checkKycStatus(kycId).collect { emit(it) }
    }
}
