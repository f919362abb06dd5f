/*
 * Wraps the finder document scanner screen layout, whose root is the finder camera view itself;
 * bind casts that root instead of searching children and stores it as both root and cameraView.
 */
package io.gallero.sdk.ui.docdetector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import io.gallero.sdk.ui.view.camera.FinderDocumentScannerCameraView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.gallero.sdk.ui.docdetector.R;

/**
 * Binds gallero_sdk_activity_finder_camera, the finder document scanner screen; its root is the camera view.
 */
public final class GalleroSdkActivityFinderCameraBinding {
  @NonNull
  private final FinderDocumentScannerCameraView rootView;

  @NonNull
  public final FinderDocumentScannerCameraView cameraView;

  private GalleroSdkActivityFinderCameraBinding(@NonNull FinderDocumentScannerCameraView rootView, @NonNull FinderDocumentScannerCameraView cameraView) {
    this.rootView = rootView;
    this.cameraView = cameraView;
  }

  @NonNull
  public FinderDocumentScannerCameraView getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkActivityFinderCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleroSdkActivityFinderCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching; the flag below adds the root to parent when set.
    View root = inflater.inflate(R.layout.gallero_sdk_activity_finder_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleroSdkActivityFinderCameraBinding bind(@NonNull View rootView) {
    // No id lookup happens, so this binding never throws the missing-view exception; a root of
    // another type throws ClassCastException.
    FinderDocumentScannerCameraView cameraView = (FinderDocumentScannerCameraView) rootView;
    // Both fields point at the one view, so either reaches the same camera view.
    return new GalleroSdkActivityFinderCameraBinding(cameraView, cameraView);
  }
}
