package io.gallero.sdk.ui.view.edit

import android.graphics.Bitmap
import android.graphics.PointF
import io.gallero.sdk.core.contourdetector.Line2D
import kotlinx.coroutines.flow.f0_2
import rotation.Rotation

/**
 * A view that edits a crop polygon over an image and reports user actions to an attached view
 * model.
 */
interface IEditPolygonView {

    interface ViewModel {

        val isProcessing: f0_2<Boolean>

        val image: f0_2<Bitmap?>

        val polygon: f0_2<List<PointF>?>

        val rotation: f0_2<Rotation?>

        val horizontal: f0_2<List<Line2D>?>

        val vertical: f0_2<List<Line2D>?>

        val fullPolygonSelected: f0_2<Boolean>

        fun onResetClick()
        fun onDetectClick()
        fun onRotateClick()
        fun onSaveClick()
        fun onCancelClick()
        /**
         * Receives the whole polygon after each edit, not the change alone.
         */
        fun onPolygonUpdated(polygon: List<PointF>)
        fun onSelectedPolygonStateChanged(fullPolygonSelected: Boolean)
        fun onLicenseInvalid()
    }

    fun attachViewModel(viewModel: ViewModel)
}
