/*
 * Gives typed access to the seven views of the licence plate camera layout. inflate creates the
 * layout and passes its root to bind, which looks each view up in a fixed order and returns a
 * binding only when all are found, otherwise it throws naming the missing id. Unlike the generic
 * text and MRZ layouts, the top bar here is a LinearLayout and the flash icon a
 * TintableImageButton, and the permission placeholder is looked up last.
 */
package io.gallero.sdk.ui.licenseplate.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import io.gallero.sdk.ui.base.databinding.GalleroSdkCameraViewPermissionPlaceholderBinding;
import io.gallero.sdk.ui.camera.FinderOverlayView;
import io.gallero.sdk.ui.camera.GalleroCameraContainerView;
import io.gallero.sdk.ui.licenseplate.R;
import io.gallero.sdk.ui.utils.CheckableFrameLayout;
import io.gallero.sdk.ui.utils.TintableImageButton;
import io.gallero.sdk.ui.view.widget.CancelView;

/**
 * View binding of gallero_sdk_license_plate_camera_view: the camera, the finder, the top bar and
 * the permission placeholder.
 */
public final class GalleroSdkLicensePlateCameraViewBinding {
  /**
   * Held privately and exposed through getRoot; bind requires it to be a ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final GalleroCameraContainerView galleroCameraView;

  @NonNull
  public final FinderOverlayView finderOverlay;

  @NonNull
  public final LinearLayout cameraTopToolbar;

  @NonNull
  public final CancelView cancelView;

  @NonNull
  public final CheckableFrameLayout flashBtn;

  @NonNull
  public final TintableImageButton flashIcon;

  @NonNull
  public final GalleroSdkCameraViewPermissionPlaceholderBinding cameraPermissionView;

  /**
   * Only bind calls this, with every view already found, so no field is ever null.
   */
  private GalleroSdkLicensePlateCameraViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull GalleroCameraContainerView galleroCameraView, @NonNull FinderOverlayView finderOverlay,
      @NonNull LinearLayout cameraTopToolbar, @NonNull CancelView cancelView,
      @NonNull CheckableFrameLayout flashBtn, @NonNull TintableImageButton flashIcon,
      @NonNull GalleroSdkCameraViewPermissionPlaceholderBinding cameraPermissionView) {
    this.rootView = rootView;
    this.galleroCameraView = galleroCameraView;
    this.finderOverlay = finderOverlay;
    this.cameraTopToolbar = cameraTopToolbar;
    this.cancelView = cancelView;
    this.flashBtn = flashBtn;
    this.flashIcon = flashIcon;
    this.cameraPermissionView = cameraPermissionView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkLicensePlateCameraViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only for layout params; attaching is left to addView below, so
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.gallero_sdk_license_plate_camera_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleroSdkLicensePlateCameraViewBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, when a break leaves the block, it still holds the id that
    // failed; e.g. a layout lacking both flash_btn and flash_icon reports flash_btn, the earlier
    // of the two.
    int id;
    missingId: {
      id = R.id.gallero_camera_view;
      GalleroCameraContainerView galleroCameraView = ViewBindings.findChildViewById(rootView, id);
      if (galleroCameraView == null) {
        break missingId;
      }

      id = R.id.finder_overlay;
      FinderOverlayView finderOverlay = ViewBindings.findChildViewById(rootView, id);
      if (finderOverlay == null) {
        break missingId;
      }

      id = R.id.camera_top_toolbar;
      LinearLayout cameraTopToolbar = ViewBindings.findChildViewById(rootView, id);
      if (cameraTopToolbar == null) {
        break missingId;
      }

      id = R.id.cancel_view;
      CancelView cancelView = ViewBindings.findChildViewById(rootView, id);
      if (cancelView == null) {
        break missingId;
      }

      id = R.id.flash_btn;
      CheckableFrameLayout flashBtn = ViewBindings.findChildViewById(rootView, id);
      if (flashBtn == null) {
        break missingId;
      }

      id = R.id.flash_icon;
      TintableImageButton flashIcon = ViewBindings.findChildViewById(rootView, id);
      if (flashIcon == null) {
        break missingId;
      }

      id = R.id.camera_permission_view;
      View cameraPermissionView = ViewBindings.findChildViewById(rootView, id);
      if (cameraPermissionView == null) {
        break missingId;
      }
      // Wrapped only after its view is found; as the last step before construction, a failure in
      // the nested bind comes after all other views were checked.
      GalleroSdkCameraViewPermissionPlaceholderBinding binding_cameraPermissionView =
          GalleroSdkCameraViewPermissionPlaceholderBinding.bind(cameraPermissionView);

      // Every lookup passed; the cast throws ClassCastException for a root of another type.
      return new GalleroSdkLicensePlateCameraViewBinding((ConstraintLayout) rootView,
          galleroCameraView, finderOverlay, cameraTopToolbar, cancelView, flashBtn, flashIcon,
          binding_cameraPermissionView);
    }
    // Only reached through break missingId; the message carries the resource name of the id that
    // failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
