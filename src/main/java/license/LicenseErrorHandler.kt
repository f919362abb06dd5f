package license

/**
 * The name `GalleroSDKInitializer.setLicenseErrorHandler` takes a [LicenseStatusListener] by.
 */
typealias LicenseErrorHandler = LicenseStatusListener
