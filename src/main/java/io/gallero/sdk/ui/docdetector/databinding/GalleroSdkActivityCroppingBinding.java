/*
 * Wraps the cropping screen layout: inflate builds gallero_sdk_activity_cropping and bind finds
 * background_view and polygon_view by id under the root FrameLayout. Both lookups must succeed, or
 * bind throws naming the first missing id.
 */
package io.gallero.sdk.ui.docdetector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.widget.FrameLayout;
import io.gallero.sdk.ui.view.edit.EditPolygonView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import io.gallero.sdk.ui.docdetector.R;

/**
 * Binds gallero_sdk_activity_cropping, the cropping screen: a background view under the polygon view.
 */
public final class GalleroSdkActivityCroppingBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View backgroundView;

  @NonNull
  public final EditPolygonView polygonView;

  private GalleroSdkActivityCroppingBinding(@NonNull FrameLayout rootView, @NonNull View backgroundView, @NonNull EditPolygonView polygonView) {
    this.rootView = rootView;
    this.backgroundView = backgroundView;
    this.polygonView = polygonView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkActivityCroppingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleroSdkActivityCroppingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the flag below, so parent only lends layout params here.
    View root = inflater.inflate(R.layout.gallero_sdk_activity_cropping, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleroSdkActivityCroppingBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets either lookup jump to the shared exception; if background_view
    // exists but polygon_view does not, id holds R.id.polygon_view at the break.
    missingId: {
      id = R.id.background_view;
      View backgroundView = ViewBindings.findChildViewById(rootView, id);
      if (backgroundView == null) {
        break missingId;
      }

      id = R.id.polygon_view;
      EditPolygonView polygonView = ViewBindings.findChildViewById(rootView, id);
      if (polygonView == null) {
        break missingId;
      }

      // Both children were found; the root is cast, so a layout root other than FrameLayout throws
      // ClassCastException.
      return new GalleroSdkActivityCroppingBinding((FrameLayout) rootView, backgroundView, polygonView);
    }
    // Runs only after a break, with id set to the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
