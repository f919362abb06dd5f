/*
 * Binds the VIN camera screen layout, whose root is a ConstraintLayout. The holder exposes the
 * toolbar, cancel control, finder overlay and bottom placeholder, flash button and icon, camera
 * container, and a nested permission-placeholder binding. Both inflate overloads inflate the
 * layout and hand the root to bind. bind looks up each required child by ID and either returns a
 * fully populated holder or throws, naming the first view it could not find.
 */
package io.gallero.sdk.ui.vin.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import io.gallero.sdk.ui.base.databinding.GalleroSdkCameraViewPermissionPlaceholderBinding;
import io.gallero.sdk.ui.camera.FinderOverlayView;
import io.gallero.sdk.ui.camera.GalleroCameraContainerView;
import io.gallero.sdk.ui.utils.CheckableFrameLayout;
import io.gallero.sdk.ui.utils.CheckableImageButton;
import io.gallero.sdk.ui.view.widget.CancelView;
import io.gallero.sdk.ui.vin.R;

public final class GalleroSdkVinScannerCameraViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * A nested binding for the included permission placeholder layout, not a raw view.
   */
  @NonNull
  public final GalleroSdkCameraViewPermissionPlaceholderBinding cameraPermissionView;

  /**
   * Refers to the same object as rootView, since no child lookup is done for it.
   */
  @NonNull
  public final ConstraintLayout cameraRootLayout;

  @NonNull
  public final Toolbar cameraTopToolbar;

  @NonNull
  public final CancelView cancelView;

  @NonNull
  public final ConstraintLayout finderBottomPlaceholder;

  @NonNull
  public final FinderOverlayView finderOverlay;

  @NonNull
  public final CheckableFrameLayout flashBtn;

  @NonNull
  public final CheckableImageButton flashIcon;

  @NonNull
  public final ConstraintLayout relativeLayout;

  @NonNull
  public final GalleroCameraContainerView galleroCameraView;

  private GalleroSdkVinScannerCameraViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull GalleroSdkCameraViewPermissionPlaceholderBinding cameraPermissionView,
      @NonNull ConstraintLayout cameraRootLayout, @NonNull Toolbar cameraTopToolbar,
      @NonNull CancelView cancelView, @NonNull ConstraintLayout finderBottomPlaceholder,
      @NonNull FinderOverlayView finderOverlay, @NonNull CheckableFrameLayout flashBtn,
      @NonNull CheckableImageButton flashIcon, @NonNull ConstraintLayout relativeLayout,
      @NonNull GalleroCameraContainerView galleroCameraView) {
    this.rootView = rootView;
    this.cameraPermissionView = cameraPermissionView;
    this.cameraRootLayout = cameraRootLayout;
    this.cameraTopToolbar = cameraTopToolbar;
    this.cancelView = cancelView;
    this.finderBottomPlaceholder = finderBottomPlaceholder;
    this.finderOverlay = finderOverlay;
    this.flashBtn = flashBtn;
    this.flashIcon = flashIcon;
    this.relativeLayout = relativeLayout;
    this.galleroCameraView = galleroCameraView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkVinScannerCameraViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleroSdkVinScannerCameraViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passes false for attachToRoot so the parent only supplies layout params; the view is added
    // explicitly below, and a null parent with attachToParent true throws a NullPointerException
    // at addView.
    View root = inflater.inflate(R.layout.gallero_sdk_vin_scanner_camera_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleroSdkVinScannerCameraViewBinding bind(@NonNull View rootView) {
    // Holds the ID of the most recent lookup, so after a break it identifies the first view that
    // was missing.
    int id;
    // The labeled block lets any failed lookup break out to a single error path after the block;
    // reaching the return inside the block means every required view was found.
    missingId: {
      id = R.id.camera_permission_view;
      View cameraPermissionView = ViewBindings.findChildViewById(rootView, id);
      if (cameraPermissionView == null) {
        break missingId;
      }
      // The included layout is bound by its own binding class, so that class applies its own
      // checks to the placeholder's children.
      GalleroSdkCameraViewPermissionPlaceholderBinding binding_cameraPermissionView = GalleroSdkCameraViewPermissionPlaceholderBinding.bind(cameraPermissionView);

      // Uses the root itself with a cast instead of a lookup, so id is not updated for this step;
      // a root that is not a ConstraintLayout throws a ClassCastException.
      ConstraintLayout cameraRootLayout = (ConstraintLayout) rootView;

      id = R.id.cameraTopToolbar;
      // findChildViewById searches below rootView, and the result is cast to the declared type, so
      // a view with the right ID but the wrong class fails with a ClassCastException rather than
      // taking the missing-view path.
      Toolbar cameraTopToolbar = ViewBindings.findChildViewById(rootView, id);
      if (cameraTopToolbar == null) {
        break missingId;
      }

      id = R.id.cancelView;
      CancelView cancelView = ViewBindings.findChildViewById(rootView, id);
      if (cancelView == null) {
        break missingId;
      }

      id = R.id.finder_bottom_placeholder;
      ConstraintLayout finderBottomPlaceholder = ViewBindings.findChildViewById(rootView, id);
      if (finderBottomPlaceholder == null) {
        break missingId;
      }

      id = R.id.finder_overlay;
      FinderOverlayView finderOverlay = ViewBindings.findChildViewById(rootView, id);
      if (finderOverlay == null) {
        break missingId;
      }

      id = R.id.flashBtn;
      CheckableFrameLayout flashBtn = ViewBindings.findChildViewById(rootView, id);
      if (flashBtn == null) {
        break missingId;
      }

      id = R.id.flash_icon;
      CheckableImageButton flashIcon = ViewBindings.findChildViewById(rootView, id);
      if (flashIcon == null) {
        break missingId;
      }

      id = R.id.relativeLayout;
      ConstraintLayout relativeLayout = ViewBindings.findChildViewById(rootView, id);
      if (relativeLayout == null) {
        break missingId;
      }

      // The camera container is checked last, so its absence is reported only when every earlier
      // view is present.
      id = R.id.gallero_camera_view;
      GalleroCameraContainerView galleroCameraView = ViewBindings.findChildViewById(rootView, id);
      if (galleroCameraView == null) {
        break missingId;
      }

      return new GalleroSdkVinScannerCameraViewBinding((ConstraintLayout) rootView,
          binding_cameraPermissionView, cameraRootLayout, cameraTopToolbar, cancelView,
          finderBottomPlaceholder, finderOverlay, flashBtn, flashIcon, relativeLayout,
          galleroCameraView);
    }
    // Turns the numeric ID into its resource name, for example the name for R.id.cancelView when
    // only that view is absent, so the exception message names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
