/*
 * Binds the health insurance card camera screen: inflate produces the layout's FrameLayout root,
 * and bind requires its single child camera view and keeps it alongside the root.
 */
package io.gallero.sdk.ui.ehic.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import io.gallero.sdk.ui.ehic.R;
import io.gallero.sdk.ui.view.hic.HealthInsuranceCardCameraView;

/**
 * View binding of gallero_sdk_activity_hic_camera: the health insurance card scanner screen, which
 * holds the card camera view.
 */
public final class GalleroSdkActivityHicCameraBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final HealthInsuranceCardCameraView hicCameraView;

  private GalleroSdkActivityHicCameraBinding(@NonNull FrameLayout rootView,
      @NonNull HealthInsuranceCardCameraView hicCameraView) {
    this.rootView = rootView;
    this.hicCameraView = hicCameraView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkActivityHicCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleroSdkActivityHicCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching happens afterwards, so bind always
    // receives the inflated root. attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.gallero_sdk_activity_hic_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleroSdkActivityHicCameraBinding bind(@NonNull View rootView) {
    // There is only one required child, so a plain null check replaces the labelled block used for
    // layouts with several; a missing view throws NullPointerException naming the id.
    int id = R.id.hicCameraView;
    HealthInsuranceCardCameraView hicCameraView = ViewBindings.findChildViewById(rootView, id);
    if (hicCameraView == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    // Throws ClassCastException if the layout's root is not a FrameLayout.
    return new GalleroSdkActivityHicCameraBinding((FrameLayout) rootView, hicCameraView);
  }
}
