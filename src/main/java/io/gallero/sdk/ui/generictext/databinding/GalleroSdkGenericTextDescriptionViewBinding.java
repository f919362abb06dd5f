/*
 * Binds the single text view of a merge layout, whose children end up directly inside the caller's
 * parent. inflate adds the layout to parent and then binds parent itself, so getRoot returns the
 * caller's own ViewGroup rather than a view of this layout.
 */
package io.gallero.sdk.ui.generictext.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;
import io.gallero.sdk.ui.generictext.R;

/**
 * The guidance below the text data finder; a merge layout, so the caller's parent is the root.
 */
public final class GalleroSdkGenericTextDescriptionViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final TextView finderDescription;

  private GalleroSdkGenericTextDescriptionViewBinding(@NonNull View rootView,
      @NonNull TextView finderDescription) {
    this.rootView = rootView;
    this.finderDescription = finderDescription;
  }

  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkGenericTextDescriptionViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // Checked by hand before inflating because a merge layout can only be inflated into a parent;
    // null fails fast with the message parent.
    if (parent == null) {
      throw new NullPointerException("parent");
    }
    inflater.inflate(R.layout.gallero_sdk_generic_text_description_view, parent);
    return bind(parent);
  }

  @NonNull
  public static GalleroSdkGenericTextDescriptionViewBinding bind(@NonNull View rootView) {
    // findChildViewById searches the views below rootView, so after inflate it finds the text view
    // among parent's children.
    int id = R.id.finder_description;
    TextView finderDescription = ViewBindings.findChildViewById(rootView, id);
    if (finderDescription == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new GalleroSdkGenericTextDescriptionViewBinding(rootView, finderDescription);
  }
}
