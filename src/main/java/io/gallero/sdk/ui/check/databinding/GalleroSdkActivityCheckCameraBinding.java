/*
 * Wraps the check camera screen layout: inflate builds gallero_sdk_activity_check_camera and
 * passes its root to bind, which looks up the CheckCameraView child by id and stores it beside the
 * root FrameLayout. A binding exists only once that child is found, so checkCameraView is never
 * null.
 */
package io.gallero.sdk.ui.check.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import io.gallero.sdk.ui.check.R;
import io.gallero.sdk.ui.view.check.CheckCameraView;

/**
 * View binding of gallero_sdk_activity_check_camera: the check camera view.
 */
public final class GalleroSdkActivityCheckCameraBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final CheckCameraView checkCameraView;

  private GalleroSdkActivityCheckCameraBinding(@NonNull FrameLayout rootView,
      @NonNull CheckCameraView checkCameraView) {
    this.rootView = rootView;
    this.checkCameraView = checkCameraView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkActivityCheckCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleroSdkActivityCheckCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater size the root from the parent's layout
    // params, while the flag below decides attaching.
    View root = inflater.inflate(R.layout.gallero_sdk_activity_check_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleroSdkActivityCheckCameraBinding bind(@NonNull View rootView) {
    int id = R.id.checkCameraView;
    CheckCameraView checkCameraView = ViewBindings.findChildViewById(rootView, id);
    if (checkCameraView == null) {
      // getResourceName turns the int id into its readable resource name so the message names the
      // missing view.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // The root is cast, so a layout root that is not a FrameLayout throws ClassCastException.
    return new GalleroSdkActivityCheckCameraBinding((FrameLayout) rootView, checkCameraView);
  }
}
