package io.gallero.sdk.flutter

/**
 * The result that a started screen returns to the plugin: its result code and data intent.
 */
typealias ActivityResult = androidx.activity.result.ActivityResult
