/*
 * Holds typed references into the batch barcode list layout, whose root is a CoordinatorLayout
 * rather than the FrameLayout used by the other barcode bindings. inflate creates the layout and
 * delegates to bind, which resolves seven required children by id in declaration order and stops
 * at the first one missing. Nothing here sets text, adapters or listeners; the class only holds
 * the views it finds, all final and non-null once built.
 */
package io.gallero.sdk.ui.barcode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import io.gallero.sdk.ui.barcode.R;

/**
 * View binding of gallero_sdk_batch_barcode_list_view: the batch list's bottom sheet.
 */
public final class GalleroSdkBatchBarcodeListViewBinding {
  /**
   * Returned by getRoot. bind casts the view it receives to CoordinatorLayout, so a root of any
   * other type throws ClassCastException.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout batchBarcodeBottomSheet;

  @NonNull
  public final ImageView batchBarcodeBottomSheetPeekArrow;

  @NonNull
  public final TextView batchBarcodeCodesCount;

  @NonNull
  public final Button batchBarcodeClearButton;

  @NonNull
  public final Button batchBarcodeSubmitButton;

  @NonNull
  public final RecyclerView batchBarcodeVerticalRecyclerView;

  @NonNull
  public final TextView batchBarcodeVerticalEmptyView;

  private GalleroSdkBatchBarcodeListViewBinding(@NonNull CoordinatorLayout rootView, @NonNull LinearLayout batchBarcodeBottomSheet, @NonNull ImageView batchBarcodeBottomSheetPeekArrow, @NonNull TextView batchBarcodeCodesCount, @NonNull Button batchBarcodeClearButton, @NonNull Button batchBarcodeSubmitButton, @NonNull RecyclerView batchBarcodeVerticalRecyclerView, @NonNull TextView batchBarcodeVerticalEmptyView) {
    this.rootView = rootView;
    this.batchBarcodeBottomSheet = batchBarcodeBottomSheet;
    this.batchBarcodeBottomSheetPeekArrow = batchBarcodeBottomSheetPeekArrow;
    this.batchBarcodeCodesCount = batchBarcodeCodesCount;
    this.batchBarcodeClearButton = batchBarcodeClearButton;
    this.batchBarcodeSubmitButton = batchBarcodeSubmitButton;
    this.batchBarcodeVerticalRecyclerView = batchBarcodeVerticalRecyclerView;
    this.batchBarcodeVerticalEmptyView = batchBarcodeVerticalEmptyView;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkBatchBarcodeListViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and false, which leaves the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleroSdkBatchBarcodeListViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params. The root is added to it below, and only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.gallero_sdk_batch_barcode_list_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleroSdkBatchBarcodeListViewBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before every lookup so that, after a break out of this labelled block, it
    // names the view that was not found.
    missingId: {
      id = R.id.batch_barcode_bottom_sheet;
      LinearLayout batchBarcodeBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (batchBarcodeBottomSheet == null) {
        break missingId;
      }

      id = R.id.batch_barcode_bottom_sheet_peek_arrow;
      ImageView batchBarcodeBottomSheetPeekArrow = ViewBindings.findChildViewById(rootView, id);
      if (batchBarcodeBottomSheetPeekArrow == null) {
        break missingId;
      }

      id = R.id.batch_barcode_codes_count;
      TextView batchBarcodeCodesCount = ViewBindings.findChildViewById(rootView, id);
      if (batchBarcodeCodesCount == null) {
        break missingId;
      }

      id = R.id.batch_barcode_clear_button;
      Button batchBarcodeClearButton = ViewBindings.findChildViewById(rootView, id);
      if (batchBarcodeClearButton == null) {
        break missingId;
      }

      id = R.id.batch_barcode_submit_button;
      Button batchBarcodeSubmitButton = ViewBindings.findChildViewById(rootView, id);
      if (batchBarcodeSubmitButton == null) {
        break missingId;
      }

      id = R.id.batch_barcode_vertical_recycler_view;
      RecyclerView batchBarcodeVerticalRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (batchBarcodeVerticalRecyclerView == null) {
        break missingId;
      }

      id = R.id.batch_barcode_vertical_empty_view;
      TextView batchBarcodeVerticalEmptyView = ViewBindings.findChildViewById(rootView, id);
      if (batchBarcodeVerticalEmptyView == null) {
        break missingId;
      }

      // Reached only when all seven lookups returned views, so every field of the new instance is
      // non-null.
      return new GalleroSdkBatchBarcodeListViewBinding((CoordinatorLayout) rootView, batchBarcodeBottomSheet, batchBarcodeBottomSheetPeekArrow, batchBarcodeCodesCount, batchBarcodeClearButton, batchBarcodeSubmitButton, batchBarcodeVerticalRecyclerView, batchBarcodeVerticalEmptyView);
    }
    // Only a break reaches this point. The exception message carries the resource name of the id
    // recorded last.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
