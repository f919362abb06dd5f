/*
 * A bottom-sheet view that lists scanned barcodes newest-first, lets the user swipe a row left to
 * delete it, and forwards clear, submit and sheet expand or collapse events to an attached view
 * model. attachViewModel must run before any click, swipe or sheet state change, because those
 * handlers read the lateinit viewModel. attachViewModel then calls updateState, which collects
 * viewModel.barcodes in the view tree's lifecycle scope. Each emission is reversed into
 * currentList, which feeds both the adapter and the swipe handler, so adapter positions and swipe
 * lookups share one order. The color and text setters store values on the adapter, which applies
 * the colors when it creates rows.
 */
package io.gallero.sdk.ui.view.barcode.batch

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetBehavior

import io.gallero.sdk.barcode.entity.BarcodeItem
import io.gallero.sdk.ui.barcode.R
import io.gallero.sdk.ui.barcode.databinding.GalleroSdkBarcodeItemVerticalBinding
import io.gallero.sdk.ui.barcode.databinding.GalleroSdkBatchBarcodeListViewBinding

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class BatchBarcodeListView : FrameLayout, IBatchBarcodeListView {

    /**
     * Only the constructor that takes attributes exists, so the view is built from an XML layout.
     */
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Assigned only in attachViewModel; a click, swipe or sheet callback fired before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: IBatchBarcodeListView.ViewModel
    /**
     * When null, the count uses the plural resource; otherwise this is a format string that gets
     * the item count as its only argument.
     */
    private var itemCountTextPlaceholder: String? = null

    private var bottomSheetBehavior: BottomSheetBehavior<View>
    private val barcodeItemAdapterVertical: BarcodeItemVerticalAdapter
    internal var listBinding: GalleroSdkBatchBarcodeListViewBinding

    /**
     * Reversed copy of the latest emission, kept so onSwiped can turn an adapter position back
     * into the matching item.
     */
    private var currentList: List<BarcodeItem> = emptyList()

    init {
        // Passing true for attachToParent adds the inflated layout as this FrameLayout's child.
        listBinding = GalleroSdkBatchBarcodeListViewBinding.inflate(LayoutInflater.from(context), this, true)

        listBinding.batchBarcodeClearButton.setOnClickListener { viewModel.clearClick() }
        listBinding.batchBarcodeSubmitButton.setOnClickListener { viewModel.submitButtonClick() }

        // Vertical list
        with(listBinding.batchBarcodeVerticalRecyclerView) {
            setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false))

            barcodeItemAdapterVertical = BarcodeItemVerticalAdapter(context)
            adapter = barcodeItemAdapterVertical

            // Dragging is disabled (0) and only a left swipe is recognised; every holder must be a
            // SwipeableViewHolder, or the casts below fail.
            val itemTouchHelper = ItemTouchHelper(object : ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
                override fun onMove(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder, target: RecyclerView.ViewHolder): Boolean {
                    return false
                }

                // Hands only the swipeable child to the default UI util, so that child is the
                // layer that moves rather than the whole row.
                override fun onSelectedChanged(viewHolder: RecyclerView.ViewHolder?, actionState: Int) {
                    if (viewHolder != null) {
                        ItemTouchHelper.Callback.getDefaultUIUtil().onSelected((viewHolder as SwipeableViewHolder).swipeableView)
                    }
                }

                // Translates the swipeable child by dX, leaving the rest of the row in place while
                // the user drags.
                override fun onChildDraw(
                    canvas: Canvas,
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    dX: Float,
                    dY: Float,
                    actionState: Int,
                    isCurrentlyActive: Boolean
                ) {
                    ItemTouchHelper.Callback.getDefaultUIUtil().onDraw(
                        canvas, recyclerView, (viewHolder as SwipeableViewHolder).swipeableView, dX, dY, actionState, isCurrentlyActive
                    )
                }

                override fun onChildDrawOver(
                    canvas: Canvas,
                    recyclerView: RecyclerView,
                    viewHolder: RecyclerView.ViewHolder,
                    dX: Float,
                    dY: Float,
                    actionState: Int,
                    isCurrentlyActive: Boolean
                ) {
                    ItemTouchHelper.Callback.getDefaultUIUtil().onDrawOver(
                        canvas, recyclerView, (viewHolder as SwipeableViewHolder).swipeableView, dX, dY, actionState, isCurrentlyActive
                    )
                }

                // Resets the swipeable child once the swipe ends or is cancelled, so recycled rows
                // do not keep a translation.
                override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {
                    ItemTouchHelper.Callback.getDefaultUIUtil().clearView((viewHolder as SwipeableViewHolder).swipeableView)
                }

                // The row is not removed here; the view model drops the item and the next emission
                // resubmits the list without it.
                override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
                    viewModel.deleteScannedBarcode(currentList[viewHolder.adapterPosition])
                }
            })
            itemTouchHelper.attachToRecyclerView(this)

            // The newest items sit at index 0 after the reversal, so any insertion scrolls back to
            // the top to keep the latest scan visible.
            barcodeItemAdapterVertical.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                    super.onItemRangeInserted(positionStart, itemCount)
                    this@with.scrollToPosition(0)
                }
            })
        }

        //region Bottom sheet

        bottomSheetBehavior = (listBinding.batchBarcodeBottomSheet.layoutParams as CoordinatorLayout.LayoutParams).behavior as BottomSheetBehavior<View>
        // An expanded sheet maps to detailsOpened and a collapsed or hidden one to detailsClosed;
        // dragging and settling are ignored. The view model adds nothing while details are open.
        bottomSheetBehavior.addBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> viewModel.detailsOpened()
                    BottomSheetBehavior.STATE_COLLAPSED, BottomSheetBehavior.STATE_HIDDEN -> viewModel.detailsClosed()
                    else -> {
                    }
                }
            }

            override fun onSlide(bottomSheet: View, slideOffset: Float) {}
        })

        //endregion Bottom sheet
    }

    /**
     * If no lifecycle owner is found up the view tree, updateState returns without collecting, and
     * the list never changes.
     */
    override fun attachViewModel(viewModel: IBatchBarcodeListView.ViewModel) {
        this.viewModel = viewModel
        updateState()
    }

    /**
     * Returns true when the press was used to collapse the sheet; any state other than collapsed,
     * hidden included, is collapsed first.
     */
    fun onBackPressed(): Boolean {
        return if (bottomSheetBehavior.state != BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_COLLAPSED
            true
        } else {
            false
        }
    }

    //region Configuration setters

    fun setBottomSheetBackgroundColor(color: Int) {
        // The adapter applies this tint only in onCreateViewHolder, so rows that already exist
        // keep their old background.
        listBinding.batchBarcodeBottomSheet.backgroundTintList = ColorStateList.valueOf(color)
        barcodeItemAdapterVertical.backgroundColor = color
    }

    fun setBottomSheetPrimaryColor(color: Int) {
        // The first matching state set wins: a disabled button uses the color at alpha 100 of 255,
        // and the empty set matches everything else. For example, 0xFF2196F3 becomes argb(100,
        // 0x21, 0x96, 0xF3) when disabled.
        listBinding.batchBarcodeClearButton.setTextColor(
            ColorStateList(
                arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf()),
                intArrayOf(Color.argb(DISABLED_BUTTON_ALPHA, Color.red(color), Color.green(color), Color.blue(color)), color)
            )
        )

        listBinding.batchBarcodeBottomSheetPeekArrow.imageTintList = ColorStateList.valueOf(color)
        listBinding.batchBarcodeVerticalEmptyView.setTextColor(color)

        barcodeItemAdapterVertical.primaryColor = color
        barcodeItemAdapterVertical.notifyDataSetChanged()
    }

    fun setItemsCountTextColor(color: Int) {
        listBinding.batchBarcodeCodesCount.setTextColor(color)
    }

    /**
     * Takes effect on the next barcodes emission, since the count text is only written inside
     * updateState.
     */
    fun setItemsCountTextPlaceholder(placeholder: String) {
        this.itemCountTextPlaceholder = placeholder
    }

    fun setItemsLoadingText(text: String) {
        // onBindViewHolder uses this for rows that have no formatted data yet, so only rows bound
        // after this call show it.
        barcodeItemAdapterVertical.itemLoadingText = text
    }

    //endregion Configuration setters

    fun updateState() {
        // The collection is tied to this scope and stops when the owner is destroyed.
        val lifecycleScope = findViewTreeLifecycleOwner()?.lifecycleScope ?: return

        viewModel.barcodes
            .onEach {
                // Copy the list in reverse order
                currentList = it.reversed().toList()
                // The count below comes from the same list: with a placeholder of "%d codes" and
                // three items it reads "3 codes".
                barcodeItemAdapterVertical.submitList(currentList)

                // With nothing scanned, the empty text is shown and both buttons are disabled, so
                // neither clear nor submit can run on an empty list.
                if (it.isEmpty()) {
                    with(listBinding) {
                        batchBarcodeVerticalEmptyView.visibility = VISIBLE
                        batchBarcodeSubmitButton.isEnabled = false
                        batchBarcodeClearButton.isEnabled = false
                    }
                } else {
                    with(listBinding) {
                        batchBarcodeVerticalEmptyView.visibility = GONE
                        batchBarcodeSubmitButton.isEnabled = true
                        batchBarcodeClearButton.isEnabled = true
                    }
                }

                // Update codes count
                listBinding.batchBarcodeCodesCount.text =
                    itemCountTextPlaceholder?.format(currentList.size)
                        ?: resources.getQuantityString(R.plurals.batch_barcode_items_count, currentList.size, currentList.size)
            }.launchIn(lifecycleScope)
    }

    /**
     * Identity includes formattedData but the contents check does not. When the mapper swaps in an
     * item that has formatted data, DiffUtil treats it as a removal plus an insertion, which also
     * fires the scroll-to-top observer.
     */
    private class BarcodeItemDiffCallback : DiffUtil.ItemCallback<BarcodeItem>() {
        override fun areItemsTheSame(oldItem: BarcodeItem, newItem: BarcodeItem): Boolean {
            return oldItem.text == newItem.text
                && oldItem.barcodeFormat == newItem.barcodeFormat
                && oldItem.formattedData == newItem.formattedData
        }

        override fun areContentsTheSame(oldItem: BarcodeItem, newItem: BarcodeItem): Boolean {
            return oldItem.text == newItem.text
                && oldItem.barcodeFormat == newItem.barcodeFormat
        }
    }

    /**
     * Formats through java.lang.String.format with the default locale.
     */
    @Suppress("NOTHING_TO_INLINE")
    private inline fun String.format(vararg args: Any) = String.format(this, *args)

    /**
     * Base type that the swipe callback casts to; swipeableView is the layer that moves on swipe.
     */
    open class SwipeableViewHolder(viewBinding: GalleroSdkBarcodeItemVerticalBinding) : RecyclerView.ViewHolder(viewBinding.root) {
        val swipeableView: View = viewBinding.batchBarcodeSwipeable
    }

    class BarcodeItemViewHolder(val binding: GalleroSdkBarcodeItemVerticalBinding) : SwipeableViewHolder(binding)

    class BarcodeItemVerticalAdapter(val context: Context) : ListAdapter<BarcodeItem, BarcodeItemViewHolder>(BarcodeItemDiffCallback()) {

        var backgroundColor: Int? = null
        var primaryColor: Int? = null
        var itemLoadingText = context.getString(R.string.batch_barcode_item_fetching)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BarcodeItemViewHolder {
            val binding = GalleroSdkBarcodeItemVerticalBinding.inflate(LayoutInflater.from(context), parent, false)
            // Colors are applied once when a row is created, and null leaves the layout defaults;
            // the image background gets the primary color at alpha 100.
            return BarcodeItemViewHolder(binding).apply {
                primaryColor?.let { color ->
                    binding.title.setTextColor(color)
                    binding.subtitle.setTextColor(color)
                    binding.progress.indeterminateTintList = ColorStateList.valueOf(color)
                    binding.image.backgroundTintList =
                        ColorStateList.valueOf(Color.argb(IMAGE_BARCODE_ALPHA, Color.red(color), Color.green(color), Color.blue(color)))
                }
                backgroundColor?.let { color ->
                    swipeableView.backgroundTintList = ColorStateList.valueOf(color)
                }
            }
        }

        override fun onBindViewHolder(holder: BarcodeItemViewHolder, position: Int) {
            val barcodeItem = getItem(position)

            holder.binding.image.setImageBitmap(barcodeItem.image)

            val formattedData = barcodeItem.formattedData
            // A null formattedData means mapping has not finished, so the row shows the raw text,
            // the loading subtitle and a spinner. INVISIBLE keeps the spinner's space reserved.
            if (formattedData != null) {
                with(holder.binding) {
                    progress.visibility = INVISIBLE
                    title.text = formattedData.title
                    subtitle.text = formattedData.subtitle
                }
            } else {
                with(holder.binding) {
                    progress.visibility = VISIBLE
                    title.text = barcodeItem.text
                    subtitle.text = itemLoadingText
                }
            }
        }
    }

    companion object {
        /**
         * Alpha on a 0–255 scale, about 39% opaque.
         */
        private const val DISABLED_BUTTON_ALPHA = 100
        private const val IMAGE_BARCODE_ALPHA = 100
    }
}
