/*
 * Binds the layout holding the finder description text: bind requires that TextView among the
 * root's descendants and keeps the root as a plain View.
 */
package io.gallero.sdk.ui.ehic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import io.gallero.sdk.ui.ehic.R;

/**
 * View binding of gallero_sdk_hic_description_view: the status hint under the card finder. It is
 * included in the card camera view, which binds it through its own root.
 */
public final class GalleroSdkHicDescriptionViewBinding {
  /**
   * Typed as View, so the root may be any view class and bind needs no cast.
   */
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView finderDescription;

  private GalleroSdkHicDescriptionViewBinding(@NonNull View rootView,
      @NonNull TextView finderDescription) {
    this.rootView = rootView;
    this.finderDescription = finderDescription;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkHicDescriptionViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind gets the root itself; attachToParent true requires a
    // non-null parent.
    View root = inflater.inflate(R.layout.gallero_sdk_hic_description_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleroSdkHicDescriptionViewBinding bind(@NonNull View rootView) {
    // A single lookup, so a direct check replaces the labelled block; if finder_description is
    // missing, the NullPointerException names it by its full resource name.
    int id = R.id.finder_description;
    TextView finderDescription = ViewBindings.findChildViewById(rootView, id);
    if (finderDescription == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new GalleroSdkHicDescriptionViewBinding(rootView, finderDescription);
  }
}
