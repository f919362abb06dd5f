/*
 * Gives typed access to the eleven views of the gallero_sdk_mc_camera_view layout below its
 * ConstraintLayout root. Either inflate overload creates the layout and passes its root to bind,
 * which looks each view up in a fixed order, wraps the permission placeholder in its own binding
 * and builds the object only when all are found. A missing view ends bind with a
 * NullPointerException naming its id, so a layout change that drops or renames one fails at bind
 * time rather than later.
 */
package io.gallero.sdk.ui.mc.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import io.gallero.sdk.ui.base.databinding.GalleroSdkCameraViewPermissionPlaceholderBinding;
import io.gallero.sdk.ui.camera.FinderOverlayView;
import io.gallero.sdk.ui.camera.GalleroCameraContainerView;
import io.gallero.sdk.ui.utils.CheckableFrameLayout;
import io.gallero.sdk.ui.utils.TintableImageButton;
import io.gallero.sdk.ui.view.widget.FadeAnimationView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import io.gallero.sdk.ui.mc.R;

/**
 * Binds gallero_sdk_mc_camera_view, which MedicalCertificateCameraView inflates into itself.
 */
public final class GalleroSdkMcCameraViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final GalleroSdkCameraViewPermissionPlaceholderBinding cameraPermissionView;

  @NonNull
  public final GalleroCameraContainerView galleroCameraView;

  @NonNull
  public final FinderOverlayView finderOverlay;

  /**
   * Held as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View innerFinder;

  @NonNull
  public final LinearLayout cameraTopToolbar;

  /**
   * A TextView here, not a CancelView as in the other camera layouts in these bindings.
   */
  @NonNull
  public final TextView cancelBtn;

  @NonNull
  public final CheckableFrameLayout flashBtn;

  @NonNull
  public final TintableImageButton flashIcon;

  @NonNull
  public final TextView hint;

  @NonNull
  public final FadeAnimationView fadeAnimationView;

  @NonNull
  public final ProgressBar progressView;

  /**
   * Private: the only caller is bind, which passes views it has already checked for null.
   */
  private GalleroSdkMcCameraViewBinding(@NonNull ConstraintLayout rootView, @NonNull GalleroSdkCameraViewPermissionPlaceholderBinding cameraPermissionView, @NonNull GalleroCameraContainerView galleroCameraView, @NonNull FinderOverlayView finderOverlay, @NonNull View innerFinder, @NonNull LinearLayout cameraTopToolbar, @NonNull TextView cancelBtn, @NonNull CheckableFrameLayout flashBtn, @NonNull TintableImageButton flashIcon, @NonNull TextView hint, @NonNull FadeAnimationView fadeAnimationView, @NonNull ProgressBar progressView) {
    this.rootView = rootView;
    this.cameraPermissionView = cameraPermissionView;
    this.galleroCameraView = galleroCameraView;
    this.finderOverlay = finderOverlay;
    this.innerFinder = innerFinder;
    this.cameraTopToolbar = cameraTopToolbar;
    this.cancelBtn = cancelBtn;
    this.flashBtn = flashBtn;
    this.flashIcon = flashIcon;
    this.hint = hint;
    this.fadeAnimationView = fadeAnimationView;
    this.progressView = progressView;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shortcut with no parent: the root gets no parent layout params and is not attached anywhere.
   */
  @NonNull
  public static GalleroSdkMcCameraViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleroSdkMcCameraViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent serves only for layout params; attaching happens through addView, which needs a
    // non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.gallero_sdk_mc_camera_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleroSdkMcCameraViewBinding bind(@NonNull View rootView) {
    // Holds the id being looked up so the code after the block can name the missing view; lookups
    // stop at the first miss, e.g. with hint and progress_view both absent only hint is reported.
    int id;
    missingId: {
      id = R.id.camera_permission_view;
      View cameraPermissionView = ViewBindings.findChildViewById(rootView, id);
      if (cameraPermissionView == null) {
        break missingId;
      }
      // The nested bind runs right after its view is found, before the remaining lookups.
      GalleroSdkCameraViewPermissionPlaceholderBinding binding_cameraPermissionView = GalleroSdkCameraViewPermissionPlaceholderBinding.bind(cameraPermissionView);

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

      id = R.id.inner_finder;
      View innerFinder = ViewBindings.findChildViewById(rootView, id);
      if (innerFinder == null) {
        break missingId;
      }

      id = R.id.camera_top_toolbar;
      LinearLayout cameraTopToolbar = ViewBindings.findChildViewById(rootView, id);
      if (cameraTopToolbar == null) {
        break missingId;
      }

      id = R.id.cancel_btn;
      TextView cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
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

      id = R.id.hint;
      TextView hint = ViewBindings.findChildViewById(rootView, id);
      if (hint == null) {
        break missingId;
      }

      id = R.id.fade_animation_view;
      FadeAnimationView fadeAnimationView = ViewBindings.findChildViewById(rootView, id);
      if (fadeAnimationView == null) {
        break missingId;
      }

      id = R.id.progress_view;
      ProgressBar progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }

      // All eleven lookups passed; rootView must be a ConstraintLayout or the cast throws
      // ClassCastException.
      return new GalleroSdkMcCameraViewBinding((ConstraintLayout) rootView, binding_cameraPermissionView, galleroCameraView, finderOverlay, innerFinder, cameraTopToolbar, cancelBtn, flashBtn, flashIcon, hint, fadeAnimationView, progressView);
    }
    // Reached only by break; getResourceName gives the full resource name of the failed id for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
