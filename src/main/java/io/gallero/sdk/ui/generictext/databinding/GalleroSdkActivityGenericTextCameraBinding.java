/*
 * Binds the generic text camera screen, whose layout root is itself the text data camera view, so
 * no child lookups are made.
 */
package io.gallero.sdk.ui.generictext.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import io.gallero.sdk.ui.generictext.R;
import io.gallero.sdk.ui.view.generictext.TextDataCameraView;

/**
 * The text data scanner screen's layout, whose root is the camera view itself.
 */
public final class GalleroSdkActivityGenericTextCameraBinding {
  /**
   * Holds the same object as genericTextCameraView, so getRoot and that field are interchangeable.
   */
  @NonNull
  private final TextDataCameraView rootView;

  @NonNull
  public final TextDataCameraView genericTextCameraView;

  private GalleroSdkActivityGenericTextCameraBinding(@NonNull TextDataCameraView rootView,
      @NonNull TextDataCameraView genericTextCameraView) {
    this.rootView = rootView;
    this.genericTextCameraView = genericTextCameraView;
  }

  @NonNull
  public TextDataCameraView getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkActivityGenericTextCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleroSdkActivityGenericTextCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind receives the root itself; attachToParent true needs a
    // non-null parent.
    View root = inflater.inflate(R.layout.gallero_sdk_activity_generic_text_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleroSdkActivityGenericTextCameraBinding bind(@NonNull View rootView) {
    // The cast below would let null through, so without this check a null root would yield a
    // binding whose fields are both null.
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }
    // No id lookup is made: the root must itself be a TextDataCameraView, otherwise the cast
    // throws ClassCastException.
    TextDataCameraView genericTextCameraView = (TextDataCameraView) rootView;
    return new GalleroSdkActivityGenericTextCameraBinding(genericTextCameraView, genericTextCameraView);
  }
}
