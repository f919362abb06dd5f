/*
 * Binds the widgets of the document finder layout to typed fields, so callers reach them without
 * repeated lookups. Either inflate overload inflates the layout and hands its root to bind. bind
 * looks up every required child by id, stops at the first one that is absent, and otherwise passes
 * them all to the private constructor. The root must be a FrameLayout and is kept both as the
 * returned root and as cameraRootLayout. The camera permission placeholder is wrapped in its own
 * nested binding rather than kept as a bare view.
 */
package io.gallero.sdk.ui.docdetector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import io.gallero.sdk.docdetection.ui.DocumentScannerView;
import io.gallero.sdk.ui.base.databinding.GalleroSdkCameraViewPermissionPlaceholderBinding;
import io.gallero.sdk.ui.utils.CheckableFrameLayout;
import io.gallero.sdk.ui.utils.TintableImageButton;
import io.gallero.sdk.ui.view.widget.CancelView;
import io.gallero.sdk.ui.view.widget.FadeAnimationView;
import io.gallero.sdk.ui.view.widget.ShutterButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import io.gallero.sdk.ui.docdetector.R;

/**
 * Binds gallero_sdk_finder_view, which FinderDocumentScannerCameraView inflates into itself; the root is camera_root_layout.
 */
public final class GalleroSdkFinderViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * A nested binding over the permission placeholder subtree, built by that class's own bind, so
   * the placeholder's children are reached through it.
   */
  @NonNull
  public final GalleroSdkCameraViewPermissionPlaceholderBinding cameraPermissionView;

  /**
   * bind fills this by casting the root, not by an id lookup, so it is always the same object that
   * getRoot returns.
   */
  @NonNull
  public final FrameLayout cameraRootLayout;

  @NonNull
  public final DocumentScannerView documentScannerView;

  @NonNull
  public final LinearLayout cameraTopToolbar;

  @NonNull
  public final CancelView cancel;

  @NonNull
  public final CheckableFrameLayout flashBtn;

  @NonNull
  public final TintableImageButton flashIcon;

  @NonNull
  public final TextView hint;

  @NonNull
  public final ShutterButton shutterBtn;

  @NonNull
  public final FadeAnimationView fadeAnimationView;

  @NonNull
  public final ProgressBar progressView;

  private GalleroSdkFinderViewBinding(@NonNull FrameLayout rootView, @NonNull GalleroSdkCameraViewPermissionPlaceholderBinding cameraPermissionView, @NonNull FrameLayout cameraRootLayout, @NonNull DocumentScannerView documentScannerView, @NonNull LinearLayout cameraTopToolbar, @NonNull CancelView cancel, @NonNull CheckableFrameLayout flashBtn, @NonNull TintableImageButton flashIcon, @NonNull TextView hint, @NonNull ShutterButton shutterBtn, @NonNull FadeAnimationView fadeAnimationView, @NonNull ProgressBar progressView) {
    this.rootView = rootView;
    this.cameraPermissionView = cameraPermissionView;
    this.cameraRootLayout = cameraRootLayout;
    this.documentScannerView = documentScannerView;
    this.cameraTopToolbar = cameraTopToolbar;
    this.cancel = cancel;
    this.flashBtn = flashBtn;
    this.flashIcon = flashIcon;
    this.hint = hint;
    this.shutterBtn = shutterBtn;
    this.fadeAnimationView = fadeAnimationView;
    this.progressView = progressView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkFinderViewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no layout params from a parent and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleroSdkFinderViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the parent, if any, only supplies layout params.
    // Attaching is done separately so that bind gets the inflated root itself, not the parent that
    // inflate returns when it attaches.
    View root = inflater.inflate(R.layout.gallero_sdk_finder_view, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks up each required child in a fixed order inside the labelled block. id is set before each
   * lookup, so a break leaves in id the one that was missing. For example, if flash_icon is absent
   * while the views before it exist, the block exits with id equal to R.id.flash_icon and the
   * exception names it.
   */
  @NonNull
  public static GalleroSdkFinderViewBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.camera_permission_view;
      // findChildViewById searches only among the root's descendants, so the root itself is never
      // matched by id.
      View cameraPermissionView = ViewBindings.findChildViewById(rootView, id);
      if (cameraPermissionView == null) {
        break missingId;
      }
      // This can throw on its own if the placeholder lacks a child that its binding requires.
      GalleroSdkCameraViewPermissionPlaceholderBinding binding_cameraPermissionView = GalleroSdkCameraViewPermissionPlaceholderBinding.bind(cameraPermissionView);

      // Throws ClassCastException if the layout's root is not a FrameLayout.
      FrameLayout cameraRootLayout = (FrameLayout) rootView;

      id = R.id.document_scanner_view;
      // The result is cast to the declared type on assignment, so a view of another class under
      // this id throws ClassCastException instead of breaking out.
      DocumentScannerView documentScannerView = ViewBindings.findChildViewById(rootView, id);
      if (documentScannerView == null) {
        break missingId;
      }

      id = R.id.camera_top_toolbar;
      LinearLayout cameraTopToolbar = ViewBindings.findChildViewById(rootView, id);
      if (cameraTopToolbar == null) {
        break missingId;
      }

      id = R.id.cancel;
      CancelView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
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

      id = R.id.shutter_btn;
      ShutterButton shutterBtn = ViewBindings.findChildViewById(rootView, id);
      if (shutterBtn == null) {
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

      return new GalleroSdkFinderViewBinding((FrameLayout) rootView, binding_cameraPermissionView, cameraRootLayout, documentScannerView, cameraTopToolbar, cancel, flashBtn, flashIcon, hint, shutterBtn, fadeAnimationView, progressView);
    }
    // getResourceName returns the package:type/entry form, so the message ends with the package
    // followed by something like id/hint.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
