/*
 * Binds the one text view of a merge layout to whatever view the caller passes in, which must hold
 * finder_description below it. There is only bind here, no inflate, so the caller supplies a view
 * that already contains the text view, and getRoot returns that same view.
 */
package io.gallero.sdk.ui.licenseplate.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import io.gallero.sdk.ui.licenseplate.R;

/**
 * View binding of gallero_sdk_license_plate_description_view (a merge layout): the hint that the
 * licence plate camera view holds.
 */
public final class GalleroSdkLicensePlateDescriptionViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView finderDescription;

  /**
   * Private; bind creates it only after finding the text view, so finderDescription is never null.
   */
  private GalleroSdkLicensePlateDescriptionViewBinding(@NonNull View rootView,
      @NonNull TextView finderDescription) {
    this.rootView = rootView;
    this.finderDescription = finderDescription;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkLicensePlateDescriptionViewBinding bind(@NonNull View rootView) {
    int id = R.id.finder_description;
    TextView finderDescription = ViewBindings.findChildViewById(rootView, id);
    if (finderDescription == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new GalleroSdkLicensePlateDescriptionViewBinding(rootView, finderDescription);
  }
}
