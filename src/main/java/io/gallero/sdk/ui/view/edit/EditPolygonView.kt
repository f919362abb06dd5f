package io.gallero.sdk.ui.view.edit

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import imaging.Rotation
import io.gallero.sdk.ui.docdetector.databinding.GalleroSdkEditPolygonViewBinding
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import polygon.PolygonHelper

/**
 * The cropping screen's view: a top bar (Cancel, Done), the page image with its editable polygon
 * ([EditPolygonImageView]) and a hint, and a bottom bar (Detect or Reset, Rotate, progress).
 * Its buttons and drags go to the attached [IEditPolygonView.ViewModel], whose state it shows.
 */
class EditPolygonView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), IEditPolygonView {

    val binding: GalleroSdkEditPolygonViewBinding =
        GalleroSdkEditPolygonViewBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Flips on every swapButtons call, so it is true after an odd number of calls.
     */
    private var buttonsSwapped = false

    /** Puts Cancel and Done into the bottom bar and the editing buttons into the top bar (and back). */
    fun swapButtons() {
        val top = binding.topButtons
        val bottom = binding.bottomButtons
        // Both groups leave their bars before either is added back, because a view with a parent
        // cannot be added to another one.
        binding.topBar.removeView(top)
        binding.bottomBar.removeView(bottom)
        binding.topBar.addView(bottom)
        binding.bottomBar.addView(top)
        buttonsSwapped = !buttonsSwapped
    }

    /** Detect and Reset stay hidden when the configuration hid them (both disabled). */
    private fun detectResetHidden() = !binding.detect.isEnabled && !binding.reset.isEnabled

    override fun attachViewModel(viewModel: IEditPolygonView.ViewModel) {
        with(binding) {
            cancel.setOnClickListener { viewModel.onCancelClick() }
            done.setOnClickListener { viewModel.onSaveClick() }
            rotate.setOnClickListener { viewModel.onRotateClick() }
            reset.setOnClickListener { viewModel.onResetClick() }
            detect.setOnClickListener { viewModel.onDetectClick() }
            // Every drag reports the new polygon and whether it equals the whole-image polygon,
            // which decides whether Detect or Reset shows.
            image.onPolygonChanged = { polygon ->
                viewModel.onPolygonUpdated(polygon)
                viewModel.onSelectedPolygonStateChanged(polygon == PolygonHelper.defaultPolygon())
            }
        }
        // Without a lifecycle owner the clicks still reach the view model, but no state is shown.
        // The flows below stop when the owner is destroyed.
        val scope = findViewTreeLifecycleOwner()?.lifecycleScope ?: return
        viewModel.image.onEach { binding.image.setImage(it) }.launchIn(scope)
        // A null polygon leaves the drawn one unchanged.
        viewModel.polygon.onEach { it?.let { polygon -> binding.image.setPolygon(polygon) } }.launchIn(scope)
        viewModel.rotation.onEach { binding.image.setImageRotation(it ?: Rotation.NONE) }.launchIn(scope)
        // Both sources are StateFlows, so combine emits at once and again on every change of
        // either.
        combine(viewModel.horizontal, viewModel.vertical) { h, v -> h to v }
            .onEach { (h, v) -> binding.image.setLines(h, v) }
            .launchIn(scope)
        viewModel.isProcessing.onEach { processing ->
            binding.progress.visibility = if (processing) View.VISIBLE else View.INVISIBLE
            // Done ignores clicks while processing. INVISIBLE keeps the progress view's space, so
            // the bar does not shift.
            binding.done.isClickable = !processing
            binding.image.isEnabled = !processing
        }.launchIn(scope)
        viewModel.fullPolygonSelected.onEach { full ->
            if (!detectResetHidden()) {
                binding.detect.isVisible = full
                binding.reset.isVisible = !full
            }
        }.launchIn(scope)
    }
}
