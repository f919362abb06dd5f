/*
 * Wraps one GalleroCameraXView, created in the constructor, and passes each camera call straight
 * to it, so callers drive the camera through this FrameLayout. Three settings (preview mode,
 * camera module and auto focus on touch) are also stored here before they are passed on, and their
 * getters answer from these stored copies rather than asking the child. The screen lifecycle calls
 * map onto the child's preview: onResume starts it, and onPause and onCloseCamera both stop it.
 */
package io.gallero.sdk.ui.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;

import camera.CameraModule;
import camera.CameraOpenCallback;
import camera.CameraPreviewMode;
import camera.CameraStateCallback;
import camera.CameraTakePictureCallback;
import camera.CaptureCallback;
import camera.FrameHandler;
import camera.PictureCallback;
import camera.ZoomRange;

/**
 * The camera view that the screens lay out: it holds a {@link GalleroCameraXView} as its first
 * child (made with this view's attributes) and hands every call on to it. Written in Java so that
 * callers may use both {@code setPreviewMode(mode)} and {@code previewMode = mode}.
 *
 * <p>{@link CameraType#CWAC_CAMERA} names the older camera implementation, which is not part of
 * this project: both types show the CameraX view.
 */
public class GalleroCameraContainerView extends FrameLayout implements IGalleroCameraView, UiZoomDelegate {

    public enum CameraType { CAMERA_X, CWAC_CAMERA }

    /**
     * Final and assigned once in the constructor, so every forwarding method can call it without a
     * null check, and no setter swaps it for another view.
     */
    private final GalleroCameraXView cameraView;
    private CameraType cameraType = CameraType.CAMERA_X;
    /**
     * These three fields change only through this class's setters. Calls made directly on the view
     * from getCameraXView skip them, so the matching getters here can then report a value the
     * child no longer uses.
     */
    private CameraPreviewMode previewMode = CameraPreviewMode.FILL_IN;
    private CameraModule cameraModule = CameraModule.BACK;
    private boolean autoFocusOnTouch = true;

    public GalleroCameraContainerView(@NonNull Context context) {
        // Passes null attributes, so the child camera view is built without attributes as well.
        this(context, null);
    }

    public GalleroCameraContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The child is built from the container's attribute set, so camera options set on the
        // layout tag reach it.
        cameraView = new GalleroCameraXView(context, attrs);
        // The View constructor reads android:id from the attribute set, so without this the child
        // would carry the same id as the container and lookups by that id could return either
        // view.
        cameraView.setId(NO_ID);
        // Index 0 keeps the camera beneath any children inflated from the layout, such as a finder
        // overlay, because those are added after this constructor runs. MATCH_PARENT makes the
        // preview fill the container.
        addView(cameraView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The CameraX view this container holds. */
    @NonNull
    public GalleroCameraXView getCameraXView() {
        return cameraView;
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(@NonNull CameraType cameraType) {
        this.cameraType = cameraType;
    }

    /** The lifecycle the camera is bound to, when it is not the one of the view's context. */
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        cameraView.setLifecycleOwner(lifecycleOwner);
    }

    /** The screen shows the camera again: the preview is started (rebound if it was stopped). */
    public void onResume() {
        cameraView.startPreview();
    }

    /** The screen hides the camera: the preview is frozen and the camera unbound. */
    public void onPause() {
        cameraView.stopPreview();
    }

    /** The screen closes the camera for good. */
    public void onCloseCamera() {
        // Makes the same child call as onPause, so no other release step runs when the screen
        // closes.
        cameraView.stopPreview();
    }

    public void freezePreview() {
        cameraView.freezePreview();
    }

    public void unfreezePreview() {
        cameraView.unfreezePreview();
    }

    public CameraPreviewMode getPreviewMode() {
        return previewMode;
    }

    @Override
    public void setPreviewMode(@NonNull CameraPreviewMode previewMode) {
        // The copy is written before the call is passed on, and getPreviewMode reads only this
        // copy.
        this.previewMode = previewMode;
        cameraView.setPreviewMode(previewMode);
    }

    public CameraModule getCameraModule() {
        return cameraModule;
    }

    @Override
    public void setCameraModule(@NonNull CameraModule cameraModule) {
        // As with the preview mode, the stored module is what getCameraModule reports, whatever
        // the child ends up using.
        this.cameraModule = cameraModule;
        cameraView.setCameraModule(cameraModule);
    }

    public boolean getAutoFocusOnTouch() {
        return autoFocusOnTouch;
    }

    @Override
    public void setAutoFocusOnTouch(boolean autoFocusOnTouch) {
        // Stored for getAutoFocusOnTouch; the child applies the setting to its touch handling.
        this.autoFocusOnTouch = autoFocusOnTouch;
        cameraView.setAutoFocusOnTouch(autoFocusOnTouch);
    }

    @Override
    public boolean isFlashEnabled() {
        // Unlike the three stored settings, the flash state comes from the child on each call.
        return cameraView.isFlashEnabled();
    }

    @Override
    public void lockMinFocusDistance(boolean locked) {
        cameraView.lockMinFocusDistance(locked);
    }

    @Override
    public void lockToLandscape(boolean force) {
        cameraView.lockToLandscape(force);
    }

    @Override
    public void lockToPortrait(boolean force) {
        cameraView.lockToPortrait(force);
    }

    @Override
    public void unlockOrientation() {
        cameraView.unlockOrientation();
    }

    @Override
    public void setCameraOpenCallback(@NonNull CameraOpenCallback cameraOpenCallback) {
        cameraView.setCameraOpenCallback(cameraOpenCallback);
    }

    @Override
    public void setCaptureCallback(@Nullable CaptureCallback captureCallback) {
        cameraView.setCaptureCallback(captureCallback);
    }

    @Override
    public void setDelayAfterFocusCompleteMs(long delay) {
        cameraView.setDelayAfterFocusCompleteMs(delay);
    }

    @Override
    public long getDelayAfterFocusCompleteMs() {
        // Read back from the child, so it reflects whatever delay the child holds, including one
        // set on it directly.
        return cameraView.getDelayAfterFocusCompleteMs();
    }

    @Override
    public void setSnappingAutoAdjustment(boolean snappingAutoAdjustment) {
        cameraView.setSnappingAutoAdjustment(snappingAutoAdjustment);
    }

    @Override
    public void setForceMaxSnappingQuality(boolean forceMaxSnappingQuality) {
        cameraView.setForceMaxSnappingQuality(forceMaxSnappingQuality);
    }

    @Override
    public void setForceMaxSnappingSize(boolean forceMaxSnappingSize) {
        cameraView.setForceMaxSnappingSize(forceMaxSnappingSize);
    }

    @Override
    public void setPhysicalZoom(float zoom) {
        cameraView.setPhysicalZoom(zoom);
    }

    @Override
    public void setPhysicalZoomRange(@NonNull ZoomRange zoomRange) {
        cameraView.setPhysicalZoomRange(zoomRange);
    }

    @Override
    public void setUiZoomLevel(float zoom) {
        cameraView.setUiZoomLevel(zoom);
    }

    @Override
    public void setShutterSound(boolean enabled) {
        cameraView.setShutterSound(enabled);
    }

    @Override
    public void takePicture(boolean doAutoFocus) {
        cameraView.takePicture(doAutoFocus);
    }

    @Override
    public void takePicture(boolean doAutoFocus, boolean cropAndRotateByExif) {
        // The two-argument form is passed on as is, with no default filled in here.
        cameraView.takePicture(doAutoFocus, cropAndRotateByExif);
    }

    @Override
    public void useFlash(boolean enable) {
        cameraView.useFlash(enable);
    }

    @Override
    public void usePinchToZoom(boolean value) {
        cameraView.usePinchToZoom(value);
    }

    @Override
    public void addCameraStateCallback(@NonNull CameraStateCallback cameraStateCallback) {
        cameraView.addCameraStateCallback(cameraStateCallback);
    }

    @Override
    public void removeCameraStateCallback(@NonNull CameraStateCallback cameraStateCallback) {
        cameraView.removeCameraStateCallback(cameraStateCallback);
    }

    @Override
    public void addFrameHandler(@NonNull FrameHandler frameHandler) {
        cameraView.addFrameHandler(frameHandler);
    }

    @Override
    public void removeFrameHandler(@NonNull FrameHandler frameHandler) {
        cameraView.removeFrameHandler(frameHandler);
    }

    @Override
    public void addPictureCallback(@NonNull PictureCallback pictureCallback) {
        cameraView.addPictureCallback(pictureCallback);
    }

    @Override
    public void removePictureCallback(@NonNull PictureCallback pictureCallback) {
        cameraView.removePictureCallback(pictureCallback);
    }

    @Override
    public void addTakePictureCallback(@NonNull CameraTakePictureCallback cameraTakePictureCallback) {
        cameraView.addTakePictureCallback(cameraTakePictureCallback);
    }

    @Override
    public void removeTakePictureCallback(@NonNull CameraTakePictureCallback cameraTakePictureCallback) {
        cameraView.removeTakePictureCallback(cameraTakePictureCallback);
    }

    @Override
    public void autoFocus() {
        cameraView.autoFocus();
    }

    @Override
    public void continuousFocus() {
        cameraView.continuousFocus();
    }

    @Nullable
    @Override
    public <T extends FrameHandler> T getAttachedFrameHandler(@NonNull Class<T> cls) {
        // Returns whatever the child finds, including null when no attached handler matches.
        return cameraView.getAttachedFrameHandler(cls);
    }

    @Override
    public void restartPreview() {
        cameraView.restartPreview();
    }

    @Override
    public void startPreview() {
        // onResume calls this same child method, so either entry point starts the preview.
        cameraView.startPreview();
    }

    @Override
    public void stopPreview() {
        // onPause and onCloseCamera end in this same child call.
        cameraView.stopPreview();
    }
}
