/*
 * Loads a page's original preview image, runs the contour detector on it and emits one BitmapLines
 * that pairs the bitmap with a polygon and the detected vertical and horizontal lines. A missing
 * bitmap emits null instead. Loading and detection only run when the returned flow is collected.
 */
package io.gallero.sdk.ui.view.interactor

import android.graphics.Bitmap
import android.graphics.PointF
import io.gallero.sdk.core.contourdetector.ContourDetector
import io.gallero.sdk.core.contourdetector.DetectionStatus
import io.gallero.sdk.core.contourdetector.Line2D
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.persistence.PageFileStorage
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.flow
import polygon.PolygonHelper

class DetectPolygonOnPageUseCase(
    private val contourDetector: ContourDetector,
    private val pageFileStorage: PageFileStorage
) {
    data class BitmapLines(
        val polygon: List<PointF>,
        val vertical: List<Line2D>?,
        val horizontal: List<Line2D>?,
        val bitmap: Bitmap
    )
    suspend fun detectPolygonOnPage(page: Page): Flow<BitmapLines?> = flow {
        val bitmap = pageFileStorage.getPreviewImage(page.pageId, PageFileStorage.PageFileType.ORIGINAL)

        bitmap?.let {
            val detectionResult = contourDetector.detect(it)
            // The four OK statuses keep the detector's polygon as is, so OK_BUT_TOO_SMALL still
            // uses the detected shape. Any other status, or a null result, takes the detector's
            // polygon only if it has points and otherwise uses the default.
            val bitmapLines = if (detectionResult != null && detectionResult.status in arrayOf(
                    DetectionStatus.OK,
                    DetectionStatus.OK_BUT_BAD_ANGLES,
                    DetectionStatus.OK_BUT_TOO_SMALL,
                    DetectionStatus.OK_BUT_BAD_ASPECT_RATIO
                )
            ) {
                BitmapLines(
                    detectionResult.polygonF,
                    detectionResult.verticalLines,
                    detectionResult.horizontalLines,
                    bitmap
                )
            } else {
                // No usable polygon detected: fall back to the default polygon
                BitmapLines(
                    detectionResult?.polygonF?.takeIf { it.size > 0 } ?: PolygonHelper.defaultPolygon(),
                    detectionResult?.verticalLines,
                    detectionResult?.horizontalLines,
                    bitmap
                )
            }

            // Exactly one value is emitted for each collection. Because of buffer(1), this
            // emission can complete before a slow collector takes it.
            emit(bitmapLines)
        } ?: emit(null)
    }.buffer(1)
}
