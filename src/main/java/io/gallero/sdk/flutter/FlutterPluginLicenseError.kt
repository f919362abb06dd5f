/*
 * Holds a license status, the feature concerned and a message.
 */
package io.gallero.sdk.flutter

import license.LicenseFeature
import license.LicenseStatus

class FlutterPluginLicenseError (
  val status: LicenseStatus,
  val feature: LicenseFeature,
  val message: String
  ,
)
