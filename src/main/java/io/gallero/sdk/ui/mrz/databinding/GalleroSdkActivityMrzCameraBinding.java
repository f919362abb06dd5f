/*
 * Binds the MRZ screen layout, whose FrameLayout root holds one MRZCameraView. inflate creates the
 * layout and passes its root to bind, which throws with the resource name of the missing id if the
 * camera view is absent.
 */
package io.gallero.sdk.ui.mrz.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import io.gallero.sdk.ui.mrz.R;
import io.gallero.sdk.ui.view.mrz.MRZCameraView;

/**
 * View binding of gallero_sdk_activity_mrz_camera: the MRZ scanner screen's camera view.
 */
public final class GalleroSdkActivityMrzCameraBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final MRZCameraView mrzCameraView;

  private GalleroSdkActivityMrzCameraBinding(@NonNull FrameLayout rootView,
      @NonNull MRZCameraView mrzCameraView) {
    this.rootView = rootView;
    this.mrzCameraView = mrzCameraView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkActivityMrzCameraBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root is neither attached nor given parent layout params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleroSdkActivityMrzCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing attach false leaves attaching to addView below; parent must be non-null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.gallero_sdk_activity_mrz_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleroSdkActivityMrzCameraBinding bind(@NonNull View rootView) {
    int id = R.id.mrzCameraView;
    MRZCameraView mrzCameraView = ViewBindings.findChildViewById(rootView, id);
    if (mrzCameraView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The cast throws ClassCastException if the root is not a FrameLayout.
    return new GalleroSdkActivityMrzCameraBinding((FrameLayout) rootView, mrzCameraView);
  }
}
