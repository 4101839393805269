/*
 * Gson model of an error body: only an optional server message.
 */
package com.zenlemex.jellaandroid.model.backend

import com.google.gson.annotations.SerializedName

data class ErrorResponse(@SerializedName("message") var message: String?)
