/*
 * Wraps the document scanner screen layout, whose root is itself the camera view, so bind does no
 * child lookup: it casts the root and stores it twice.
 */
package io.gallero.sdk.ui.docdetector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.gallero.sdk.ui.docdetector.R;
import io.gallero.sdk.ui.view.camera.DocumentScannerCameraView;

/**
 * Binds gallero_sdk_activity_camera, the document scanner screen; its root is the camera view.
 */
public final class GalleroSdkActivityCameraBinding {
  @NonNull
  private final DocumentScannerCameraView rootView;

  @NonNull
  public final DocumentScannerCameraView cameraView;

  private GalleroSdkActivityCameraBinding(@NonNull DocumentScannerCameraView rootView,
      @NonNull DocumentScannerCameraView cameraView) {
    this.rootView = rootView;
    this.cameraView = cameraView;
  }

  @NonNull
  public DocumentScannerCameraView getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkActivityCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleroSdkActivityCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The flag, not the inflater, decides whether the root is added to parent; parent still
    // supplies layout params.
    View root = inflater.inflate(R.layout.gallero_sdk_activity_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleroSdkActivityCameraBinding bind(@NonNull View rootView) {
    // A root of another type fails here with a ClassCastException rather than the missing-view
    // exception the other bindings throw.
    DocumentScannerCameraView cameraView = (DocumentScannerCameraView) rootView;
    // rootView and cameraView are the same object, so getRoot and cameraView reach one view.
    return new GalleroSdkActivityCameraBinding(cameraView, cameraView);
  }
}
