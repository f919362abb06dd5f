/*
 * Binds the VIN scanner description layout, which is inflated directly into a caller-supplied
 * parent. inflate requires a parent, adds the layout's content to it, and binds the parent itself
 * as the root. bind then requires a TextView with the finder description ID and throws if it is
 * absent.
 */
package io.gallero.sdk.ui.vin.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import io.gallero.sdk.ui.vin.R;

public final class GalleroSdkVinScannerDescriptionViewBinding {
  /**
   * This is the caller's parent when the binding comes from inflate, not a view created by this
   * layout.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView finderDescription;

  private GalleroSdkVinScannerDescriptionViewBinding(@NonNull View rootView,
      @NonNull TextView finderDescription) {
    this.rootView = rootView;
    this.finderDescription = finderDescription;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkVinScannerDescriptionViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The check is needed because inflating into the parent cannot work without one, and the error
    // then names the argument.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    // The layout is merged into the parent, which then serves as the root.
    inflater.inflate(R.layout.gallero_sdk_vin_scanner_description_view, parent);
    // Binding the parent, rather than an inflated root, is what lets the finder description lookup
    // find the newly added child.
    return bind(parent);
  }

  @NonNull
  public static GalleroSdkVinScannerDescriptionViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.finder_description;
      // A view with this ID but a different class causes a ClassCastException instead of the
      // missing-view error below.
      TextView finderDescription = ViewBindings.findChildViewById(rootView, id);
      if (finderDescription == null) {
        break missingId;
      }

      return new GalleroSdkVinScannerDescriptionViewBinding(rootView, finderDescription);
    }
    // Reached only when the lookup returns null, and reports the resource name of the finder
    // description ID.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
