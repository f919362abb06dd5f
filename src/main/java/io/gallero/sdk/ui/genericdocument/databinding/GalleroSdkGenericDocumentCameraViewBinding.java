/*
 * Binds the generic document camera view layout. Its FrameLayout root holds the camera container,
 * the finder overlay, an AppCompat toolbar with cancel and flash controls, a toast view and the
 * permission placeholder. inflate produces the root, and bind resolves each child by id in a fixed
 * order, failing on the first absent one. Unlike the other camera layouts here, the top bar is a
 * Toolbar, and the permission placeholder is looked up last and wrapped in its own nested binding.
 */
package io.gallero.sdk.ui.genericdocument.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;

import io.gallero.sdk.ui.base.databinding.GalleroSdkCameraViewPermissionPlaceholderBinding;
import io.gallero.sdk.ui.camera.FinderOverlayView;
import io.gallero.sdk.ui.camera.GalleroCameraContainerView;
import io.gallero.sdk.ui.utils.CheckableFrameLayout;
import io.gallero.sdk.ui.utils.CheckableImageButton;
import io.gallero.sdk.ui.view.widget.CancelView;
import io.gallero.sdk.ui.view.widget.ToastView;
import io.gallero.sdk.ui.genericdocument.R;

/**
 * View binding of gallero_sdk_generic_document_camera_view: the camera, its finder, the top bar, the step tips
 * and the permission placeholder.
 */
public final class GalleroSdkGenericDocumentCameraViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final GalleroCameraContainerView galleroCameraView;

  @NonNull
  public final FinderOverlayView finderOverlay;

  /**
   * Typed as the AppCompat Toolbar, so a LinearLayout under camera_top_toolbar, as in the other
   * camera layouts, would fail the cast in bind.
   */
  @NonNull
  public final Toolbar cameraTopToolbar;

  @NonNull
  public final CancelView cancelView;

  @NonNull
  public final CheckableFrameLayout flashBtn;

  @NonNull
  public final CheckableImageButton flashIcon;

  @NonNull
  public final ToastView genericDocumentToastView;

  /**
   * A nested binding of the placeholder; its own bind runs inside this one.
   */
  @NonNull
  public final GalleroSdkCameraViewPermissionPlaceholderBinding cameraPermissionView;

  private GalleroSdkGenericDocumentCameraViewBinding(@NonNull FrameLayout rootView, @NonNull GalleroCameraContainerView galleroCameraView, @NonNull FinderOverlayView finderOverlay, @NonNull Toolbar cameraTopToolbar, @NonNull CancelView cancelView, @NonNull CheckableFrameLayout flashBtn, @NonNull CheckableImageButton flashIcon, @NonNull ToastView genericDocumentToastView, @NonNull GalleroSdkCameraViewPermissionPlaceholderBinding cameraPermissionView) {
    this.rootView = rootView;
    this.galleroCameraView = galleroCameraView;
    this.finderOverlay = finderOverlay;
    this.cameraTopToolbar = cameraTopToolbar;
    this.cancelView = cancelView;
    this.flashBtn = flashBtn;
    this.flashIcon = flashIcon;
    this.genericDocumentToastView = genericDocumentToastView;
    this.cameraPermissionView = cameraPermissionView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkGenericDocumentCameraViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleroSdkGenericDocumentCameraViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that bind receives the inflated root, not the parent;
    // attachToParent true needs a non-null parent.
    View root = inflater.inflate(R.layout.gallero_sdk_generic_document_camera_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleroSdkGenericDocumentCameraViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Lookup order decides which id is reported: if both the camera view and the placeholder are
      // missing, gallero_camera_view is the one named.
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
      Toolbar cameraTopToolbar = ViewBindings.findChildViewById(rootView, id);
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
      CheckableImageButton flashIcon = ViewBindings.findChildViewById(rootView, id);
      if (flashIcon == null) {
        break missingId;
      }

      id = R.id.generic_document_toast_view;
      ToastView genericDocumentToastView = ViewBindings.findChildViewById(rootView, id);
      if (genericDocumentToastView == null) {
        break missingId;
      }

      id = R.id.camera_permission_view;
      // Found as a plain View, then wrapped. A child that the placeholder binding requires can
      // still make it throw even though this lookup succeeded.
      View cameraPermissionViewView = ViewBindings.findChildViewById(rootView, id);
      if (cameraPermissionViewView == null) {
        break missingId;
      }
      GalleroSdkCameraViewPermissionPlaceholderBinding cameraPermissionView = GalleroSdkCameraViewPermissionPlaceholderBinding.bind(cameraPermissionViewView);

      // Throws ClassCastException if the root is not a FrameLayout.
      return new GalleroSdkGenericDocumentCameraViewBinding((FrameLayout) rootView, galleroCameraView, finderOverlay, cameraTopToolbar, cancelView, flashBtn, flashIcon, genericDocumentToastView, cameraPermissionView);
    }
    // getResourceName returns the package:type/entry form, so the message ends with the package
    // followed by something like id/flash_icon.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
