/*
 * Binds the generic document scanner screen: a FrameLayout root holding the camera view and the
 * field list view. inflate yields the root, and bind checks both children in turn, camera view
 * first, returning the binding only when both exist.
 */
package io.gallero.sdk.ui.genericdocument.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import android.widget.FrameLayout;

import io.gallero.sdk.ui.view.genericdocument.GenericDocumentCameraView;
import io.gallero.sdk.ui.view.genericdocument.list.GenericDocumentFieldListView;
import io.gallero.sdk.ui.genericdocument.R;

/**
 * View binding of gallero_sdk_activity_generic_document_camera: the camera view and the field list.
 */
public final class GalleroSdkActivityGenericDocumentCameraBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final GenericDocumentCameraView genericDocumentCameraView;

  @NonNull
  public final GenericDocumentFieldListView genericDocumentListView;

  private GalleroSdkActivityGenericDocumentCameraBinding(@NonNull FrameLayout rootView, @NonNull GenericDocumentCameraView genericDocumentCameraView, @NonNull GenericDocumentFieldListView genericDocumentListView) {
    this.rootView = rootView;
    this.genericDocumentCameraView = genericDocumentCameraView;
    this.genericDocumentListView = genericDocumentListView;
  }

  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static GalleroSdkActivityGenericDocumentCameraBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static GalleroSdkActivityGenericDocumentCameraBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that bind receives the inflated root rather than the parent;
    // attaching is done afterwards and needs a non-null parent.
    View root = inflater.inflate(R.layout.gallero_sdk_activity_generic_document_camera, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static GalleroSdkActivityGenericDocumentCameraBinding bind(@NonNull View rootView) {
    // Set before each lookup so that, after a break, it names the child that was missing.
    int id;
    missingId: {
      // The camera view is checked first, so if both children are absent, only
      // generic_document_camera_view appears in the message.
      id = R.id.generic_document_camera_view;
      GenericDocumentCameraView genericDocumentCameraView = ViewBindings.findChildViewById(rootView, id);
      if (genericDocumentCameraView == null) {
        break missingId;
      }

      id = R.id.generic_document_list_view;
      // Assignment casts to GenericDocumentFieldListView, so a different view class under this id
      // throws ClassCastException.
      GenericDocumentFieldListView genericDocumentListView = ViewBindings.findChildViewById(rootView, id);
      if (genericDocumentListView == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a FrameLayout.
      return new GalleroSdkActivityGenericDocumentCameraBinding((FrameLayout) rootView, genericDocumentCameraView, genericDocumentListView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
