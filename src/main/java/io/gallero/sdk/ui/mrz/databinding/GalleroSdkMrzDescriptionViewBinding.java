/*
 * Binds the finder hint text view to a root the caller gives. bind looks finder_description up
 * below that root and throws naming the id if it is absent. The root itself is kept as given, with
 * no cast, so any View type is accepted.
 */
package io.gallero.sdk.ui.mrz.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import io.gallero.sdk.ui.mrz.R;

/**
 * View binding of the hint below the MRZ finder (finder_description in
 * gallero_sdk_mrz_camera_view), bound to the camera view's root.
 */
public final class GalleroSdkMrzDescriptionViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView finderDescription;

  /**
   * Only bind calls this, after the lookup succeeded.
   */
  private GalleroSdkMrzDescriptionViewBinding(@NonNull View rootView,
      @NonNull TextView finderDescription) {
    this.rootView = rootView;
    this.finderDescription = finderDescription;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkMrzDescriptionViewBinding bind(@NonNull View rootView) {
    int id = R.id.finder_description;
    TextView finderDescription = ViewBindings.findChildViewById(rootView, id);
    if (finderDescription == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new GalleroSdkMrzDescriptionViewBinding(rootView, finderDescription);
  }
}
