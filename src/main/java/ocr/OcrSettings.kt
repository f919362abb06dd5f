package ocr

/**
 * The OCR settings that `GalleroSDKInitializer` hands to `SdkSettings` and the OCR composers pass
 * on to the renderer; made by [Builder], which takes no options yet.
 */
class OcrSettings private constructor() {

    class Builder {
        /**
         * Each call gives a new instance with nothing to set.
         */
        fun build() = OcrSettings()
    }
}
