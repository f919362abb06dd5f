/*
 * Holds typed references to the views of the barcode camera layout so callers need no id lookups
 * of their own. inflate builds the layout and hands its root to bind, which looks up each required
 * child by id in a fixed order and fails on the first one that is absent. The included permission
 * placeholder is bound in turn through its own binding class, so its children are checked as well.
 * All fields are final and are set once by the private constructor.
 */
package io.gallero.sdk.ui.barcode.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBindings;

import io.gallero.sdk.barcode.ui.BarcodeScannerView;
import io.gallero.sdk.ui.barcode.R;
import io.gallero.sdk.ui.base.databinding.GalleroSdkCameraViewPermissionPlaceholderBinding;
import io.gallero.sdk.ui.utils.CheckableFrameLayout;
import io.gallero.sdk.ui.utils.CheckableImageButton;
import io.gallero.sdk.ui.view.widget.CancelView;

/**
 * View binding of gallero_sdk_barcode_camera_view: the live scanner, the top bar and the
 * permission placeholder.
 */
public final class GalleroSdkBarcodeCameraViewBinding {
  /**
   * Returned by getRoot. bind casts the view it receives to FrameLayout, so a layout whose root
   * has another type fails there with ClassCastException.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final BarcodeScannerView barcodeScannerView;

  @NonNull
  public final Toolbar cameraTopToolbar;

  @NonNull
  public final CancelView cancelView;

  @NonNull
  public final CheckableFrameLayout flashBtn;

  @NonNull
  public final CheckableImageButton flashIcon;

  /**
   * Held as the placeholder's own binding rather than as a bare view, so its description, icon and
   * button are reachable through this field.
   */
  @NonNull
  public final GalleroSdkCameraViewPermissionPlaceholderBinding cameraPermissionView;

  /**
   * Private, so instances come only from bind, after every required view has been found.
   */
  private GalleroSdkBarcodeCameraViewBinding(@NonNull FrameLayout rootView,
      @NonNull BarcodeScannerView barcodeScannerView, @NonNull Toolbar cameraTopToolbar,
      @NonNull CancelView cancelView, @NonNull CheckableFrameLayout flashBtn,
      @NonNull CheckableImageButton flashIcon,
      @NonNull GalleroSdkCameraViewPermissionPlaceholderBinding cameraPermissionView) {
    this.rootView = rootView;
    this.barcodeScannerView = barcodeScannerView;
    this.cameraTopToolbar = cameraTopToolbar;
    this.cancelView = cancelView;
    this.flashBtn = flashBtn;
    this.flashIcon = flashIcon;
    this.cameraPermissionView = cameraPermissionView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is left
   * detached.
   */
  @NonNull
  public static GalleroSdkBarcodeCameraViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleroSdkBarcodeCameraViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params here. Attaching happens below, and only when
    // attachToParent is true; in that case parent must be non-null or addView throws
    // NullPointerException.
    View root = inflater.inflate(R.layout.gallero_sdk_barcode_camera_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleroSdkBarcodeCameraViewBinding bind(@NonNull View rootView) {
    int id;
    // Each step writes its id into id before the lookup, so a break out of this labelled block
    // leaves id naming the first view that was not found.
    missingId: {
      id = R.id.barcode_scanner_view;
      BarcodeScannerView barcodeScannerView = ViewBindings.findChildViewById(rootView, id);
      if (barcodeScannerView == null) {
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

      // Found as a plain View and then bound as a whole layout, whose bind checks its own children
      // and throws in the same way if one of them is missing.
      id = R.id.camera_permission_view;
      View cameraPermissionView = ViewBindings.findChildViewById(rootView, id);
      if (cameraPermissionView == null) {
        break missingId;
      }
      GalleroSdkCameraViewPermissionPlaceholderBinding binding_cameraPermissionView =
          GalleroSdkCameraViewPermissionPlaceholderBinding.bind(cameraPermissionView);

      // Reached only when all lookups returned views, so every field of the new instance is
      // non-null.
      return new GalleroSdkBarcodeCameraViewBinding((FrameLayout) rootView, barcodeScannerView,
          cameraTopToolbar, cancelView, flashBtn, flashIcon, binding_cameraPermissionView);
    }
    // Only a break reaches this point. getResourceName turns the recorded id into its
    // package:type/name form for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
