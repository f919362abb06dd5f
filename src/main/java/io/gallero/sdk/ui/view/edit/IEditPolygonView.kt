/*
 * Defines the contract between the polygon editing view and its view model: the view model
 * publishes the image, polygon, rotation, detected lines and busy state as StateFlows for the view
 * to observe, and receives user actions through its on… callbacks.
 */
package io.gallero.sdk.ui.view.edit

import android.graphics.Bitmap
import android.graphics.PointF
import io.gallero.sdk.core.contourdetector.Line2D
import kotlinx.coroutines.flow.StateFlow
import imaging.Rotation

interface IEditPolygonView {

    interface ViewModel {

        val isProcessing: StateFlow<Boolean>

        val image: StateFlow<Bitmap?>

        val polygon: StateFlow<List<PointF>?>

        val rotation: StateFlow<Rotation?>

        val horizontal: StateFlow<List<Line2D>?>

        val vertical: StateFlow<List<Line2D>?>

        val fullPolygonSelected: StateFlow<Boolean>

        fun onResetClick()
        fun onDetectClick()
        fun onRotateClick()
        fun onSaveClick()
        fun onCancelClick()
        fun onPolygonUpdated(polygon: List<PointF>)
        fun onSelectedPolygonStateChanged(fullPolygonSelected: Boolean)
        fun onLicenseInvalid()
    }

    /**
     * The view receives its view model only through this call.
     */
    fun attachViewModel(viewModel: ViewModel)
}
