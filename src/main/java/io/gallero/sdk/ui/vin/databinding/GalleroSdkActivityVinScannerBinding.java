/*
 * Binds the VIN scanner activity layout, whose root view is itself a VinScannerCameraView. The
 * inflate overloads inflate the layout and hand the result to bind, which casts the root and
 * returns a holder exposing that one view under two names.
 */
package io.gallero.sdk.ui.vin.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.gallero.sdk.ui.view.vin.VinScannerCameraView;
import io.gallero.sdk.ui.vin.R;

public final class GalleroSdkActivityVinScannerBinding {
  @NonNull
  private final VinScannerCameraView rootView;

  /**
   * Refers to the same object as rootView, because the layout's root is the camera view itself.
   */
  @NonNull
  public final VinScannerCameraView vinScannerCameraView;

  private GalleroSdkActivityVinScannerBinding(@NonNull VinScannerCameraView rootView,
      @NonNull VinScannerCameraView vinScannerCameraView) {
    this.rootView = rootView;
    this.vinScannerCameraView = vinScannerCameraView;
  }

  @NonNull
  public VinScannerCameraView getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkActivityVinScannerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root receives no layout params from a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleroSdkActivityVinScannerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching, so a non-null parent only supplies layout params; when
    // attachToParent is true the view is added on the next line, and a null parent then throws a
    // NullPointerException.
    View root = inflater.inflate(R.layout.gallero_sdk_activity_vin_scanner, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleroSdkActivityVinScannerBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // If the given root is not a VinScannerCameraView, this cast throws a ClassCastException.
    VinScannerCameraView vinScannerCameraView = (VinScannerCameraView) rootView;

    return new GalleroSdkActivityVinScannerBinding((VinScannerCameraView) rootView,
        vinScannerCameraView);
  }
}
