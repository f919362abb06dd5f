/*
 * Gives typed access to the single text view of the barcode description layout, created through
 * inflate or bind. With only one required child, bind checks it directly instead of using a
 * labelled block, and throws NullPointerException naming the id if it is missing.
 */
package io.gallero.sdk.ui.barcode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import io.gallero.sdk.ui.barcode.R;

/**
 * View binding of gallero_sdk_barcode_description_view: the hint below the barcode finder.
 */
public final class GalleroSdkBarcodeDescriptionViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TextView finderDescription;

  private GalleroSdkBarcodeDescriptionViewBinding(@NonNull FrameLayout rootView,
      @NonNull TextView finderDescription) {
    this.rootView = rootView;
    this.finderDescription = finderDescription;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkBarcodeDescriptionViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleroSdkBarcodeDescriptionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. The root is added to it below, and only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.gallero_sdk_barcode_description_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleroSdkBarcodeDescriptionViewBinding bind(@NonNull View rootView) {
    // findChildViewById searches the views below rootView and not rootView itself, so the text
    // view must be a descendant of the root.
    int id = R.id.finder_description;
    TextView finderDescription = ViewBindings.findChildViewById(rootView, id);
    if (finderDescription == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast needs the layout root to be a FrameLayout; a root of any other type fails here with
    // ClassCastException.
    return new GalleroSdkBarcodeDescriptionViewBinding((FrameLayout) rootView, finderDescription);
  }
}
