package io.gallero.hicscanner.model

/**
 * How far a health insurance card was read: [SUCCESS] when every field was found and passed its
 * check, [FAILED_DETECTION] when no card (not all of its numbered fields) was read,
 * [INCOMPLETE_VALIDATION] when the card was read but some field failed its check.
 */
enum class HealthInsuranceCardDetectionStatus {
    SUCCESS,
    FAILED_DETECTION,
    /**
     * Only reached when the card was detected; here a field failed its check after detection.
     */
    INCOMPLETE_VALIDATION,
}
