/*
 * Gives typed access to the cancel button layout, which holds a text button and a tintable icon
 * button under a FrameLayout root. inflate creates the layout and bind resolves both buttons by
 * id, the text one first. bind throws NullPointerException naming the first id it cannot find.
 */
package io.gallero.sdk.ui.base.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.gallero.sdk.ui.base.R;
import io.gallero.sdk.ui.utils.TintableImageButton;

/**
 * Binds gallero_cancel_button: the text button and the icon button of the CancelView.
 */
public final class GalleroCancelButtonBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button cancelBtn;

  @NonNull
  public final TintableImageButton cancelIconBtn;

  private GalleroCancelButtonBinding(@NonNull FrameLayout rootView, @NonNull Button cancelBtn,
      @NonNull TintableImageButton cancelIconBtn) {
    this.rootView = rootView;
    this.cancelBtn = cancelBtn;
    this.cancelIconBtn = cancelIconBtn;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroCancelButtonBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleroCancelButtonBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. The root is added to it below, and only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.gallero_cancel_button, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleroCancelButtonBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup stores its id first, so a break leaves id naming the missing button for the
    // message below.
    missingId: {
      id = R.id.cancel_btn;
      Button cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      id = R.id.cancel_icon_btn;
      // The result of the lookup is assigned as a TintableImageButton, so a view of another class
      // carrying this id fails with ClassCastException here.
      TintableImageButton cancelIconBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelIconBtn == null) {
        break missingId;
      }

      // The root must be a FrameLayout or this cast throws.
      return new GalleroCancelButtonBinding((FrameLayout) rootView, cancelBtn, cancelIconBtn);
    }
    // Only a break reaches here. The recorded id becomes its resource name in the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
