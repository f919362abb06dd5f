/*
 * Binds the generic document field list layout, whose root is a CoordinatorLayout. The layout
 * holds a bottom sheet with a peek arrow, confidence and field-count texts, Clear and Submit
 * buttons, and a RecyclerView. inflate produces the root, and bind looks up all seven children in
 * order. It returns a binding only when each one is present and throws on the first that is not.
 */
package io.gallero.sdk.ui.genericdocument.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import io.gallero.sdk.ui.genericdocument.R;

/**
 * View binding of gallero_sdk_generic_document_list_view: the bottom sheet with the confidence, the fields
 * count, Clear, Submit and the field list.
 */
public final class GalleroSdkGenericDocumentListViewBinding {
  /**
   * Typed as CoordinatorLayout; bind casts the root to it.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Found by id among the root's descendants, so it is a child container, not the root.
   */
  @NonNull
  public final LinearLayout genericDocumentBottomSheet;

  @NonNull
  public final ImageView genericDocumentBottomSheetPeekArrow;

  @NonNull
  public final Button genericDocumentClearButton;

  @NonNull
  public final TextView genericDocumentConfidenceView;

  @NonNull
  public final TextView genericDocumentFieldsCount;

  @NonNull
  public final Button genericDocumentSubmitButton;

  /**
   * bind only looks this up; nothing here sets its adapter or layout manager.
   */
  @NonNull
  public final RecyclerView genericDocumentVerticalRecyclerView;

  private GalleroSdkGenericDocumentListViewBinding(@NonNull CoordinatorLayout rootView, @NonNull LinearLayout genericDocumentBottomSheet, @NonNull ImageView genericDocumentBottomSheetPeekArrow, @NonNull Button genericDocumentClearButton, @NonNull TextView genericDocumentConfidenceView, @NonNull TextView genericDocumentFieldsCount, @NonNull Button genericDocumentSubmitButton, @NonNull RecyclerView genericDocumentVerticalRecyclerView) {
    this.rootView = rootView;
    this.genericDocumentBottomSheet = genericDocumentBottomSheet;
    this.genericDocumentBottomSheetPeekArrow = genericDocumentBottomSheetPeekArrow;
    this.genericDocumentClearButton = genericDocumentClearButton;
    this.genericDocumentConfidenceView = genericDocumentConfidenceView;
    this.genericDocumentFieldsCount = genericDocumentFieldsCount;
    this.genericDocumentSubmitButton = genericDocumentSubmitButton;
    this.genericDocumentVerticalRecyclerView = genericDocumentVerticalRecyclerView;
  }

  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkGenericDocumentListViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent, the root gets no parent layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleroSdkGenericDocumentListViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that bind gets the inflated root rather than the parent;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.gallero_sdk_generic_document_list_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleroSdkGenericDocumentListViewBinding bind(@NonNull View rootView) {
    // id always holds the resource being looked up. If the Clear button is missing while the
    // bottom sheet and arrow exist, the third step breaks with id equal to
    // R.id.generic_document_clear_button, and the exception names it.
    int id;
    missingId: {
      id = R.id.generic_document_bottom_sheet;
      LinearLayout genericDocumentBottomSheet = ViewBindings.findChildViewById(rootView, id);
      if (genericDocumentBottomSheet == null) {
        break missingId;
      }

      id = R.id.generic_document_bottom_sheet_peek_arrow;
      ImageView genericDocumentBottomSheetPeekArrow = ViewBindings.findChildViewById(rootView, id);
      if (genericDocumentBottomSheetPeekArrow == null) {
        break missingId;
      }

      id = R.id.generic_document_clear_button;
      Button genericDocumentClearButton = ViewBindings.findChildViewById(rootView, id);
      if (genericDocumentClearButton == null) {
        break missingId;
      }

      id = R.id.generic_document_confidence_view;
      // Both texts are read as TextView. A subclass under the id still matches, while any other
      // view class throws ClassCastException on assignment.
      TextView genericDocumentConfidenceView = ViewBindings.findChildViewById(rootView, id);
      if (genericDocumentConfidenceView == null) {
        break missingId;
      }

      id = R.id.generic_document_fields_count;
      TextView genericDocumentFieldsCount = ViewBindings.findChildViewById(rootView, id);
      if (genericDocumentFieldsCount == null) {
        break missingId;
      }

      id = R.id.generic_document_submit_button;
      Button genericDocumentSubmitButton = ViewBindings.findChildViewById(rootView, id);
      if (genericDocumentSubmitButton == null) {
        break missingId;
      }

      id = R.id.generic_document_vertical_recycler_view;
      RecyclerView genericDocumentVerticalRecyclerView = ViewBindings.findChildViewById(rootView, id);
      if (genericDocumentVerticalRecyclerView == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a CoordinatorLayout.
      return new GalleroSdkGenericDocumentListViewBinding((CoordinatorLayout) rootView, genericDocumentBottomSheet, genericDocumentBottomSheetPeekArrow, genericDocumentClearButton, genericDocumentConfidenceView, genericDocumentFieldsCount, genericDocumentSubmitButton, genericDocumentVerticalRecyclerView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
