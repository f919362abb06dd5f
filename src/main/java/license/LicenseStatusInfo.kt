package license

/**
 * The name `GalleroSDK.getLicenseStatus` returns a [LicenseStatus] by.
 */
typealias LicenseStatusInfo = LicenseStatus
