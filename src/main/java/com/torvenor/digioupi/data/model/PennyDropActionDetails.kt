/*
 * Carries the details of a bank transfer as Gson reads them. Each snake_case JSON key maps through
 * @SerializedName to a nullable property of the same name, covering the beneficiary account, the
 * transfer and the values the bank returned.
 */
package com.torvenor.digioupi.data.model

import com.google.gson.annotations.SerializedName

/**
 * All properties default to null, which gives Gson a no-argument constructor. A key absent from
 * the reply stays null, amount is read from a JSON number into a Double, and status codes are kept
 * as plain strings with no fixed set of values.
 */
data class PennyDropActionDetails(
    @SerializedName("id")
    var id:                         String? = null,
    @SerializedName("beneficiary_account_no")
    var beneficiary_account_no:     String? = null,
    @SerializedName("ifsc")
    var ifsc:                       String? = null,
    @SerializedName("amount")
    var amount:                     Double? = null,
    @SerializedName("transfer_type")
    var transfer_type:              String? = null,
    @SerializedName("status")
    var status:                     String? = null,
    @SerializedName("completed_transfer_type")
    var completed_transfer_type:    String? = null,
    @SerializedName("beneficiary_name_with_bank")
    var beneficiary_name_with_bank: String? = null,
    @SerializedName("bank_txn_ref_on_completed")
    var bank_txn_ref_on_completed:  String? = null,
    @SerializedName("narration")
    var narration:                  String? = null,
    @SerializedName("status_check_sub_code")
    var status_check_sub_code:      String? = null,
    @SerializedName("bank_name")
    var bank_name:                  String? = null,
    @SerializedName("branch_address")
    var branch_address:             String? = null,
    @SerializedName("customer_vpa")
    var customer_vpa:               String? = null
)
