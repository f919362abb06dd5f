package io.gallero.sdk

/**
 * Thrown when the license is not valid or a feature is not available.
 */
class LicenseException(@JvmField val errorMessage: String?) : Error(errorMessage ?: "License is not valid or feature not available")
