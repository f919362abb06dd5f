/*
 * Wraps the document scanner camera layout: inflate builds gallero_sdk_camera_view under a
 * required parent, and bind looks up its children by id under the root FrameLayout, binding the
 * permission placeholder as a nested binding. Lookups run in a fixed order inside one labelled
 * block sharing the id variable, so the first missing view breaks out and names itself in the
 * thrown exception. The root is cast and stored twice, as rootView and cameraRootLayout, without a
 * lookup.
 */
package io.gallero.sdk.ui.docdetector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import io.gallero.sdk.docdetection.ui.DocumentScannerView;
import io.gallero.sdk.ui.utils.CheckableFrameLayout;
import io.gallero.sdk.ui.utils.TintableImageButton;
import io.gallero.sdk.ui.view.widget.FadeAnimationView;
import io.gallero.sdk.ui.view.widget.ShutterButton;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBindings;

import io.gallero.sdk.ui.base.databinding.GalleroSdkCameraViewPermissionPlaceholderBinding;
import io.gallero.sdk.ui.docdetector.R;

/**
 * Binds gallero_sdk_camera_view, which DocumentScannerCameraView inflates into itself; the root is
 * camera_root_layout.
 */
public final class GalleroSdkCameraViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Holds the placeholder's nested binding rather than the view; the placeholder is bound before
   * any other lookup.
   */
  @NonNull
  public final GalleroSdkCameraViewPermissionPlaceholderBinding cameraPermissionView;

  /**
   * Same object as rootView; bind casts the root into it rather than finding it by id.
   */
  @NonNull
  public final FrameLayout cameraRootLayout;

  @NonNull
  public final DocumentScannerView documentScannerView;

  @NonNull
  public final LinearLayout cameraTopToolbar;

  @NonNull
  public final CheckableFrameLayout flashBtn;

  @NonNull
  public final TintableImageButton flashIcon;

  @NonNull
  public final TextView flashTextView;

  @NonNull
  public final CheckableFrameLayout autoSnapBtn;

  @NonNull
  public final TintableImageButton automaticIcon;

  @NonNull
  public final TextView automaticText;

  @NonNull
  public final CheckableFrameLayout multiPageBtn;

  @NonNull
  public final TintableImageButton multiPageIcon;

  @NonNull
  public final TextView multiPageText;

  @NonNull
  public final TextView hint;

  @NonNull
  public final ShutterButton shutterBtn;

  @NonNull
  public final FadeAnimationView fadeAnimationView;

  @NonNull
  public final ProgressBar progressView;

  @NonNull
  public final LinearLayout cameraBottomToolbar;

  @NonNull
  public final Button cancelBtn;

  @NonNull
  public final Button saveBtn;

  private GalleroSdkCameraViewBinding(@NonNull FrameLayout rootView,
      @NonNull GalleroSdkCameraViewPermissionPlaceholderBinding cameraPermissionView, FrameLayout cameraRootLayout, DocumentScannerView documentScannerView, LinearLayout cameraTopToolbar, CheckableFrameLayout flashBtn, TintableImageButton flashIcon, TextView flashTextView, CheckableFrameLayout autoSnapBtn, TintableImageButton automaticIcon, TextView automaticText, CheckableFrameLayout multiPageBtn, TintableImageButton multiPageIcon, TextView multiPageText, TextView hint, ShutterButton shutterBtn, FadeAnimationView fadeAnimationView, ProgressBar progressView, LinearLayout cameraBottomToolbar, Button cancelBtn, Button saveBtn) {
    this.rootView = rootView;
    this.cameraPermissionView = cameraPermissionView;
    this.cameraRootLayout = cameraRootLayout;
    this.documentScannerView = documentScannerView;
    this.cameraTopToolbar = cameraTopToolbar;
    this.flashBtn = flashBtn;
    this.flashIcon = flashIcon;
    this.flashTextView = flashTextView;
    this.autoSnapBtn = autoSnapBtn;
    this.automaticIcon = automaticIcon;
    this.automaticText = automaticText;
    this.multiPageBtn = multiPageBtn;
    this.multiPageIcon = multiPageIcon;
    this.multiPageText = multiPageText;
    this.hint = hint;
    this.shutterBtn = shutterBtn;
    this.fadeAnimationView = fadeAnimationView;
    this.progressView = progressView;
    this.cameraBottomToolbar = cameraBottomToolbar;
    this.cancelBtn = cancelBtn;
    this.saveBtn = saveBtn;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  /**
   * The only inflate here needs a parent, since there is no single-argument overload; passing
   * attach false still lets parent supply the root's layout params.
   */
  @NonNull
  public static GalleroSdkCameraViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.gallero_sdk_camera_view, parent, false);
    // Attaching is done by addView rather than by the inflater, keeping both cases on one path to
    // bind.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleroSdkCameraViewBinding bind(@NonNull View rootView) {
    int id;
    // Any lookup that finds null breaks here to the exception below; the block has no other way
    // out, since it ends in a return.
    missingId: {
      // The placeholder is looked up first, so a missing camera_permission_view is reported before
      // any other id.
      id = R.id.camera_permission_view;
      View cameraPermissionView = ViewBindings.findChildViewById(rootView, id);
      if (cameraPermissionView == null) {
        break missingId;
      }
      // The placeholder is wrapped at once, before the remaining lookups, so its binding is built
      // even if a later view turns out missing and bind throws.
      GalleroSdkCameraViewPermissionPlaceholderBinding binding_cameraPermissionView = GalleroSdkCameraViewPermissionPlaceholderBinding.bind(cameraPermissionView);

      // No id is checked for the root; the cast needs a FrameLayout root, else ClassCastException
      // is thrown before the remaining lookups.
      FrameLayout cameraRootLayout = (FrameLayout) rootView;

      id = R.id.document_scanner_view;
      DocumentScannerView documentScannerView = ViewBindings.findChildViewById(rootView, id);
      if (documentScannerView == null) {
        break missingId;
      }

      id = R.id.camera_top_toolbar;
      // findChildViewById casts to the variable's type, so a camera_top_toolbar that is not a
      // LinearLayout throws ClassCastException here rather than the missing-view exception.
      LinearLayout cameraTopToolbar = ViewBindings.findChildViewById(rootView, id);
      if (cameraTopToolbar == null) {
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

      // For example, if flash_text_view is missing, the lookups up to flash_icon succeed, id is
      // R.id.flash_text_view at the break, and the message names that view.
      id = R.id.flash_text_view;
      TextView flashTextView = ViewBindings.findChildViewById(rootView, id);
      if (flashTextView == null) {
        break missingId;
      }

      id = R.id.auto_snap_btn;
      CheckableFrameLayout autoSnapBtn = ViewBindings.findChildViewById(rootView, id);
      if (autoSnapBtn == null) {
        break missingId;
      }

      id = R.id.automatic_icon;
      TintableImageButton automaticIcon = ViewBindings.findChildViewById(rootView, id);
      if (automaticIcon == null) {
        break missingId;
      }

      id = R.id.automatic_text;
      TextView automaticText = ViewBindings.findChildViewById(rootView, id);
      if (automaticText == null) {
        break missingId;
      }

      id = R.id.multi_page_btn;
      CheckableFrameLayout multiPageBtn = ViewBindings.findChildViewById(rootView, id);
      if (multiPageBtn == null) {
        break missingId;
      }

      id = R.id.multi_page_icon;
      TintableImageButton multiPageIcon = ViewBindings.findChildViewById(rootView, id);
      if (multiPageIcon == null) {
        break missingId;
      }

      id = R.id.multi_page_text;
      TextView multiPageText = ViewBindings.findChildViewById(rootView, id);
      if (multiPageText == null) {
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

      id = R.id.camera_bottom_toolbar;
      LinearLayout cameraBottomToolbar = ViewBindings.findChildViewById(rootView, id);
      if (cameraBottomToolbar == null) {
        break missingId;
      }

      id = R.id.cancel_btn;
      Button cancelBtn = ViewBindings.findChildViewById(rootView, id);
      if (cancelBtn == null) {
        break missingId;
      }

      // save_btn is looked up last, so it is reported only when every other view exists.
      id = R.id.save_btn;
      Button saveBtn = ViewBindings.findChildViewById(rootView, id);
      if (saveBtn == null) {
        break missingId;
      }

      // Every lookup succeeded; rootView is passed along with cameraRootLayout, both being the
      // cast root.
      return new GalleroSdkCameraViewBinding((FrameLayout) rootView, binding_cameraPermissionView, cameraRootLayout, documentScannerView, cameraTopToolbar, flashBtn, flashIcon, flashTextView, autoSnapBtn, automaticIcon, automaticText, multiPageBtn, multiPageIcon, multiPageText, hint, shutterBtn, fadeAnimationView, progressView, cameraBottomToolbar, cancelBtn, saveBtn);
    }
    // Resolves the id the failed lookup left behind into its resource name for the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
