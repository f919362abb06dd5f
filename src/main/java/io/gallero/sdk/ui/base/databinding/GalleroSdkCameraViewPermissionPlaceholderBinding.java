/*
 * Holds typed references into the camera permission placeholder layout, whose root LinearLayout is
 * itself the view that the camera layouts include as camera_permission_view. bind resolves the
 * description, the icon and the enable button by id. It takes the root as cameraPermissionView
 * directly, because the id lookup searches only below the root and would not find the root itself.
 * The barcode camera binding calls bind with the included view, so a missing child here also makes
 * that binding fail.
 */
package io.gallero.sdk.ui.base.databinding;

import androidx.viewbinding.ViewBindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.gallero.sdk.ui.base.R;

/**
 * Binds gallero_sdk_camera_view_permission_placeholder, which the camera views include under the
 * id camera_permission_view; the root is that view itself.
 */
public final class GalleroSdkCameraViewPermissionPlaceholderBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView cameraPermissionDescription;

  @NonNull
  public final ImageView cameraPermissionIcon;

  /**
   * Holds the same object as rootView, so this field and getRoot return the same view.
   */
  @NonNull
  public final LinearLayout cameraPermissionView;

  @NonNull
  public final Button enableCameraBtn;

  private GalleroSdkCameraViewPermissionPlaceholderBinding(@NonNull LinearLayout rootView,
      @NonNull TextView cameraPermissionDescription, @NonNull ImageView cameraPermissionIcon,
      @NonNull LinearLayout cameraPermissionView, @NonNull Button enableCameraBtn) {
    this.rootView = rootView;
    this.cameraPermissionDescription = cameraPermissionDescription;
    this.cameraPermissionIcon = cameraPermissionIcon;
    this.cameraPermissionView = cameraPermissionView;
    this.enableCameraBtn = enableCameraBtn;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkCameraViewPermissionPlaceholderBinding inflate(
      @NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleroSdkCameraViewPermissionPlaceholderBinding inflate(
      @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only shapes layout params. The root is added to it below, and only when
    // attachToParent is true, which then needs a non-null parent.
    View root = inflater.inflate(R.layout.gallero_sdk_camera_view_permission_placeholder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleroSdkCameraViewPermissionPlaceholderBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup records its id before checking, so a break leaves id naming the missing child
    // for the message below.
    missingId: {
      id = R.id.camera_permission_description;
      TextView cameraPermissionDescription = ViewBindings.findChildViewById(rootView, id);
      if (cameraPermissionDescription == null) {
        break missingId;
      }

      id = R.id.camera_permission_icon;
      ImageView cameraPermissionIcon = ViewBindings.findChildViewById(rootView, id);
      if (cameraPermissionIcon == null) {
        break missingId;
      }

      // The root is the placeholder itself (an include keeps it under camera_permission_view).
      LinearLayout cameraPermissionView = (LinearLayout) rootView;

      // Looked up after the root has been taken, but a missing button still breaks out with its
      // own id recorded.
      id = R.id.enable_camera_btn;
      Button enableCameraBtn = ViewBindings.findChildViewById(rootView, id);
      if (enableCameraBtn == null) {
        break missingId;
      }

      // Both LinearLayout arguments are the same rootView object: one becomes the root returned by
      // getRoot, the other the cameraPermissionView field.
      return new GalleroSdkCameraViewPermissionPlaceholderBinding((LinearLayout) rootView,
          cameraPermissionDescription, cameraPermissionIcon, cameraPermissionView, enableCameraBtn);
    }
    // Only a break reaches here. The recorded id becomes its resource name in the exception
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
