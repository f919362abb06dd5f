/*
 * Shows the fields recognized in scanned generic documents as a scrollable list inside a bottom
 * sheet, with a field count, an average-confidence badge and clear and submit buttons. After
 * attachViewModel, three flows from the view model drive it: documents rebuild the list,
 * averageConfidence restyles the badge, and detailsOpened expands or collapses the sheet. User
 * actions go back to the view model through its click and details callbacks. Field filtering and
 * labels all read the current configuration, so changes to it take effect on the next emission or
 * rebind.
 */
package io.gallero.sdk.ui.view.genericdocument.list

import android.content.Context
import android.content.res.ColorStateList
import android.transition.Fade
import android.transition.TransitionManager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetBehavior.BottomSheetCallback
import io.gallero.genericdocument.entity.Field
import io.gallero.genericdocument.entity.FieldProperties.DisplayState
import io.gallero.genericdocument.entity.GenericDocument
import io.gallero.genericdocument.entity.ValidationStatus
import io.gallero.sdk.ui.genericdocument.R
import io.gallero.sdk.ui.genericdocument.databinding.GalleroSdkGenericDocumentListViewBinding
import io.gallero.sdk.ui.view.genericdocument.GenericDocumentScanningSession
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlin.math.roundToInt

/**
 * Provides a GUI context to display the recognized [Field]'s of a [GenericDocument] and grants a user to
 * interact with these recognized Generic Document data.
 */
class GenericDocumentFieldListView : FrameLayout, IGenericDocumentFieldListView {
    /**
     * Stays null until attachViewModel, so button clicks and sheet callbacks made before then do
     * nothing.
     */
    private var viewModel: IGenericDocumentFieldListView.ViewModel? = null

    /**
     * The layout is inflated and attached to this FrameLayout right away, so every binding view
     * below exists before the init block runs.
     */
    internal val binding =
        GalleroSdkGenericDocumentListViewBinding.inflate(
            LayoutInflater.from(context),
            this,
            true,
        )

    internal var configuration: GenericDocumentViewConfiguration =
        GenericDocumentViewConfiguration.prepareDefault(context)

    /**
     * The lambda reads configuration on each call, so the adapter sees a configuration that is
     * reassigned later instead of the one present at construction.
     */
    private val fieldAdapter = GenericDocumentFieldItemAdapter(context) { configuration }

    /**
     * The bottom sheet must sit in a CoordinatorLayout and carry a BottomSheetBehavior; otherwise
     * the cast fails while the view is being constructed.
     */
    private val bottomSheetBehavior =
        (binding.genericDocumentBottomSheet.layoutParams as CoordinatorLayout.LayoutParams)
            .behavior as BottomSheetBehavior<View>

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    init {
        binding.genericDocumentClearButton.setOnClickListener {
            viewModel?.clearClick()
        }
        binding.genericDocumentSubmitButton.setOnClickListener {
            viewModel?.submitButtonClick()
        }
        binding.genericDocumentConfidenceView.setOnClickListener {
            toggleDetails()
        }
        binding.genericDocumentBottomSheetPeekArrow.setOnClickListener {
            toggleDetails()
        }
        binding.genericDocumentVerticalRecyclerView.apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = fieldAdapter
        }
        // Keeps the count label and the view model in step with the sheet, whether it moved by a
        // tap, a drag or code.
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetCallback() {
            private fun animateFieldsCount() {
                val fade = Fade()
                fade.duration = FADE_ANIMATION_DURATION_MS
                TransitionManager.beginDelayedTransition(
                    binding.genericDocumentFieldsCount.parent as ViewGroup,
                    fade,
                )
            }

            override fun onStateChanged(bottomSheet: View, newState: Int) {
                animateFieldsCount()
                // Only the expanded state shows the count and reports detailsOpened. Dragging and
                // settling hide the count but report nothing, and only collapsed or hidden report
                // detailsClosed.
                if (newState == BottomSheetBehavior.STATE_EXPANDED) {
                    binding.genericDocumentFieldsCount.isVisible = true
                    viewModel?.detailsOpened()
                } else {
                    binding.genericDocumentFieldsCount.isInvisible = true
                    if (newState == BottomSheetBehavior.STATE_COLLAPSED || newState == BottomSheetBehavior.STATE_HIDDEN) {
                        viewModel?.detailsClosed()
                    }
                }
            }

            override fun onSlide(
                bottomSheet: View,
                slideOffset: Float,
            ) {}
        })
    }

    /**
     * Flattens a document tree depth first into list rows. Each child with at least one
     * displayable field gets a section header, followed by its fields and then its descendants'
     * rows. A child with no displayable fields adds no header, but its descendants are still
     * walked. For example, parent P with child C holding two shown fields gives the header "P — C"
     * and two field rows. A top-level child gets only its own name.
     */
    private fun extractChildrenFields(
        children: List<GenericDocument>,
        parent: GenericDocument? = null,
    ): List<GenericDocumentListViewModel> =
        mutableListOf<GenericDocumentListViewModel>().apply {
            for (child in children) {
                val fields =
                    child.fields
                        .filter { field ->
                            shouldDisplayField(field)
                        }.map {
                            FieldViewModel(it)
                        }
                // Descendants are gathered before the check below so they are kept even when this
                // child itself adds no section.
                val childChildren = extractChildrenFields(child.children, child)
                if (fields.isNotEmpty()) {
                    add(
                        SectionViewModel(
                            header =
                                if (parent == null) {
                                    getDocumentDisplayName(child)
                                } else {
                                    "${getDocumentDisplayName(parent)} — ${getDocumentDisplayName(child)}"
                                },
                        ),
                    )
                    addAll(fields)
                }
                addAll(childChildren)
            }
        }

    /**
     * A display name from the configuration wins, keyed by the normalized type name; otherwise the
     * raw type name is used.
     */
    private fun getDocumentDisplayName(document: GenericDocument): String {
        val displayName =
            configuration.documentDisplayMap[document.type.normalizedName]?.defaultDisplayText

        return displayName ?: document.type.name
    }

    /**
     * Excluded or invalid fields are always hidden. After that, a field shows only when its
     * configuration entry says AlwaysVisible, or VisibleIfNotEmpty with non-blank text. A field
     * with no entry, or any other state, is hidden.
     */
    private fun shouldDisplayField(field: Field): Boolean {
        val configDisplayProperty = configuration.fieldsDisplayMap[field.type.normalizedName]
        val fieldIsExcluded = configuration.excludedFields.contains(field.type.normalizedName)
        val fieldIsInvalid = field.validationStatus == ValidationStatus.Invalid

        if (fieldIsExcluded || fieldIsInvalid) {
            return false
        }

        return when (configDisplayProperty?.defaultDisplayState) {
            DisplayState.AlwaysVisible -> true
            DisplayState.VisibleIfNotEmpty -> {
                !field.value?.text.isNullOrBlank()
            }

            else -> false
        }
    }

    private fun scrollToTop() {
        binding.genericDocumentVerticalRecyclerView.scrollToPosition(0)
    }

    private fun subscribeViews(viewModel: IGenericDocumentFieldListView.ViewModel) {
        // Without a view-tree lifecycle owner, no flow is collected, so the view will not update
        // for this view model.
        val lifecycleOwner = findViewTreeLifecycleOwner() ?: return
        // Top-level documents give plain field rows with no header, followed by the sectioned rows
        // of their children.
        viewModel.documents
            .onEach { documents ->
                val fields =
                    (
                        documents
                            .flatMap { it.fields }
                            .filter { shouldDisplayField(it) }
                            .map { FieldViewModel(it) } +
                            extractChildrenFields(
                                documents.flatMap {
                                    it.children
                                },
                            )
                    )

                // Scrolling to the top runs only after the adapter has applied the new list, so
                // the first row of the new data is shown.
                fieldAdapter.submitList(fields) {
                    scrollToTop()
                }
                binding.genericDocumentClearButton.isEnabled = documents.isNotEmpty()
                binding.genericDocumentFieldsCount.setTextColor(configuration.fieldsCountTextColor)
                // A configured count format that String.format rejects falls back to the bundled
                // string resource. The count includes section header rows.
                try {
                    binding.genericDocumentFieldsCount.text =
                        String.format(
                            configuration.fieldsCountText,
                            fields.size,
                        )
                } catch (e: Throwable) {
                    binding.genericDocumentFieldsCount.text =
                        resources.getString(
                            R.string.generic_document_fields_count,
                            fields.size,
                        )
                }
                binding.genericDocumentSubmitButton.isEnabled = documents.isNotEmpty()
            }.launchIn(lifecycleOwner.lifecycleScope)

        // A confidence of zero or less means there is no data: the badge shows the no-data title
        // and loses its background.
        viewModel.averageConfidence.onEach { confidence ->
            if (confidence > 0.0) {
                try {
                    binding.genericDocumentConfidenceView.text =
                        String.format(
                            configuration.confidenceValue,
                            (100 * confidence).roundToInt(),
                        )
                } catch (e: Throwable) {
                    binding.genericDocumentConfidenceView.text =
                        resources.getString(
                            R.string.generic_document_confidence_value,
                            (100 * confidence).roundToInt(),
                        )
                }
                binding.genericDocumentConfidenceView.setBackgroundResource(R.drawable.gallero_rounded_corners)
                binding.genericDocumentConfidenceView.setTextColor(configuration.fieldConfidenceTextColor)
                binding.genericDocumentConfidenceView.backgroundTintList =
                    ColorStateList.valueOf(
                        when {
                            confidence > GenericDocumentScanningSession.HIGH_CONFIDENCE_VALUE -> configuration.fieldConfidenceHighColor
                            confidence > GenericDocumentScanningSession.MODERATE_CONFIDENCE_VALUE -> configuration.fieldConfidenceModerateColor
                            else -> configuration.fieldConfidenceLowColor
                        },
                    )
            } else {
                binding.genericDocumentConfidenceView.text = configuration.noDataTitle
                binding.genericDocumentConfidenceView.setTextColor(configuration.primaryColor)
                binding.genericDocumentConfidenceView.background = null
            }
        }.launchIn(lifecycleOwner.lifecycleScope)

        // True expands the sheet and false collapses it.
        viewModel.detailsOpened.onEach { isOpened ->
            val state =
                if (isOpened) {
                    BottomSheetBehavior.STATE_EXPANDED
                } else {
                    BottomSheetBehavior.STATE_COLLAPSED
                }
            // Setting the state only when it differs avoids re-driving the behavior when the sheet
            // already matches.
            if (state != bottomSheetBehavior.state) {
                bottomSheetBehavior.state = state
            }
        }.launchIn(lifecycleOwner.lifecycleScope)
    }

    /**
     * Any state other than expanded, including hidden or settling, leads to expanded.
     */
    private fun toggleDetails() {
        bottomSheetBehavior.state =
            if (bottomSheetBehavior.state == BottomSheetBehavior.STATE_EXPANDED) {
                BottomSheetBehavior.STATE_COLLAPSED
            } else {
                BottomSheetBehavior.STATE_EXPANDED
            }
    }

    /**
     * Stores the model for the click callbacks before subscribing, so updates and user actions
     * refer to the same view model.
     */
    override fun attachViewModel(viewModel: IGenericDocumentFieldListView.ViewModel) {
        this.viewModel = viewModel
        subscribeViews(viewModel)
    }

    /**
     * Forward 'onBackPressed' event to the view.
     *
     * Returns true if back event was handled, false otherwise.
     */
    fun onBackPressed(): Boolean {
        // Any non-collapsed state, including hidden, is moved to collapsed and counts as handled.
        // Only an already collapsed sheet lets the back event pass on.
        if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            return true
        }
        return false
    }

    fun setBottomSheetBackgroundColor(@ColorInt color: Int) {
        binding.genericDocumentBottomSheet.backgroundTintList = ColorStateList.valueOf(color)
    }

    fun setBottomSheetPrimaryColor(@ColorInt color: Int) {
        binding.genericDocumentBottomSheetPeekArrow.imageTintList = ColorStateList.valueOf(color)
        binding.genericDocumentConfidenceView.setTextColor(color)
        // The color is also written into the shared configuration, and a full adapter refresh
        // rebinds rows so they read the new primary color.
        configuration.primaryColor = color
        fieldAdapter.notifyDataSetChanged()
    }

    companion object {
        private const val DISABLED_BUTTON_ALPHA = 100
        private const val FADE_ANIMATION_DURATION_MS = 100L
    }
}
