package io.gallero.sdk.flutter.camera.config

/**
 * The cropping view's configuration from Dart. No caller reads a field of it yet, so it carries
 * none: Gson skips every key of the JSON it is read from.
 */
class CroppingViewConfig
