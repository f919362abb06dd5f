/*
 * Wraps the check camera view layout: inflate builds gallero_sdk_check_camera_view and hands the
 * root to bind, which looks up ten children by id in a fixed order and wraps the permission
 * placeholder in its own binding. The lookups share one id variable and a labelled block, so the
 * first missing view ends the block and its id names the failure in the thrown exception. A
 * returned binding holds every view, none null.
 */
package io.gallero.sdk.ui.check.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import io.gallero.sdk.ui.base.databinding.GalleroSdkCameraViewPermissionPlaceholderBinding;
import io.gallero.sdk.ui.camera.FinderOverlayView;
import io.gallero.sdk.ui.camera.GalleroCameraContainerView;
import io.gallero.sdk.ui.check.R;
import io.gallero.sdk.ui.utils.CheckableFrameLayout;
import io.gallero.sdk.ui.utils.CheckableImageButton;
import io.gallero.sdk.ui.view.widget.CancelView;
import io.gallero.sdk.ui.view.widget.FadeAnimationView;

/**
 * View binding of gallero_sdk_check_camera_view: the camera with the finder, hint and progress,
 * the top bar and the permission placeholder.
 */
public final class GalleroSdkCheckCameraViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final GalleroCameraContainerView galleroCameraView;

  @NonNull
  public final FinderOverlayView finderOverlay;

  @NonNull
  public final FadeAnimationView fadeAnimationView;

  @NonNull
  public final TextView hint;

  @NonNull
  public final ProgressBar progressView;

  @NonNull
  public final Toolbar cameraTopToolbar;

  @NonNull
  public final CancelView cancelView;

  @NonNull
  public final CheckableFrameLayout flashBtn;

  @NonNull
  public final CheckableImageButton flashIcon;

  /**
   * Unlike the other fields this holds a nested binding over the placeholder's own children, not
   * the raw view.
   */
  @NonNull
  public final GalleroSdkCameraViewPermissionPlaceholderBinding cameraPermissionView;

  private GalleroSdkCheckCameraViewBinding(@NonNull ConstraintLayout rootView,
      @NonNull GalleroCameraContainerView galleroCameraView, @NonNull FinderOverlayView finderOverlay,
      @NonNull FadeAnimationView fadeAnimationView, @NonNull TextView hint,
      @NonNull ProgressBar progressView, @NonNull Toolbar cameraTopToolbar,
      @NonNull CancelView cancelView, @NonNull CheckableFrameLayout flashBtn,
      @NonNull CheckableImageButton flashIcon,
      @NonNull GalleroSdkCameraViewPermissionPlaceholderBinding cameraPermissionView) {
    this.rootView = rootView;
    this.galleroCameraView = galleroCameraView;
    this.finderOverlay = finderOverlay;
    this.fadeAnimationView = fadeAnimationView;
    this.hint = hint;
    this.progressView = progressView;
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
  public static GalleroSdkCheckCameraViewBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root gets no layout params from a container, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleroSdkCheckCameraViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach false and adding the root only on request keeps one path for both
    // cases, with parent still used for layout params.
    View root = inflater.inflate(R.layout.gallero_sdk_check_camera_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleroSdkCheckCameraViewBinding bind(@NonNull View rootView) {
    // id is set before each lookup so that, when a lookup fails, it still holds the id that was
    // missing at the break.
    int id;
    // Breaking out of this block skips the return and falls through to the exception; reaching the
    // end means every lookup found its view. For example, if cancel_view is absent, the six
    // earlier lookups succeed, id holds R.id.cancel_view, and the message names it.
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

      id = R.id.fade_animation_view;
      FadeAnimationView fadeAnimationView = ViewBindings.findChildViewById(rootView, id);
      if (fadeAnimationView == null) {
        break missingId;
      }

      id = R.id.hint;
      TextView hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.progress_view;
      ProgressBar progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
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

      id = R.id.camera_permission_view;
      // The placeholder is found as a plain View because only its nested binding is kept.
      View cameraPermissionView = ViewBindings.findChildViewById(rootView, id);
      if (cameraPermissionView == null) {
        break missingId;
      }
      // The placeholder is bound last, after all the other required views of this layout were
      // found.
      GalleroSdkCameraViewPermissionPlaceholderBinding binding_cameraPermissionView =
          GalleroSdkCameraViewPermissionPlaceholderBinding.bind(cameraPermissionView);

      // The root is cast, not looked up, so the layout root must be a ConstraintLayout or a
      // ClassCastException follows.
      return new GalleroSdkCheckCameraViewBinding((ConstraintLayout) rootView, galleroCameraView,
          finderOverlay, fadeAnimationView, hint, progressView, cameraTopToolbar, cancelView,
          flashBtn, flashIcon, binding_cameraPermissionView);
    }
    // Reached only through a break; the NullPointerException reports the resource name of the
    // first missing id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
