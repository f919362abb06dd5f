package io.gallero.sdk.core.contourdetector

import io.gallero.sdk.core.contourdetector.ContourDetector.Type

/**
 * Settings for [ContourDetector]
 */
class ContourDetectorSettings private constructor(
    val type: Type,
) {
    /**
     * Settings are created only through Builder, so the type is fixed once built.
     */
    private constructor(builder: Builder) : this(
        type = builder.type,
    )

    /**
     * Builder for [ContourDetectorSettings]
     */
    class Builder {
        // Without useType, settings default to the ML-based detector.
        var type = Type.ML_BASED
            private set

        /**
         * Choose the type of [ContourDetector].
         * @return a builder instance.
         */
        fun useType(type: Type) = apply { this.type = type }

        /**
         * Build the [ContourDetectorSettings]
         */
        fun build() = ContourDetectorSettings(this)
    }
}
