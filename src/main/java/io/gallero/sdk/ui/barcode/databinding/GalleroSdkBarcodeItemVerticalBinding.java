/*
 * Holds typed references for one vertical barcode list item: a swipeable row with an image, two
 * text views and a progress bar. inflate creates the row and passes its root to bind, which
 * resolves five children by id in order and stops at the first missing one with
 * NullPointerException. The constructor is private, so bind is the only way to obtain an instance,
 * and every field it sets is non-null.
 */
package io.gallero.sdk.ui.barcode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import io.gallero.sdk.ui.barcode.R;

/**
 * View binding of gallero_sdk_barcode_item_vertical: one row of the batch list.
 */
public final class GalleroSdkBarcodeItemVerticalBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout batchBarcodeSwipeable;

  @NonNull
  public final ImageView image;

  @NonNull
  public final TextView title;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final ProgressBar progress;

  private GalleroSdkBarcodeItemVerticalBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout batchBarcodeSwipeable, @NonNull ImageView image, @NonNull TextView title, @NonNull TextView subtitle, @NonNull ProgressBar progress) {
    this.rootView = rootView;
    this.batchBarcodeSwipeable = batchBarcodeSwipeable;
    this.image = image;
    this.title = title;
    this.subtitle = subtitle;
    this.progress = progress;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkBarcodeItemVerticalBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating with no parent and no attachment, which leaves the root detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleroSdkBarcodeItemVerticalBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, if given, only shapes the layout params. Adding to it happens below and only
    // when attachToParent is true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.gallero_sdk_barcode_item_vertical, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleroSdkBarcodeItemVerticalBinding bind(@NonNull View rootView) {
    int id;
    // Each step records its id before the lookup, so when a lookup returns null the break leaves
    // id on that view. For example, a missing title puts the title id in the message.
    missingId: {
      id = R.id.batch_barcode_swipeable;
      LinearLayout batchBarcodeSwipeable = ViewBindings.findChildViewById(rootView, id);
      if (batchBarcodeSwipeable == null) {
        break missingId;
      }

      id = R.id.image;
      ImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed. The root must be a FrameLayout or this cast
      // throws.
      return new GalleroSdkBarcodeItemVerticalBinding((FrameLayout) rootView, batchBarcodeSwipeable, image, title, subtitle, progress);
    }
    // Only a break lands here. The recorded id is turned into its resource name for the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
