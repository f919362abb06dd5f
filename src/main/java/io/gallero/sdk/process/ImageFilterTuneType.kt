/*
 * Maps each image tune to the integer constant that ImageProcessor.FilterTuneType defines for it,
 * so a tune can travel as a plain number in JSON and be turned back into the enum.
 * ImageFilterTuneTypeAdapter writes code when serialising and calls fromCode when reading, so both
 * directions depend on each constant keeping a distinct code.
 */
package io.gallero.sdk.process

import io.gallero.sdk.process.ImageProcessor.FilterTuneType

/**
 * The image tunes, each with its numeric [code] of [ImageProcessor.FilterTuneType] (the form in
 * which the core processor's JSON carries it).
 */
enum class ImageFilterTuneType(val code: Int) {
    BRIGHTNESS(FilterTuneType.IMAGE_TUNE_BRIGHTNESS),
    CONTRAST(FilterTuneType.IMAGE_TUNE_CONTRAST),
    SATURATION_BALANCE_LOWER_OFFSET(FilterTuneType.IMAGE_TUNE_SATURATION_BALANCE_LOWER_OFFSET),
    SATURATION_BALANCE_UPPER_OFFSET(FilterTuneType.IMAGE_TUNE_SATURATION_BALANCE_UPPER_OFFSET),
    VIBRANCE(FilterTuneType.IMAGE_TUNE_VIBRANCE),
    BLACK_POINT(FilterTuneType.IMAGE_TUNE_BLACK_POINT),
    WHITE_POINT(FilterTuneType.IMAGE_TUNE_WHITE_POINT),
    SATURATION(FilterTuneType.IMAGE_TUNE_SATURATION),
    TINT(FilterTuneType.IMAGE_TUNE_TINT),
    TEMPERATURE(FilterTuneType.IMAGE_TUNE_TEMPERATURE),
    SHADOW(FilterTuneType.IMAGE_TUNE_SHADOW),
    HIGHLIGHTS(FilterTuneType.IMAGE_TUNE_HIGHLIGHTS),
    SPECIAL_CONTRAST(FilterTuneType.IMAGE_TUNE_SPECIAL_CONTRAST),
    WHITE_POINT_ZERO_BASED(FilterTuneType.IMAGE_TUNE_WHITE_POINT_ZERO_BASED),
    BLACK_POINT_ZERO_BASED(FilterTuneType.IMAGE_TUNE_BLACK_POINT_ZERO_BASED),
    CONTRAST_ZERO_BASED(FilterTuneType.IMAGE_TUNE_CONTRAST_ZERO_BASED),
    COMBINED_WHITE_BLACK_POINT(FilterTuneType.IMAGE_TUNE_COMBINED_WHITE_BLACK_POINT),
    COMBINED_SATURATION_ZERO_BASED(FilterTuneType.IMAGE_TUNE_COMBINED_SATURATION_ZERO_BASED);

    companion object {
        /**
         * Scans the constants in declaration order and returns the first whose code equals the
         * argument. A number that no constant carries throws IllegalArgumentException naming that
         * number rather than returning null, so callers never receive a null tune from here.
         */
        fun fromCode(code: Int): ImageFilterTuneType =
            values().firstOrNull { it.code == code } ?: throw IllegalArgumentException("Unknown image tune $code")
    }
}
