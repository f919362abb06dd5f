/*
 * Binds the barcode scan-and-count layout, a FrameLayout root holding a polygon overlay view and a
 * camera container view, to typed fields. inflate creates the layout and hands it to bind. bind
 * looks up each required child by ID and throws a NullPointerException naming the first one it
 * can't find.
 */
package io.gallero.sdk.barcode.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.gallero.sdk.barcode.R;
import io.gallero.sdk.barcode.ui.BarcodePolygonsStaticView;
import io.gallero.sdk.ui.camera.GalleroCameraContainerView;

/**
 * Holds typed references to every view in the barcode scan-and-count layout; each field is
 * required and bind fails if one is absent.
 */
public final class GalleroSdkBarcodeScanCountViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final BarcodePolygonsStaticView barcodesPolygonView;

  @NonNull
  public final GalleroCameraContainerView galleroCameraView;

  private GalleroSdkBarcodeScanCountViewBinding(@NonNull FrameLayout rootView,
      @NonNull BarcodePolygonsStaticView barcodesPolygonView,
      @NonNull GalleroCameraContainerView galleroCameraView) {
    this.rootView = rootView;
    this.barcodesPolygonView = barcodesPolygonView;
    this.galleroCameraView = galleroCameraView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkBarcodeScanCountViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleroSdkBarcodeScanCountViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching and adds the root to the parent separately, so the binding always
    // receives the layout's own root view rather than the parent.
    View root = inflater.inflate(R.layout.gallero_sdk_barcode_scan_count_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleroSdkBarcodeScanCountViewBinding bind(@NonNull View rootView) {
    int id;
    // The labelled block lets each failed lookup break out with id still holding the missing
    // view's ID.
    missingId: {
      id = R.id.barcodes_polygon_view;
      BarcodePolygonsStaticView barcodesPolygonView = ViewBindings.findChildViewById(rootView, id);
      if (barcodesPolygonView == null) {
        break missingId;
      }

      id = R.id.gallero_camera_view;
      GalleroCameraContainerView galleroCameraView = ViewBindings.findChildViewById(rootView, id);
      if (galleroCameraView == null) {
        break missingId;
      }

      // The cast assumes the layout's root is a FrameLayout.
      return new GalleroSdkBarcodeScanCountViewBinding((FrameLayout) rootView, barcodesPolygonView,
          galleroCameraView);
    }
    // Turns the numeric ID into its resource name for the error message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
