/*
 * Creates the SDK's view models for ViewModelProvider and hands them the repository it was
 * constructed with. The factory holds no state besides that repository, so each created view model
 * gets the same instance.
 */
package com.torvenor.digioupi.utils

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.torvenor.digioupi.data.repository.TorvenorRepository
import com.torvenor.digioupi.ui.TorvenorPaymentViewModel
import com.torvenor.digioupi.ui.pennydrop.TorvenorPennyDropViewModel
import com.torvenor.digioupi.ui.upiscreen.TorvenorUpiViewModel

class TorvenorViewModelFactory(
    private val torvenorUpiRepository: TorvenorRepository
): ViewModelProvider.Factory {

    /**
     * Both view models except TorvenorPaymentViewModel share the one repository. The casts are
     * unchecked but match the class just tested. Any other class throws IllegalArgumentException.
     */
    override fun <T: ViewModel> create(modelClass: Class<T>): T {
        return when {
            // isAssignableFrom is true when the requested class equals or is a supertype of the
            // listed one. A request for plain ViewModel therefore matches this first branch and
            // gets a TorvenorUpiViewModel.
            modelClass.isAssignableFrom(TorvenorUpiViewModel::class.java) -> {
                TorvenorUpiViewModel(torvenorUpiRepository) as T
            }

            modelClass.isAssignableFrom(TorvenorPaymentViewModel::class.java) -> {
                TorvenorPaymentViewModel() as T
            }

            modelClass.isAssignableFrom(TorvenorPennyDropViewModel::class.java) -> {
                TorvenorPennyDropViewModel(torvenorUpiRepository) as T
            }

            else -> throw IllegalArgumentException("ViewModel Not Found")
        }
    }
}
