/*
 * Wraps a page crop-and-rotate in a single-value cold Flow and hands the work to the page
 * processor.
 */
package io.gallero.sdk.ui.view.interactor

import android.graphics.PointF

import io.gallero.sdk.docprocessing.PageProcessor
import io.gallero.sdk.persistence.Page

import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.take

import imaging.Rotation

class CropAndRotateUseCase(private val pageProcessor: PageProcessor) {

    /**
     * Create modified [Page]
     */
    fun cropAndRotate(polygon: List<PointF>, rotation: Rotation, page: Page) = flow {
        // quarter turns with inverted sign
        val rotationMultiples = (rotation.degrees.toFloat() / -90).toInt()

        // The degrees are divided by -90 and truncated toward zero, so 90 gives -1, 270 gives -3
        // and 45 gives 0.
        emit(pageProcessor.cropAndRotate(page, rotationMultiples, polygon))
    }.take(1)
}
