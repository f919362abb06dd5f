package io.gallero.sdk.exceptions.camera

/** Thrown when the camera view is given a setting it cannot take, such as an invalid zoom range. */
class CameraConfigurationException(message: String) : RuntimeException(message)
