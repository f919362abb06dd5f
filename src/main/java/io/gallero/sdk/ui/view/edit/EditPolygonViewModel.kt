/*
 * Holds the cropping screen's state in StateFlows that the view collects, and answers the view's
 * clicks and drags. On creation it runs polygon detection on the page in the background and fills
 * in the image, lines and polygon; only after that flow completes is isProcessing cleared. Save is
 * refused while isProcessing is true, so it cannot start before detection ends or while another
 * save runs. Save crops and rotates the page in the background and navigates with the result; on
 * an error it logs it and re-enables the screen.
 */
package io.gallero.sdk.ui.view.edit

import android.graphics.Bitmap
import android.graphics.PointF
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import imaging.Rotation
import io.gallero.sdk.core.contourdetector.Line2D
import io.gallero.sdk.persistence.Page
import io.gallero.sdk.ui.coroutines.IDispatchersProvider
import io.gallero.sdk.ui.utils.CommonNavigationEvent
import io.gallero.sdk.ui.utils.Event
import io.gallero.sdk.ui.utils.Router
import io.gallero.sdk.ui.utils.RouterImpl
import io.gallero.sdk.ui.view.interactor.CropAndRotateUseCase
import io.gallero.sdk.ui.view.interactor.DetectPolygonOnPageUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import logging.LoggerFactory
import polygon.PolygonHelper

/**
 * The cropping screen's state: the page's original preview with the detected polygon and lines;
 * reset (whole image), detect (detected polygon), rotate (a quarter turn clockwise), save (the page
 * cropped to the polygon and rotated, then [EditPolygonNavigationEvent.Save]) and cancel.
 */
class EditPolygonViewModel(
    private val page: Page,
    private val cropAndRotateUseCase: CropAndRotateUseCase,
    private val detectPolygonOnPageUseCase: DetectPolygonOnPageUseCase,
    private val dispatchersProvider: IDispatchersProvider,
) : ViewModel(), IEditPolygonView.ViewModel, Router {

    private val router = RouterImpl()
    private val logger = LoggerFactory.getLogger()
    /**
     * Stays the default polygon when detection yields nothing, in which case Detect selects the
     * same polygon as Reset.
     */
    private var detectedPolygon: List<PointF> = PolygonHelper.defaultPolygon()

    /**
     * Starts true, so Done is blocked and the image view is disabled until the first load
     * finishes.
     */
    override val isProcessing = MutableStateFlow(true)
    override val image = MutableStateFlow<Bitmap?>(null)
    override val polygon = MutableStateFlow<List<PointF>?>(null)
    override val rotation = MutableStateFlow<Rotation?>(Rotation.NONE)
    override val horizontal = MutableStateFlow<List<Line2D>?>(null)
    override val vertical = MutableStateFlow<List<Line2D>?>(null)
    override val fullPolygonSelected = MutableStateFlow(false)

    override val navEvents
        get() = router.navEvents

    override suspend fun <T : Event> navigate(event: T) = router.navigate(event)

    init {
        viewModelScope.launch {
            detectPolygonOnPageUseCase.detectPolygonOnPage(page)
                .flowOn(dispatchersProvider.background)
                .onEach { lines ->
                    if (lines != null) {
                        // A null result leaves the image and lines unset, but a polygon is still
                        // chosen below.
                        detectedPolygon = lines.polygon
                        image.value = lines.bitmap
                        horizontal.value = lines.horizontal
                        vertical.value = lines.vertical
                    }
                    // A page that was cropped before opens with its own polygon.
                    polygon.value = page.polygon.takeIf { it.size == 4 && it != Page.FULL_FRAME } ?: detectedPolygon
                    // The Detect and Reset visibility follows whether the chosen polygon equals
                    // the default one.
                    fullPolygonSelected.value = polygon.value == PolygonHelper.defaultPolygon()
                }
                .catch { logger.logException(it) }
                .collect()
            // Runs after collect returns, whether the flow completed or an error was caught and
            // logged.
            isProcessing.value = false
        }
    }

    override fun onResetClick() {
        polygon.value = PolygonHelper.defaultPolygon()
        fullPolygonSelected.value = true
    }

    override fun onDetectClick() {
        polygon.value = detectedPolygon
        fullPolygonSelected.value = false
    }

    override fun onRotateClick() {
        val current = rotation.value ?: Rotation.NONE
        // Steps 0, 90, 180, 270 and back to 0; first requires Rotation to have an entry for each
        // of these degree values.
        rotation.value = Rotation.values().first { it.degrees == (current.degrees + 90) % 360 }
    }

    override fun onSaveClick() {
        // Guards against repeated taps and against saving before the initial load ends.
        if (isProcessing.value) return
        isProcessing.value = true
        viewModelScope.launch {
            // A null polygon or rotation falls back to the whole image and no turn.
            cropAndRotateUseCase.cropAndRotate(polygon.value ?: PolygonHelper.defaultPolygon(), rotation.value ?: Rotation.NONE, page)
                .flowOn(dispatchersProvider.background)
                .onEach { navigate(EditPolygonNavigationEvent.Save(it)) }
                .catch {
                    logger.logException(it)
                    // isProcessing is reset only on failure; on success it stays true while the
                    // screen navigates away.
                    isProcessing.value = false
                }
                .collect()
        }
    }

    override fun onCancelClick() {
        viewModelScope.launch { navigate(CommonNavigationEvent.Cancel) }
    }

    override fun onPolygonUpdated(polygon: List<PointF>) {
        // The view reports here only when a drag ends; setting the flow feeds the polygon back to
        // the view's setPolygon.
        this.polygon.value = polygon
    }

    override fun onSelectedPolygonStateChanged(fullPolygonSelected: Boolean) {
        this.fullPolygonSelected.value = fullPolygonSelected
    }

    override fun onLicenseInvalid() {
        viewModelScope.launch { navigate(CommonNavigationEvent.InvalidLicense) }
    }
}
