/*
 * Runs a live front-camera preview into a TextureView through camera2 and returns the currently
 * shown frame as a bitmap. start() tears down any earlier run, starts a background handler thread
 * and opens the camera once the view's surface exists. Opening picks a camera, reads its
 * orientation and facing, chooses a preview size and sets the view transform; stateCallback then
 * builds a repeating preview request, and success reaches the listener as onReady on the view's
 * thread while failures go through fail(). stop() releases session, device, surface and thread and
 * clears view and listener, and the callbacks check those fields so late results after stop() do
 * nothing.
 */
package com.example.cryptoinvest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Preview-only wrapper around the camera2 APIs: starts the front camera, captures the latest
 * frame, and shuts down.
 */
public final class FaceCamera {

    public interface Listener {
        void onReady();

        void onError(String message);
    }

    private final Context context;
    private TextureView view;
    /**
     * Cleared by stop(), so fail() and notifyReady() report nothing once the caller has stopped
     * the camera.
     */
    private Listener listener;
    /**
     * Set only in onOpened and cleared by stop(), onDisconnected and onError; onConfigured reads
     * it to tell whether the device is still in use.
     */
    private CameraDevice camera;
    private CameraCaptureSession session;
    /** The preview's Surface, released in stop(). */
    private Surface previewSurface;
    private HandlerThread thread;
    /**
     * Camera open results, session callbacks and the repeating request are all delivered on this
     * handler's thread.
     */
    private Handler handler;
    private Size previewSize;
    /**
     * Default used until openCamera reads SENSOR_ORIENTATION, and kept if the camera does not
     * report it.
     */
    private int sensorOrientation = 270;
    /**
     * Decides both mirroring in capture() and the mirror step in applyTransform; recomputed from
     * the camera actually opened.
     */
    private boolean frontFacing = true;
    /**
     * True from start() until the preview is running or fail() runs, so isRunning() reports true
     * while the device is still opening and camera is null.
     */
    private boolean starting;

    public FaceCamera(Context context) {
        // Only the application context is stored; it is used for nothing but the camera service
        // lookup.
        this.context = context.getApplicationContext();
    }

    public void start(TextureView textureView, Listener messages) {
        // Stopping first releases any previous device, session, surface and thread and drops the
        // old listener before the new run's state is set.
        stop();
        view = textureView;
        listener = messages;
        starting = true;
        // A fresh thread per start(), because stop() quits the previous one and a quit looper
        // cannot be reused.
        thread = new HandlerThread("face-camera");
        thread.start();
        handler = new Handler(thread.getLooper());
        // If the surface already exists the camera opens now with the view's current size;
        // otherwise opening waits for onSurfaceTextureAvailable.
        if (textureView.isAvailable()) {
            openCamera(textureView.getWidth(), textureView.getHeight());
        } else {
            textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width,
                                                      int height) {
                    // After stop(), or a start() on another view, this view opens nothing.
                    if (view == textureView) openCamera(width, height);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
                                                        int height) {
                    // Keeps the crop and rotation matched to the new view size; applyTransform
                    // returns at once after stop() because view is null.
                    applyTransform(width, height);
                }

                // Returning true lets the view release the SurfaceTexture itself when it is
                // destroyed.
                @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture s) {
                    return true;
                }

                @Override public void onSurfaceTextureUpdated(SurfaceTexture s) { }
            });
        }
    }

    /** Returns the current preview frame, mirrored for a front camera, or null when the preview is not ready. */
    public Bitmap capture() {
        // The view field is read once, so a concurrent stop() clearing it cannot turn the checks
        // and the getBitmap call into a null dereference.
        TextureView current = view;
        if (current == null || !current.isAvailable()) return null;
        Bitmap frame = current.getBitmap();
        if (frame == null) return null;
        Bitmap output = frame;
        if (frontFacing) {
            Matrix mirror = new Matrix();
            // Scale -1 around the horizontal centre flips left and right: for a width of 640 the
            // pivot is 320, so x 0 lands on 640 and x 640 on 0.
            mirror.setScale(-1f, 1f, frame.getWidth() / 2f, frame.getHeight() / 2f);
            output = Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(),
                    mirror, true);
        }
        // The source is recycled only when a separate mirrored bitmap was made, so the returned
        // bitmap is never one that has been recycled.
        if (output != frame) frame.recycle();
        return output;
    }

    public boolean isRunning() {
        // Covers both the opening phase, when camera is still null, and the phase after onOpened
        // has stored a device.
        return camera != null || starting;
    }

    public void stop() {
        // Clearing starting and listener first means any callback that arrives during or after
        // teardown finds no listener in fail() or notifyReady().
        starting = false;
        listener = null;
        if (session != null) {
            try {
                // A RuntimeException from close is swallowed so the device, surface and thread
                // below are still released.
                session.close();
            } catch (RuntimeException ignored) {
            }
            session = null;
        }
        if (camera != null) {
            camera.close();
            camera = null;
        }
        if (previewSurface != null) {
            previewSurface.release();
            previewSurface = null;
        }
        if (thread != null) {
            // quitSafely lets messages already queued on the thread finish before its looper ends.
            thread.quitSafely();
            thread = null;
            handler = null;
        }
        // A null view is the signal onOpened and the surface listener check to give up on a start
        // that was stopped.
        view = null;
    }

    private void openCamera(int viewWidth, int viewHeight) {
        CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        if (manager == null) {
            fail("This device has no camera service.");
            return;
        }
        try {
            // Null only when the device lists no cameras at all; a list without a front camera
            // yields its first camera.
            String id = frontCameraId(manager);
            if (id == null) {
                fail("No front camera was found on this device.");
                return;
            }
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
            Integer orientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            if (orientation != null) sensorOrientation = orientation;
            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            // Derived from the chosen camera, so a fallback camera that is not front-facing is
            // neither mirrored in capture() nor in the preview transform.
            frontFacing = facing != null
                    && facing == CameraCharacteristics.LENS_FACING_FRONT;
            StreamConfigurationMap map = characteristics.get(
                    CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // A missing stream configuration map passes null, which makes choosePreviewSize fall
            // back to 640x480.
            previewSize = choosePreviewSize(map == null
                    ? null
                    : map.getOutputSizes(SurfaceTexture.class));
            // The transform is set before the device opens, using the view size handed in;
            // notifyReady applies it again with the laid-out size.
            applyTransform(viewWidth, viewHeight);
            // The outcome arrives in stateCallback on the background handler; this call itself
            // returns before the device is open.
            manager.openCamera(id, stateCallback, handler);
        } catch (CameraAccessException | IllegalArgumentException | IllegalStateException e) {
            fail("The camera could not be opened.");
        } catch (SecurityException e) {
            // openCamera throws SecurityException when the camera permission is missing, which
            // gets its own message.
            fail("Camera permission is not granted.");
        }
    }

    /**
     * Scans the ids in list order and returns the first front-facing one, else the first id seen,
     * else null for an empty list.
     */
    private String frontCameraId(CameraManager manager) throws CameraAccessException {
        String fallback = null;
        for (String id : manager.getCameraIdList()) {
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(id);
            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) return id;
            if (fallback == null) fallback = id;
        }
        return fallback;
    }

    /**
     * Picks the smallest area among sizes whose width is between 640 and 1920, or among all sizes
     * when none fits; for 1920x1080, 1280x720 and 320x240 the range keeps the first two and
     * 1280x720 wins.
     */
    private Size choosePreviewSize(Size[] sizes) {
        if (sizes == null || sizes.length == 0) return new Size(640, 480);
        List<Size> usable = new ArrayList<>();
        for (Size size : sizes) {
            if (size.getWidth() >= 640 && size.getWidth() <= 1920) usable.add(size);
        }
        if (usable.isEmpty()) Collections.addAll(usable, sizes);
        Size best = usable.get(0);
        for (Size size : usable) {
            // Areas are compared as long so large width times height products cannot overflow int.
            if ((long) size.getWidth() * size.getHeight() < (long) best.getWidth() * best.getHeight()) {
                best = size;
            }
        }
        return best;
    }

    private void applyTransform(int viewWidth, int viewHeight) {
        TextureView current = view;
        // Nothing can be computed before a preview size exists or while the view has not been
        // measured, so those cases leave the current transform in place.
        if (current == null || previewSize == null || viewWidth == 0 || viewHeight == 0) return;

        // A view without a display, such as one not yet attached, is treated as unrotated.
        int displayRotation = current.getDisplay() == null
                ? Surface.ROTATION_0
                : current.getDisplay().getRotation();
        final int rotation = surfaceRotationDegrees(displayRotation);
        // Example: a front sensor at 270 on an unrotated display gives 270, a quarter turn; the
        // same sensor with the display at 90 gives 180, no quarter turn.
        final int correction = relativeRotationDegrees(sensorOrientation, rotation, frontFacing);

        float scaleX;
        float scaleY;
        boolean quarterTurn = correction % 180 != 0;
        // A sensor at 0 pairs the preview width and height with the view axes the opposite way
        // from every other sensor orientation.
        if (sensorOrientation == 0) {
            scaleX = (float) viewWidth / (quarterTurn ? previewSize.getWidth() : previewSize.getHeight());
            scaleY = (float) viewHeight / (quarterTurn ? previewSize.getHeight() : previewSize.getWidth());
        } else {
            scaleX = (float) viewWidth / (quarterTurn ? previewSize.getHeight() : previewSize.getWidth());
            scaleY = (float) viewHeight / (quarterTurn ? previewSize.getWidth() : previewSize.getHeight());
        }
        // Taking the larger scale makes the preview cover the whole view and crop the overflow;
        // for a 1080x1920 view, a 640x480 preview and a 270 front sensor at rotation 0, scaleX is
        // 2.25, scaleY is 3 and fill is 3.
        float fill = Math.max(scaleX, scaleY);

        Matrix transform = new Matrix();
        float centerX = viewWidth / 2f;
        float centerY = viewHeight / 2f;
        if (quarterTurn) {
            // Continuing that example, the matrix scales x by 3/2.25, about 1.33, and y by 1, both
            // around the view centre.
            transform.setScale(fill / scaleX, fill / scaleY, centerX, centerY);
        } else {
            // Without a quarter turn each axis also takes the inverse view aspect; for a 1920x1080
            // view, a 640x480 preview and a 270 front sensor at rotation 90, scaleX is 3, scaleY
            // 2.25, and the scales become 0.75 and about 1.78.
            float swappedX = (float) viewHeight / viewWidth / scaleY * fill;
            float swappedY = (float) viewWidth / viewHeight / scaleX * fill;
            transform.setScale(swappedX, swappedY, centerX, centerY);
        }
        // Rotating by the negative display rotation counters the screen's own rotation, around the
        // same centre as the scale.
        transform.postRotate(-rotation, centerX, centerY);
        // Applied after rotation, this mirrors the front preview horizontally about the view
        // centre.
        if (frontFacing) transform.postScale(-1f, 1f, centerX, centerY);
        current.setTransform(transform);
    }

    /**
     * Rotation between the sensor and the display, in degrees from 0 to 359. The display rotation
     * is subtracted for a front camera and added for any other camera.
     */
    static int relativeRotationDegrees(int sensorRotation, int displayRotation,
                                       boolean frontFacing) {
        int direction = frontFacing ? 1 : -1;
        // Adding 360 keeps the sum non-negative before the modulo: front sensor 90 with display
        // 270 gives 180, and a rear sensor 90 with display 270 gives 720 % 360 = 0.
        return (sensorRotation - displayRotation * direction + 360) % 360;
    }

    private void startPreview() {
        CameraDevice device = camera;
        TextureView current = view;
        // After stop() or a device error there is nothing to preview, so this returns without
        // reporting.
        if (device == null || current == null) return;
        SurfaceTexture surfaceTexture = current.getSurfaceTexture();
        if (surfaceTexture == null) {
            fail("The camera preview surface went away.");
            return;
        }
        if (previewSize != null) {
            // Sizes the camera's buffers to previewSize, the same size applyTransform scales
            // against.
            surfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
        }
        Surface surface = new Surface(surfaceTexture);
        // Stored so stop() can release the Surface.
        previewSurface = surface;
        try {
            CaptureRequest.Builder request =
                    device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            request.addTarget(surface);
            device.createCaptureSession(Collections.singletonList(surface),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(CameraCaptureSession captureSession) {
                            // A null camera means stop() or a device error came first, so this
                            // session is neither stored nor started.
                            if (camera == null) return;
                            session = captureSession;
                            try {
                                // Continuous autofocus is set on the builder before the repeating
                                // request is built from it.
                                request.set(CaptureRequest.CONTROL_AF_MODE,
                                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                captureSession.setRepeatingRequest(request.build(), null, handler);
                                // Cleared only after the repeating request was accepted, so
                                // isRunning() now depends on camera alone.
                                starting = false;
                                notifyReady();
                            } catch (CameraAccessException | IllegalStateException e) {
                                fail("The camera preview could not be started.");
                            }
                        }

                        @Override
                        public void onConfigureFailed(CameraCaptureSession captureSession) {
                            fail("The camera preview could not be configured.");
                        }
                    }, handler);
        } catch (CameraAccessException | IllegalStateException e) {
            fail("The camera preview could not be started.");
        }
    }

    /**
     * The listener is read once here, and onReady runs on the view's thread after the transform is
     * recomputed with the view's laid-out size.
     */
    private void notifyReady() {
        TextureView current = view;
        Listener callback = listener;
        if (current == null || callback == null) return;
        current.post(() -> {
            applyTransform(current.getWidth(), current.getHeight());
            callback.onReady();
        });
    }

    /**
     * Ends the starting phase, then delivers the message to the listener if one is still set; with
     * no listener, as after stop(), the message is dropped.
     */
    private void fail(String message) {
        starting = false;
        Listener callback = listener;
        TextureView current = view;
        if (callback == null) return;
        // With a view present the error is posted to the view's thread; without one it is
        // delivered directly on the calling thread.
        if (current == null) callback.onError(message);
        else current.post(() -> callback.onError(message));
    }

    /**
     * Converts a Surface rotation constant to degrees; any unrecognised value counts as 0.
     */
    static int surfaceRotationDegrees(int displayRotation) {
        switch (displayRotation) {
            case Surface.ROTATION_90: return 90;
            case Surface.ROTATION_180: return 180;
            case Surface.ROTATION_270: return 270;
            case Surface.ROTATION_0:
            default: return 0;
        }
    }

    /**
     * All three callbacks run on the background handler passed to openCamera.
     */
    private final CameraDevice.StateCallback stateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice openedCamera) {
            // stop() ran while the camera was opening, so nothing would ever close this device.
            if (view == null) {
                // Closing here releases a device that arrived after stop() cleared view.
                openedCamera.close();
                return;
            }
            camera = openedCamera;
            startPreview();
        }

        @Override
        public void onDisconnected(CameraDevice disconnectedCamera) {
            // A disconnect closes the device. It is reported only while the camera is still
            // starting, since the listener then waits for onReady or onError.
            disconnectedCamera.close();
            // The device is dropped so isRunning() and startPreview() no longer see it.
            camera = null;
            if (starting) fail("The camera could not be opened.");
        }

        @Override
        public void onError(CameraDevice errorCamera, int error) {
            // Any device error closes the device and reports to the listener, whether the camera
            // was still starting or already previewing.
            errorCamera.close();
            camera = null;
            fail("The camera reported an error and stopped.");
        }
    };
}
