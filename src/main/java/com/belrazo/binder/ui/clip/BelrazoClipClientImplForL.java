/*
 * Records an on-screen view into one MP4 file, optionally composited with camera preview frames,
 * by drawing each frame onto a MediaRecorder input surface and splitting the recording into one
 * segment file per pause. Camera frames arrive through onDataAvailable, are converted to bitmaps
 * on a lazily created background HandlerThread and published through the volatile
 * cameraBitmapInfo. Meanwhile CaptureRunnable on the main handler snapshots the recorded view into
 * a small BitmapPool, and CompositeRunnable on the background handler draws the camera frame, the
 * latest snapshot or both onto the recorder surface. The frameReady flag lets a new camera frame
 * through only after a composite pass has run. Call setRecordedView and setCameraView before
 * startRecording with a path; stopRecording records a short silent watermark segment, if the
 * listener supplies a watermark, and then buildFinalVideo joins all segments into outputPath.
 */
package com.belrazo.binder.ui.clip;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RSIllegalArgumentException;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicYuvToRGB;
import android.renderscript.Type;
import android.view.Surface;
import android.view.View;

import com.coremedia.iso.boxes.Container;
import com.google.android.cameraview.CameraView;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The BelrazoClipClent class for Android 5.0+.
 *
 * <h1>Implementation details:</h1>
 * 1. To clip a video, two handlers and threads are used: one main handler to capture the
 * view snapshot at a specific FPS;
 * another one background handler to convert the camera frames and paint them together with the
 * snapshots to the media codec surface. <p/>
 * 2. MR/recorded video frame rate is capped at maximum {@link #frameRate}, which is limited by the
 * official CamcorderProfile. <p/>
 * 3. Due to the frame rate limit and the time costing is uncertain in current devices, the actual
 * frame rate could be lower.<p/>
 * 4. The last one capture bitmap will be painted over the composite canvas if the camera preview
 * frame is abandoned by system or some error is occurred.<p/>
 * 5. To decrease the video size, the giving video size will be multiplied by the {@link #scale}.
 * By default, the scale is 1 (i.e. 100% of full size). This also decreases CPU load and increases
 * the actual frame rate.<p/>
 */
public class BelrazoClipClientImplForL implements CameraView.b_2, BelrazoClipClient {
    /**
     * The tag is taken from the interface, so log lines from this class appear under the
     * interface's simple name.
     */
    private static final String TAG = BelrazoClipClient.class.getSimpleName();

    /**
     * The scale used to decrease the video size.
     */
    private float scale = 1.0f;

    /**
     * The limited max frame rate of video.
     */
    private int frameRate = 10;
    /**
     * Derived once from the initial rate, so 1000 / 10 = 100 ms; startRecording recomputes it only
     * when the profile's rate is lower, e.g. 8 fps gives 125 ms.
     */
    private int frameInterval = 1000 / frameRate;

    /**
     * Encoder frame size, set in startRecording as the recorded view's size times scale and
     * rounded up to an even number; it also feeds the size estimate and the watermark scaling.
     */
    private int videoWidth;
    private int videoHeight;

    /**
     * Paths of finished segments in recording order; a segment is appended only when
     * MediaRecorder.stop succeeds, and buildFinalVideo clears the list.
     */
    private final List<String> videoClips = new ArrayList<>();
    private MediaRecorder mediaRecorder;
    /**
     * Set by pauseRecording and cleared by resume and stop; between segments recording is false,
     * so isRecordingStarted also counts paused as started.
     */
    private boolean paused;
    private boolean recording = false;
    /**
     * Wall-clock start of the most recently started segment, reset on every segment including the
     * watermark one, and passed to onRecordStopped.
     */
    private long startTime;
    private String currentClipPath;
    /**
     * Assigned only when startRecording gets a non-null path; resumes pass null and keep the first
     * session's path.
     */
    private String outputPath;

    // Input surface of the media recorder
    private volatile Surface surface;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this object; the
     * capture and watermark runnables run there.
     */
    private final Handler mainHandler = new Handler();
    private Runnable captureRunnable;

    // To composite the capture and camera preview, then draw on surface
    private Handler backgroundHandler;
    /**
     * Written on the main thread when a segment starts or stops, and re-posted by the runnable
     * itself on the background thread.
     */
    private volatile Runnable compositeRunnable;

    // Watermark for the captured video
    private boolean hasWatermark = true;
    /**
     * Built from a view snapshot when the final segment starts, drawn by WatermarkRunnable and
     * recycled once that segment ends; startRecorder builds a new one when it is null or recycled.
     */
    private Bitmap watermark;
    /**
     * Frames drawn into the watermark segment; the segment ends at frameRate / 2 frames (5 at 10
     * fps), and stopCurrentRecording resets the count.
     */
    private int watermarkCount;// should be less than frameRate / 2
    private Runnable watermarkRunnable;

    // To capture and compose the video
    private final Context context;
    /**
     * Created once in the constructor and reused for every raw YUV frame conversion.
     */
    private final RenderScript renderScript;
    private final ScriptIntrinsicYuvToRGB yuvToRgb;
    /**
     * Subtracted from the camera view's on-screen y so its position matches canvas coordinates,
     * where the recorded view's snapshot is drawn at the origin.
     */
    private final int topOffset;

    /**
     * Holds camera view geometry captured when a preview frame arrives, plus the bitmap filled in
     * later on the background thread; it is published only after setBitmap, so the compositor
     * never sees geometry without a bitmap from this path.
     */
    private class CameraBitmapInfo {
        private Bitmap bitmap;
        private int bitmapHeight;
        private int bitmapWidth;
        private int rotation;
        private boolean viewVisible;

        private final int viewHeight;
        private final int viewWidth;
        private final int facing;
        private final int[] viewPosition = new int[2];

        CameraBitmapInfo(CameraView view) {
            // True when the camera view covers the recorded view; the compositor then draws the
            // camera frame alone.
            viewVisible = isCameraReady(view, recordedView);
            facing = view.getFacing();
            viewHeight = view.getHeight();
            viewWidth = view.getWidth();
            // Fills viewPosition with the view's x and y in screen coordinates.
            view.getLocationOnScreen(viewPosition);
        }

        @Override
        public String toString() {
            return "CameraBitmapInfo=[bitmap=" + bitmap + ", bitmapHeight=" + bitmapHeight + ", bitmapWidth=" + bitmapWidth +
                    ", rotate=" + rotation +  ", viewHeight=" + viewHeight + ", viewWidth=" + viewWidth +
                    ", viewPosition=" + viewPosition[0] + "-" + viewPosition[1] +
                    ", facing=" + facing + "]";
        }

        /**
         * w and h are the bitmap size before rotation; drawCameraFrame applies the degrees when
         * painting.
         */
        void setBitmap(Bitmap bitmap, int w, int h, int degrees) {
            this.bitmap = bitmap;
            bitmapWidth = w;
            bitmapHeight = h;
            rotation = degrees;
        }
    }

    /**
     * Starts true so the first preview frame is accepted; a composite pass sets it true and
     * publishing a frame sets it false.
     */
    private volatile boolean frameReady = true;
    private volatile CameraBitmapInfo cameraBitmapInfo;
    private CameraView cameraView;
    private View recordedView;
    /**
     * Reallocated only when the raw frame byte length changes; lastFrameSize of 0 means none has
     * been allocated yet.
     */
    private Allocation inputAllocation;
    private Allocation outputAllocation;
    private int lastFrameSize = 0;
    /**
     * Keeps at most three view snapshots; adding a fourth drops and recycles the oldest.
     */
    private final BitmapPool bitmapPool = new BitmapPool(3);

    private BelrazoClipClient.OnRecordListener listener;

    /**
     * Snapshots the recorded view only when isCameraReady fails, because when the camera covers
     * the view the compositor can draw the camera frame alone; it reschedules itself until
     * stopCurrentRecording removes it.
     */
    private class CaptureRunnable implements Runnable {

        /**
         * {@inheritDoc}
         */
        @Override
        public void run() {
            long start = SystemClock.uptimeMillis();

            if (!isCameraReady(cameraView, recordedView)) {
                if (recordedView == null) {
                    Log.w(TAG, "Skip to capture: view is null");
                } else {
                    // The drawing cache bitmap belongs to the view, so a mutable copy is made; the
                    // pool and the compositor later recycle that copy, not the cache.
                    recordedView.setDrawingCacheEnabled(true);
                    Bitmap src = recordedView.getDrawingCache();
                    Bitmap bitmap = src.copy(src.getConfig(), true);
                    recordedView.setDrawingCacheEnabled(false);
                    bitmapPool.addBitmap(bitmap);
                }
            }

            // Keeps the tick period near frameInterval: at 100 ms, a capture taking 30 ms is
            // re-posted after 70 ms, and an overrun is re-posted at once.
            long used = SystemClock.uptimeMillis() - start;
            if (used > frameInterval) {
                mainHandler.post(captureRunnable);
            } else {
                mainHandler.postDelayed(captureRunnable, frameInterval - used);
            }
        }
    }

    /**
     * The latest recording configuration.
     */
    private static final class RecordingInfo {
        final int width;
        final int height;
        final int frameRate;

        RecordingInfo(int w, int h, int fr) {
            width = w;
            height = h;
            frameRate = fr;
        }

        @Override
        public String toString() {
            return "RecordingInfo{" +
                    "width=" + width +
                    ", height=" + height +
                    ", frameRate=" + frameRate +
                    '}';
        }
    }

    /**
     * The context is cast to Activity, so any other Context type throws ClassCastException here.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public BelrazoClipClientImplForL(Context context) {
        this.context = context;

        // Use to correct position of camera preview.
        Rect frame = new Rect();
        ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // Top edge of the window's visible display frame, captured once for the lifetime of this
        // object.
        topOffset = frame.top;

        renderScript = RenderScript.create(context);
        yuvToRgb = ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public long getRecordingFileSize() {
        // Sums the finished segment files, the segment being written while recording, and a fixed
        // estimate of width * height * 4 * 3 / 100; for 720x1280 that adds 921,600 * 12 / 100 =
        // 110,592 bytes.
        long size = 0;
        for (String path : videoClips) {
            File file = new File(path);
            if (file.exists()) {
                size += file.length();
            }
        }

        // Outside a segment the current path has already been appended to videoClips when stop
        // succeeded, so it is only added here while recording.
        if (recording) {
            File file = new File(currentClipPath);
            if (file.exists()) {
                size += file.length();
            }
        }

        // Plus an estimate derived from the video frame size.
        return size + (videoWidth * videoHeight * 4L * 3) / 100;
    }

    @Override
    public boolean isRecordingPaused() {
        return paused;
    }

    @Override
    public boolean isRecordingStarted() {
        return recording || paused;
    }

    /**
     * {@inheritDoc}
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onDataAvailable(final byte[] data, final int format,
                                final int width, final int height, final int rotation) {
        // Drops frames until the previous published frame has gone through a composite pass, and
        // whenever no camera view is set.
        if (!frameReady || cameraView == null) {
            return;
        }

        // Geometry is read now, when the frame arrives, rather than later on the background
        // thread.
        final CameraBitmapInfo info = new CameraBitmapInfo(cameraView);

        // Frames outside an active segment are ignored, including the silent watermark segment,
        // since only a segment with recording true and paused false passes.
        if (!recording || paused) {
            return;
        }

        // Format 1: raw YUV frame, converted with RenderScript
        if (format == 1) {
            // The input is a one-dimensional byte allocation of the frame's length and the output
            // is width x height RGBA; both are rebuilt only when the byte length changes.
            if (lastFrameSize == 0 || lastFrameSize != data.length) {
                Type.Builder yuvType =
                        new Type.Builder(renderScript, Element.U8(renderScript)).setX(data.length);
                inputAllocation =
                        Allocation.createTyped(renderScript, yuvType.create(), Allocation.USAGE_SCRIPT);
                Type.Builder rgbaType = new Type.Builder(renderScript, Element.RGBA_8888(renderScript)).setX(width).setY(height);
                outputAllocation =
                        Allocation.createTyped(renderScript, rgbaType.create(), Allocation.USAGE_SCRIPT);
                lastFrameSize = data.length;
             }
        }

        // Convert data to bitmap at background thread to avoid blocking UI thread.
        Handler handler = getBackgroundHandler();
        // getBackgroundHandler creates the thread on the first frame if startRecorder has not done
        // so.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (format == 1) {
                    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                    try {
                        // On RSIllegalArgumentException the frame is dropped before publishing, so
                        // frameReady stays true and the next preview frame is accepted.
                        inputAllocation.copyFrom(data);
                         yuvToRgb.setInput(inputAllocation);
                         yuvToRgb.forEach(outputAllocation);
                         outputAllocation.copyTo(bitmap);
                    } catch (RSIllegalArgumentException e) {
                        // bad input sizes or types
                        Log.e(TAG, "Error when convert.", e);
                        return;
                    }
                    info.setBitmap(bitmap, width, height, rotation);
                } else {
                    // Other formats are decoded as image data; this first pass reads only the
                    // dimensions.
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    int imageWidth = options.outWidth;
                    int imageHeight = options.outHeight;

                    // inSampleSize is the truncated inverse of scale: scale 1 gives 1, 0.7 gives
                    // 1.43 truncated to 1, and 0.4 gives 2.5 truncated to 2, so a 1920x1080 image
                    // is recorded as 960x540.
                    int sampleSize = (int) (1.0 / scale);
                    options = new BitmapFactory.Options();
                    options.inSampleSize = sampleSize;

                    int bitmapWidth = imageWidth / sampleSize;
                    int bitmapHeight = imageHeight / sampleSize;

                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    info.setBitmap(bitmap, bitmapWidth, bitmapHeight, rotation);
                }

                // The info is published before frameReady is cleared, so onDataAvailable skips
                // frames until CompositeRunnable sets the flag again.
                cameraBitmapInfo = info;
                frameReady = false;
            }
        });
    }

    @Override
    public void pauseRecording() {
        Log.d(TAG, "pauseRecording");
        // paused is set before the segment closes, so canComposite in a running composite pass
        // already fails.
        paused = true;
        stopCurrentRecording();
        if (listener != null) {
            listener.onRecordPaused();
        }
    }

    @Override
    public void resumeRecording() {
        Log.d(TAG, "resumeRecording");
        paused = false;
        // A null path keeps the scale, video size, frame rate and output path of the first start;
        // the new segment takes the next index in videoClips.
        startRecording(null);

        if (listener != null) {
            listener.onRecordResumed();
        }
    }

    @Override
    public void setCameraView(CameraView view) {
        Log.d(TAG, "setCameraView: " + view);

        // Clearing the published frame stops the compositor from drawing a camera frame for a
        // removed view.
        if (view == null) {
            cameraBitmapInfo = null;
        }

        // The preview callback moves from the old view to the new one; setting the same view again
        // changes nothing.
        if (this.cameraView != view) {
            if (this.cameraView != null) {
                this.cameraView.setPreviewCallback(null);
            }

            this.cameraView = view;
            if (this.cameraView != null) {
                this.cameraView.setPreviewCallback(this);
            }
        }
    }

    @Override
    public void setOnRecordListener(OnRecordListener listener) {
        this.listener = listener;
    }

    @Override
    public void setRecordedView(View view) {
        this.recordedView = view;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void startRecording(String outputPath) {
        Log.d(TAG, "startRecording");

        // A non-null path starts a new session, so size, scale and frame rate are recomputed;
        // recordedView must already be set.
        if (outputPath != null) {
            RecordingInfo info = getRecordingInfo();
            scale = 1.0f;

            int realViewWidth = recordedView.getWidth();
            int realViewHeight = recordedView.getHeight();
            // Both orientations are tested, so the scaled view fits the profile whether it is
            // taken as width x height or rotated.
            if (realViewWidth > info.width || realViewHeight > info.height
                    || realViewHeight > info.width || realViewWidth > info.height) {
                // The loop lowers scale by 0.1 until the view fits the profile size in both
                // orientations; for a 1440x2560 view against a 1080x1920 profile it stops near
                // 0.7, since 2560*0.7 = 1792 fits within 1920 but 2560*0.8 = 2048 does not. The
                // scale is reset to 1 above, so each start begins from full size.
                while (true) {
                    // The subtraction happens inside the first comparison, before anything is
                    // tested, so the first candidate scale is 0.9.
                    if (realViewWidth*(scale -= 0.1f) <= info.width && realViewHeight*scale <= info.height
                            && realViewWidth*scale <= info.height && realViewHeight*scale <= info.width) {
                        break;
                    }
                }
            }

            // Truncation can make a side odd; the next lines bump it up, so a width of 1001
            // becomes 1002.
            videoWidth = (int) (realViewWidth * scale);
            videoHeight = (int) (realViewHeight * scale);
            // Make sure that video width and height cannot be odd number.
            videoWidth = videoWidth % 2 == 1 ? videoWidth + 1 : videoWidth;
            videoHeight = videoHeight % 2 == 1 ? videoHeight + 1 : videoHeight;

            // The rate is only ever lowered to the profile's rate, never raised, and the field
            // keeps the lowered value for later sessions on this object.
            if (this.frameRate > info.frameRate) {
                frameRate = info.frameRate;
                frameInterval = 1000 / frameRate;
            }
            Log.d(TAG, "Record parameters: mScale = " + scale +
                    ", mVideoWidth = " + videoWidth +
                    ", mVideoHeight = " + videoHeight +
                    ", mFrameRate = " + frameRate);

            this.outputPath = outputPath;
        }

        // A normal segment records mic audio; onRecordStarted fires only for a fresh start, while
        // resumes report through onRecordResumed.
        boolean started = startRecorder(false);
        if (outputPath != null && started) {
            if (listener != null) {
                listener.onRecordStarted();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void stopRecording() {
        Log.d(TAG, "stopRecording");
        // If a pause already closed the segment, stopCurrentRecording returns at once;
        // startRecorder(true) then records the watermark segment or builds the final video
        // directly.
        paused = false;

        stopCurrentRecording();
        startRecorder(true);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void stopCurrentRecording() {
        Log.d(TAG, "stopCurrentRecording");

        // Returns when no segment is active, so a stop after a pause does not stop the recorder
        // twice.
        if (!recording) {
            return;
        }

        // Removing the queued callbacks ends the capture, watermark and composite loops; the
        // composite loop also checks canComposite, which fails once surface is null.
        mainHandler.removeCallbacks(captureRunnable);
        captureRunnable = null;

        bitmapPool.clear();

        mainHandler.removeCallbacks(watermarkRunnable);
        watermarkRunnable = null;

        backgroundHandler.removeCallbacks(compositeRunnable);
        compositeRunnable = null;

        // If stop throws, the segment is left out of videoClips, but the recorder is still reset
        // and released in the finally block.
        try {
            mediaRecorder.stop();
            videoClips.add(currentClipPath);
        } catch (Throwable e) {
            Log.e(TAG, "Error when stop recorder.", e);
        } finally {
            // Clearing surface first makes canComposite fail in any composite pass still running
            // on the background thread.
            surface = null;
            mediaRecorder.reset();
            mediaRecorder.release();
            mediaRecorder = null;
        }

        recording = false;
        // The count is reset so the next watermark segment starts from zero.
        watermarkCount = 0;
    }

    private void buildFinalVideo() {
        try {
            // With no finished segments the listener gets a null path and a start time of 0.
            if (videoClips.size() <= 0) {
                listener.onRecordStopped(null, 0);
                Log.e(TAG, "mVideoClips.size() <=0");
                return;
            }

            // The watermark segment is the last clip; appending it five more times makes it play
            // six times in all.
            if (hasWatermark) {
                // Duplicate last video 5 times
                String watermarkPath = videoClips.get(videoClips.size() - 1);
                for (int i = 0; i < 5; i++) {
                    videoClips.add(watermarkPath);
                }
                getRecordingFileSize();
            }

            List<Movie> clips = new ArrayList<>(videoClips.size());
            for (String clip : videoClips) {
                Movie mov = MovieCreator.build(clip);
                clips.add(mov);
            }

            List<Track> videoTracks = new LinkedList<>();
            List<Track> audioTracks = new LinkedList<>();
            // Tracks are split by handler type and kept in clip order, so clips recorded without
            // audio add only to the video list; AppendTrack joins each list into one continuous
            // track.
            for (Movie m : clips) {
                for (Track t : m.getTracks()) {
                    if (t.getHandler().equals("soun")) {
                        audioTracks.add(t);
                    }
                    if (t.getHandler().equals("vide")) {
                        videoTracks.add(t);
                    }
                }
            }

            Movie result = new Movie();
            if (!audioTracks.isEmpty()) {
                result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
            }
            if (!videoTracks.isEmpty()) {
                result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
            }

            // DefaultMp4Builder lays out the combined movie, which is written to outputPath
            // through a FileChannel.
            Container out = new DefaultMp4Builder().build(result);
            FileChannel fc = new RandomAccessFile(outputPath, "rw").getChannel();
            Log.d(TAG, "Write to " + outputPath);
            out.writeContainer(fc);
            fc.close();

            // Delete clip files
            String path;
            // Segment files are named by their index in videoClips, so deleting by index reaches
            // them; deleteQuietly ignores names that do not exist.
            for (int i = 0; i < videoClips.size(); i++) {
                 path = context.getCacheDir() + "/" + i + ".mp4";
                 org.apache.commons.io.FileUtils.deleteQuietly(new File(path));
            }

            // startTime here is the start of the last segment recorded, which is the watermark
            // segment when one was made.
            listener.onRecordStopped(outputPath, startTime);
        } catch (IOException e) {
            Log.e(TAG, "Error when build audio track", e);
            if (listener != null) {
                listener.onRecordError();
            }
        }
        videoClips.clear();

        // The background thread is ended here; quitSafely lets already queued messages run first,
        // and the next session's getBackgroundHandler starts a new thread.
        if (backgroundHandler != null) {
            // Before Android 4.3, use quit() instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                backgroundHandler.getLooper().quitSafely();
            } else {
                backgroundHandler.getLooper().quit();
            }
            backgroundHandler = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private boolean startRecorder(boolean stop) {
        // With stop true, a watermark is built once from a view snapshot, scaled to the video size
        // when scale is below 1; a null result from the listener skips the watermark segment and
        // builds the final video at once.
        if (stop && (watermark == null || watermark.isRecycled())) {
            // Use Drawing Cache Mode to create the bitmap
            recordedView.setDrawingCacheEnabled(true);
            Bitmap bmp = scale < 1
                    ? Bitmap.createScaledBitmap(recordedView.getDrawingCache(), videoWidth, videoHeight, false)
                    : recordedView.getDrawingCache().copy(recordedView.getDrawingCache().getConfig(), true);
            watermark = listener.onCreateVideoWatermark(bmp);
            recordedView.setDrawingCacheEnabled(false);
            if (watermark == null) {
                hasWatermark = false;
                buildFinalVideo();
                return true;
            }
            hasWatermark = true;
        }

        // Create a new media recorder
        mediaRecorder = new MediaRecorder();

        Log.d(TAG, "MediaRecorder({}) created!", mediaRecorder);

        // MediaRecorder expects sources before the output format, and encoders, size and output
        // file after it, then prepare and start; the watermark segment gets no audio source or
        // encoder.
        if (!stop) {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);

        if (!stop) {
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        }
        mediaRecorder.setVideoFrameRate(frameRate);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);

        mediaRecorder.setVideoSize(videoWidth, videoHeight);
        // 3500kbps
        mediaRecorder.setVideoEncodingBitRate(3500 * 1000);

        // Each segment file is named by the current clip count: the first is 0.mp4, after one
        // pause 1.mp4, and the watermark segment takes the next index.
        currentClipPath = context.getCacheDir() + "/" + videoClips.size() + ".mp4";
        org.apache.commons.io.FileUtils.deleteQuietly(new File(currentClipPath));// Delete the file if exists
        Log.d(TAG, "Write to " + currentClipPath);

        mediaRecorder.setOutputFile(currentClipPath);

        try {
            // recording is set before prepare and reset in the catch block, so a failed start
            // leaves the object not recording.
            recording = true;
            mediaRecorder.prepare();
            // With a SURFACE video source, the input surface is available once prepare has
            // succeeded.
            surface = mediaRecorder.getSurface();
            Log.d(TAG, "Surface({}) retrieved.", surface);
            mediaRecorder.start();

            startTime = System.currentTimeMillis();
            if (stop) {
                // The watermark segment is fed only by WatermarkRunnable on the main handler; no
                // capture or composite loop runs.
                watermarkRunnable = new WatermarkRunnable();
                mainHandler.post(watermarkRunnable);
            } else {
                // Capture the recorded view at the frame rate
                captureRunnable = new CaptureRunnable();
                // Compositing starts two intervals later, e.g. 200 ms at 10 fps, so the capture
                // loop has had two ticks to fill the pool.
                mainHandler.post(captureRunnable);

                // The capture is used when the camera frame is null.
                // In other words, the camera frame is used when the camera frame is ready.
                getBackgroundHandler();
                // getBackgroundHandler above ensures the thread exists before backgroundHandler is
                // used directly.
                compositeRunnable = new CompositeRunnable();
                // Start compositing after two frame intervals
                backgroundHandler.postDelayed(compositeRunnable, frameInterval*2);
            }

            return true;
        } catch (Throwable e) {
            Log.e(TAG, "startRecording: ", e);
            recording = false;

            if (listener != null) {
                listener.onRecordError();
            }
        }

        return false;
    }

    private Handler getBackgroundHandler() {
        // Lazily starts one HandlerThread named "background"; buildFinalVideo quits it and clears
        // the field.
        if (backgroundHandler == null) {
            HandlerThread handlerThread = new HandlerThread("background");
            handlerThread.start();
            backgroundHandler = new Handler(handlerThread.getLooper());
        }
        return backgroundHandler;
    }

    /**
     * Reads the camcorder profile and returns its size, oriented like the screen.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private RecordingInfo getRecordingInfo() {
        // The profile size is used as-is in landscape and swapped otherwise, so a 1920x1080
        // profile becomes 1080x1920 in portrait.
        boolean isLandscape = context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;

        CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        // Without a QUALITY_HIGH profile, 640x480 at 30 fps is assumed.
        int cameraWidth = profile != null ? profile.videoFrameWidth : 640;
        int cameraHeight = profile != null ? profile.videoFrameHeight : 480;
        int cameraFrameRate = profile != null ? profile.videoFrameRate : 30;

        Log.d(TAG, "CamcorderProfile: cameraWidth = " + cameraWidth +
                ", cameraHeight = " + cameraHeight +
                ", cameraFrameRate = " + cameraFrameRate +
                ", isLandscape = " + isLandscape);

        if (!isLandscape) {
            return new RecordingInfo(cameraHeight, cameraWidth, cameraFrameRate);
        }
        return new RecordingInfo(cameraWidth, cameraHeight, cameraFrameRate);
    }

    private class CompositeRunnable implements Runnable {
        /**
         * The most recent snapshot taken from the pool, redrawn on later passes while the pool is
         * empty.
         */
        private Bitmap lastBitmap = null;
        /**
         * Counts consecutive surface lock or post failures; a successful post resets it, and more
         * than 3 ends the loop.
         */
        private int errorCount = 0;

        /**
         * Reads surface once into a local, since the main thread can clear the field between the
         * null check and isValid.
         */
        private boolean canComposite() {
            Surface s = surface;
            return !isRecordingPaused() && backgroundHandler != null && s != null && s.isValid();
        }

        /**
         * Draws the preview bitmap center-cropped into the camera view's rectangle, translated by
         * topOffset and scaled into video coordinates.
         */
        private void drawCameraFrame(Canvas canvas) {
            if (isInfoValid(cameraBitmapInfo)) {
                Bitmap bitmap = cameraBitmapInfo.bitmap;

                final int cameraViewHeight = cameraBitmapInfo.viewHeight;
                final int cameraViewWidth = cameraBitmapInfo.viewWidth;
                final int cameraFacing = cameraBitmapInfo.facing;

                // Baseline for Preview mode
                int imageHeight = cameraBitmapInfo.bitmapHeight;
                int imageWidth = cameraBitmapInfo.bitmapWidth;

                final int rotate = cameraBitmapInfo.rotation;
                final int[] leftTop = cameraBitmapInfo.viewPosition;

                // For 90 or 270 degrees the image sides are swapped so the crop is computed in the
                // view's orientation.
                final int mod = rotate % 180;
                if (mod != 0) {
                    int temp = imageWidth;
                    imageWidth = imageHeight;
                    imageHeight = temp;
                }

                canvas.save();
                // Rotation is about the camera view's center in scaled canvas coordinates.
                if (rotate != 0) {
                    // In case the given canvas is not the video surface canvas, scale must be applied.
                    canvas.rotate(rotate, (cameraViewWidth/2 + leftTop[0]) * scale, (cameraViewHeight/2 + leftTop[1] - topOffset) * scale);
                }
                // 1: front facing camera
                if (cameraFacing == 1) {
                    // Mirrors horizontally about the view's center x for facing value 1.
                    canvas.scale(-1, 1, (cameraViewWidth/2 + leftTop[0]) * scale, 0);
                    // No need to touch y axis
                }

                // Get the center region from camera preview bitmap
                final float w = (float) cameraViewWidth  / (float) imageWidth;
                final float h = (float) cameraViewHeight / (float) imageHeight;
                // Center crop: the larger ratio wins and the other axis is trimmed; for a
                // 1080x1920 view and a 1080x1440 image, w = 1.0 and h = 1.333, so startX = (1080 -
                // 810) / 2 = 135 and startY = 0.
                final float thickest = Math.max(w, h);
                final int startX = (thickest != w)? (int) (((float) imageWidth  - cameraViewWidth  / thickest) / 2) : 0;
                final int startY = (thickest != h)? (int) (((float) imageHeight - cameraViewHeight / thickest) / 2) : 0;

                final int l = (int) (leftTop[0] * scale);
                final int t = (int) ((leftTop[1] - topOffset) * scale);
                Rect dst;
                Rect src;
                // When rotated, src uses the unrotated bitmap's axes and dst is the view rectangle
                // turned about its center; for a 1080x1920 view at scale 1, diff = 420, giving a
                // 1920x1080 rectangle shifted left and down by 420 that the canvas rotation lands
                // on the view.
                if (mod == 0) {
                    src = new Rect(startX, startY, imageWidth - startX, imageHeight - startY);
                    dst = new Rect(l, t, (int) (l + cameraViewWidth * scale), (int) (t + cameraViewHeight * scale));
                } else {
                    int diff = (int) ((cameraViewHeight - cameraViewWidth) * scale / 2f);
                    src = new Rect(startY, startX, imageHeight - startY, imageWidth - startX);
                    dst = new Rect(l - diff, t + diff, (int) (l - diff + cameraViewHeight * scale), (int) (t + diff + cameraViewWidth * scale));
                }
                canvas.drawBitmap(bitmap, src, dst, null);
                canvas.restore();
            } else {
                Log.d(TAG, "SHOULD NOT BE HERE, cameraBitmap = " + cameraBitmapInfo);
            }
        }

        @Override
        public void run() {
            // The do-while(false) lets each failure break out to the shared tail, which always
            // resets frameReady and reschedules.
            long start = SystemClock.uptimeMillis();
            do {
                if (!canComposite()) {
                    Surface s = surface;
                    Log.i(TAG, "Do NOT composite, isPaused:" + isRecordingPaused() +
                            ", mBgHandler:" + backgroundHandler + ", surfaceValid:" + (s != null && s.isValid()));
                    break;
                }

                // Snapshot data counts as ready when the pool holds one or an earlier snapshot is
                // still valid; hasCameraData means the camera view covers the recorded view.
                boolean captureReady  = isBitmapValid(bitmapPool.peekBitmap()) || isBitmapValid(lastBitmap);
                boolean cameraReady   = isInfoValid(cameraBitmapInfo);
                boolean hasCameraData = cameraBitmapInfo != null && cameraBitmapInfo.viewVisible;
                if (!captureReady && !cameraReady) {
                    Log.d(TAG, "Skip to composite: no data");
                    break;
                } else if (!captureReady && !hasCameraData) {
                    Log.d(TAG, "Skip to composite: no capture data");
                    break;
                }

                Canvas canvas = null;
                try {
                    canvas = surface.lockCanvas(null);
                } catch (Exception e) {
                    errorCount++;
                    Log.e(TAG, "lockCanvas error, surface=" + surface, e);
                    break;
                }

                // Clears the layer
                canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);

                // The camera frame alone is drawn when the camera view covers the recorded view
                if (cameraReady && hasCameraData) {
                    drawCameraFrame(canvas);
                } else {
                    // The snapshot is the background, and a ready camera frame is painted over it
                    // at the camera view's position.
                    drawLastCapture(canvas);

                    // If the camera preview bitmap is ready, it's drawn on top of the canvas
                    if (cameraReady) {
                        drawCameraFrame(canvas);
                    }
                }

                // Checked again because the main thread can end the segment while drawing; the
                // canvas is then not posted.
                if (!canComposite()) {
                    Surface s = surface;
                    Log.i(TAG, "Do NOT unlockCanvasAndPost, isPaused:" + isRecordingPaused() +
                            ", mBgHandler:" + backgroundHandler + ", surfaceValid:" + (s != null && s.isValid()));
                    break;
                }

                try {
                    // Release video surface buffer
                    surface.unlockCanvasAndPost(canvas);
                    errorCount = 0;
                } catch (Exception e) {
                    errorCount++;
                    Log.e(TAG, "unlockCanvasAndPost error, surface=" + surface, e);
                }
            } while (false);

            // Set after every pass, including skipped ones, so the next preview frame can be
            // converted.
            frameReady = true;
            // After more than three consecutive failures the loop is not rescheduled and the
            // listener gets onRecordError.
            if (errorCount > 3) {
                Log.w(TAG, "Too many errors, stop!");
                if (listener != null) {
                    listener.onRecordError();
                }
                return;
            }

            // An overrun re-posts at once; otherwise the next pass waits a full frameInterval, so
            // a 30 ms pass at 100 ms starts again about 130 ms later.
            long used = SystemClock.uptimeMillis() - start;
            // backgroundHandler is null after buildFinalVideo, which ends the loop.
            if (backgroundHandler == null) {
                Log.d(TAG, "Stop to composite video frame");
            } else if (used > frameInterval) {
                backgroundHandler.post(compositeRunnable);
            } else {
                backgroundHandler.postDelayed(compositeRunnable, frameInterval);
            }
        }

        private boolean isInfoValid(CameraBitmapInfo info) {
            return info != null && isBitmapValid(info.bitmap);
        }

        /**
         * Snapshots are view-sized, so the canvas is scaled by scale to match the video size.
         */
        private void drawLastCapture(Canvas canvas) {
            // The taken snapshot replaces lastBitmap, and the previous one is recycled because the
            // pool no longer owns it.
            Bitmap capture = bitmapPool.takeBitmap();
            if (isBitmapValid(capture)) {
                if (isBitmapValid(lastBitmap)) {
                    lastBitmap.recycle();
                }
                lastBitmap = capture;
            }

            if (isBitmapValid(lastBitmap)) {
                canvas.save();
                canvas.scale(scale, scale);
                canvas.drawBitmap(lastBitmap, 0, 0, null);
                canvas.restore();
            } else {
                Log.e(TAG, "SHOULD NOT BE HERE! No capture to draw");
            }
        }
    }

    private class WatermarkRunnable implements Runnable {

        @Override
        public void run() {
            // Each frame clears the surface and draws the watermark at the origin on the main
            // thread.
            if (watermark != null) {
                Canvas canvas = surface.lockCanvas(null);
                canvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                canvas.drawBitmap(watermark, 0, 0, null);
                surface.unlockCanvasAndPost(canvas);
                watermarkCount++;
            } else {
                Log.w(TAG, "No watermark");
            }

            // At 10 fps the loop draws 5 frames, one per 100 ms, before finishing.
            if (watermarkCount < frameRate / 2 && watermark != null) {
                mainHandler.postDelayed(watermarkRunnable, frameInterval);
            } else {
                if (isBitmapValid(watermark)) {
                    // No more use
                    watermark.recycle();
                }
                // Stop media recorder
                stopCurrentRecording();
                // The segment is stopped first so its file is complete and in videoClips before
                // the clips are joined.
                buildFinalVideo();
            }
        }
    }

    /**
     * A pool to cache the video compositing images.
     */
    private static class BitmapPool {
        /**
         * A concurrent queue, because the main thread adds snapshots while the background thread
         * peeks and takes them.
         */
        private final ConcurrentLinkedQueue<Bitmap> pool = new ConcurrentLinkedQueue<>();
        private int maxSize = 0;

        /**
         * Constructor.
         * @param size The maximum size of the cache.
         */
        BitmapPool(int size) {
            maxSize = size;
        }

        /**
         * Add the given {@link Bitmap} to this pool.
         * @param bitmap The {@link Bitmap}.
         * @return The first dropped {@link Bitmap} due to limit size (already recycled).
         */
        public Bitmap addBitmap(Bitmap bitmap) {
            Bitmap drop = null;
            // With maxSize 3, the fourth add polls the oldest bitmap before offering the new one.
            if (pool.size() >= maxSize) {
                drop = pool.poll();
            }

            pool.offer(bitmap);

            // The dropped bitmap is recycled before it is returned, so the caller receives it only
            // for identity.
            recycleBitmap(drop);
            return drop;
        }

        /**
         * FIFO.
         * @return The first added {@link Bitmap}. It is still stored in the pool.
         * If null is returned, the pool is empty.
         */
        public Bitmap peekBitmap() {
            return pool.peek();
        }

        /**
         * FIFO.
         * @return Take the first added {@link Bitmap}. It will be removed from the pool.
         * It should be recycled after used. If null is returned, no more bitmap can be taken.
         */
        public Bitmap takeBitmap() {
            // The caller owns the returned bitmap and must recycle it; drawLastCapture does this
            // through lastBitmap.
            return pool.poll();
        }

        /**
         * Remove and recycle all {@link Bitmap} in pool.
         */
        public void clear() {
            Bitmap bitmap;
            // Polls until the queue returns null; recycleBitmap ignores null, so an empty pool
            // needs one pass.
            do {
                bitmap = pool.poll();
                recycleBitmap(bitmap);
            } while (bitmap != null);
        }

        private void recycleBitmap(Bitmap bitmap) {
            if (isBitmapValid(bitmap)) {
                bitmap.recycle();
            }
        }
    }

    // ---------------------------------------------------------------------------------------------

    private static boolean isBitmapValid(Bitmap bitmap) {
        // Null and recycled bitmaps both count as unusable for drawing.
        return bitmap != null && !bitmap.isRecycled();
    }

    private static boolean isCameraReady(CameraView camera, View view) {
        // Requires both views to exist, c() to return true, and the camera view to be at least as
        // wide and tall as the recorded view.
        return camera != null && view != null && (camera.c() && camera.getWidth() >= view.getWidth() && camera.getHeight() >= view.getHeight());
    }
}
