/*
 * Base of all image operations; its type is serialized under the JSON key operation.
 */
package io.gallero.sdk.process

import android.os.Parcelable

import com.google.gson.annotations.SerializedName

import java.io.Serializable

sealed class Operation(
    @SerializedName("operation")
    val operationType: OperationType
) : Parcelable, Serializable
