/*
 * Wraps the polygon editing layout: inflate builds gallero_sdk_edit_polygon_view, and bind casts
 * the root LinearLayout, then finds twelve children by id, from the top bar through the image and
 * hint to the bottom bar's buttons and progress. The lookups share one id variable inside a
 * labelled block, so the first missing view breaks out and its id names the failure.
 */
package io.gallero.sdk.ui.docdetector.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import io.gallero.sdk.ui.view.edit.EditPolygonImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import io.gallero.sdk.ui.docdetector.R;

/**
 * Binds gallero_sdk_edit_polygon_view, which EditPolygonView inflates into itself; the root is edit_polygon_root.
 */
public final class GalleroSdkEditPolygonViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Same object as rootView; it is the cast root, not a looked-up child.
   */
  @NonNull
  public final LinearLayout editPolygonRoot;

  @NonNull
  public final FrameLayout topBar;

  @NonNull
  public final LinearLayout topButtons;

  @NonNull
  public final TextView cancel;

  @NonNull
  public final TextView done;

  @NonNull
  public final EditPolygonImageView image;

  @NonNull
  public final TextView hintTextView;

  @NonNull
  public final FrameLayout bottomBar;

  @NonNull
  public final LinearLayout bottomButtons;

  @NonNull
  public final TextView detect;

  @NonNull
  public final TextView reset;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView rotate;

  private GalleroSdkEditPolygonViewBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout editPolygonRoot, @NonNull FrameLayout topBar, @NonNull LinearLayout topButtons, @NonNull TextView cancel, @NonNull TextView done, @NonNull EditPolygonImageView image, @NonNull TextView hintTextView, @NonNull FrameLayout bottomBar, @NonNull LinearLayout bottomButtons, @NonNull TextView detect, @NonNull TextView reset, @NonNull ProgressBar progress, @NonNull TextView rotate) {
    this.rootView = rootView;
    this.editPolygonRoot = editPolygonRoot;
    this.topBar = topBar;
    this.topButtons = topButtons;
    this.cancel = cancel;
    this.done = done;
    this.image = image;
    this.hintTextView = hintTextView;
    this.bottomBar = bottomBar;
    this.bottomButtons = bottomButtons;
    this.detect = detect;
    this.reset = reset;
    this.progress = progress;
    this.rotate = rotate;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * With no parent, the root's own layout attributes get no container to apply to, and the root
   * stays detached.
   */
  @NonNull
  public static GalleroSdkEditPolygonViewBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleroSdkEditPolygonViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here; the flag below decides whether the root joins parent.
    View root = inflater.inflate(R.layout.gallero_sdk_edit_polygon_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleroSdkEditPolygonViewBinding bind(@NonNull View rootView) {
    // Every break comes after an assignment, so id always holds the id of the failed lookup when
    // the exception is built.
    int id;
    missingId: {
      // The cast runs before any lookup, so a root that is not a LinearLayout throws
      // ClassCastException even if every child exists.
      LinearLayout editPolygonRoot = (LinearLayout) rootView;

      id = R.id.top_bar;
      FrameLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.top_buttons;
      LinearLayout topButtons = ViewBindings.findChildViewById(rootView, id);
      if (topButtons == null) {
        break missingId;
      }

      id = R.id.cancel;
      TextView cancel = ViewBindings.findChildViewById(rootView, id);
      if (cancel == null) {
        break missingId;
      }

      // For example, if done is missing, top_bar, top_buttons and cancel are found, id becomes
      // R.id.done, and the exception names done.
      id = R.id.done;
      TextView done = ViewBindings.findChildViewById(rootView, id);
      if (done == null) {
        break missingId;
      }

      id = R.id.image;
      EditPolygonImageView image = ViewBindings.findChildViewById(rootView, id);
      if (image == null) {
        break missingId;
      }

      id = R.id.hint_text_view;
      TextView hintTextView = ViewBindings.findChildViewById(rootView, id);
      if (hintTextView == null) {
        break missingId;
      }

      id = R.id.bottom_bar;
      FrameLayout bottomBar = ViewBindings.findChildViewById(rootView, id);
      if (bottomBar == null) {
        break missingId;
      }

      id = R.id.bottom_buttons;
      LinearLayout bottomButtons = ViewBindings.findChildViewById(rootView, id);
      if (bottomButtons == null) {
        break missingId;
      }

      id = R.id.detect;
      TextView detect = ViewBindings.findChildViewById(rootView, id);
      if (detect == null) {
        break missingId;
      }

      id = R.id.reset;
      TextView reset = ViewBindings.findChildViewById(rootView, id);
      if (reset == null) {
        break missingId;
      }

      // progress sits between reset and rotate in the lookup order, so a missing progress hides
      // whether rotate exists.
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.rotate;
      TextView rotate = ViewBindings.findChildViewById(rootView, id);
      if (rotate == null) {
        break missingId;
      }

      // The root appears twice, as rootView and editPolygonRoot, so getRoot and editPolygonRoot
      // return the same view.
      return new GalleroSdkEditPolygonViewBinding((LinearLayout) rootView, editPolygonRoot, topBar, topButtons, cancel, done, image, hintTextView, bottomBar, bottomButtons, detect, reset, progress, rotate);
    }
    // Reached only through a break; getResourceName turns the stored id into a readable name for
    // the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
