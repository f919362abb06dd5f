/*
 * Holds an ImageProcessor.Type; the Builder starts at BASE, useType replaces it, and build copies
 * it.
 */
package io.gallero.sdk.process

class ImageProcessorSettings(
    val type: ImageProcessor.Type
) {
    constructor(builder: Builder) : this(builder.type)

    class Builder {
        var type: ImageProcessor.Type = ImageProcessor.Type.BASE
            private set

        fun build() = ImageProcessorSettings(this)

        fun useType(type: ImageProcessor.Type) = apply { this.type = type }
    }
}
