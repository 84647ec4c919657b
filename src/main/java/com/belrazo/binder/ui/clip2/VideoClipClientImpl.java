/*
 * Records a view as a series of numbered MP4 segments through a RecordService, then joins them
 * into one output file. startRecording with a non-null path sets the video size and frame rate and
 * starts segment 0. Pause ends the current segment; resume starts the next one under the following
 * number. Stop ends the last segment, optionally records a short watermark clip with MediaRecorder
 * by drawing a bitmap onto its input surface, and then doneRecording joins every clip with
 * mp4parser, deletes the numbered files and reports through the listener. The recorded view and
 * record service must be set before the first start, and the watermark and finish steps call the
 * listener without checking it for null.
 */
package com.belrazo.binder.ui.clip2;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.CamcorderProfile;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.view.Surface;
import android.view.View;

import com.coremedia.iso.boxes.Container;
import com.google.android.cameraview.CameraView;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.belrazo.binder.ui.clip.BelrazoClipClient;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.io.FileUtils;

public class VideoClipClientImpl implements BelrazoClipClient {

    private static final String TAG = "VideoClipClientImpl";

    /**
     * Paths of finished segments in recording order; the index of the next segment is its size,
     * which also names that segment's file, and doneRecording relies on this to delete them.
     */
    private List<String> videoClips = new ArrayList<>();
    private MediaRecorder recorder;
    private boolean recording = false;
    /**
     * Target frames per second; startRecording can only lower it to the device profile's rate, and
     * nothing raises it again.
     */
    private int frameRate = 10;
    private Runnable frameTask;
    private Handler handler = new Handler();
    private int frameCount;
    /**
     * Path of the final joined file, kept from the first startRecording call; resumes pass null
     * and leave it unchanged.
     */
    private String outputFile;
    /**
     * Path of the segment being written now, added to videoClips when finishSegment closes it.
     */
    private String outputPath;
    private long startTime;
    private Surface surface;
    private Bitmap watermark;
    /**
     * Starts true; recordWaterMark sets it false when the listener returns no watermark, so
     * doneRecording then neither records nor repeats a watermark clip.
     */
    private boolean hasWaterMark = true;

    private int videoWidth;
    private int videoHeight;
    private float scale = 1.0F;
    private Context context;
    private View recordedView;
    private final int recordMode;
    private RecordService recordService;
    private OnRecordListener listener;
    /**
     * True between pause and resume; the segment is already finished then, so recording is false.
     */
    private boolean paused;

    public VideoClipClientImpl(Context context, int recordMode) {
        this.context = context;
        this.recordMode = recordMode;
    }

    @Override
    public long getRecordingFileSize() {
        // Sums the sizes of finished segments that exist on disk, plus the segment being written,
        // plus a guess for unflushed data.
        long size = 0;
        for (String fileName : videoClips) {
            File file = new File(fileName);
            if (file.exists())
                size += file.length();
        }
        if (recording) {
            File file = new File(outputPath);
            if (file.exists())
                size += file.length();
        }
        //Estimate the current file size, assume the compression ratio is 3%.
        size += videoWidth * videoHeight * 4L * 3 / 100;
        // The guess is a 3% share of one 32-bit frame; for example, 720 x 1280 gives 720 * 1280 *
        // 4 * 3 / 100 = 110592 bytes.
        return size;
    }

    @Override
    public boolean isRecordingPaused() {
        return paused;
    }

    @Override
    public boolean isRecordingStarted() {
        // A paused recording still counts as started, though no segment is open.
        return recording || paused;
    }

    @Override
    public void pauseRecording() {
        paused = true;
        // Closes the current segment so that resume can start a new file instead of continuing
        // this one.
        finishSegment();
        if (listener != null) {
            listener.onRecordPaused();
        }
    }

    @Override
    public void resumeRecording() {
        paused = false;
        // A null path makes startRecording skip all setup and reuse the size, rate and output file
        // from the first call.
        startRecording(null);
        if (listener != null) {
            listener.onRecordResumed();
        }
    }

    @Override
    public void setOnRecordListener(OnRecordListener l) {
        this.listener = l;
    }

    public void setRecordService(RecordService recordService) {
        this.recordService = recordService;
    }

    @Override
    public void setCameraView(CameraView cameraView) {

    }

    @Override
    public void setRecordedView(View recordedView) {
        this.recordedView = recordedView;
    }

    /**
     * Passing a path starts a new recording and clears earlier segments; passing null starts the
     * next segment of the current one. onRecordStarted fires only in the first case and only if
     * the segment really started.
     */
    @TargetApi(21)
    @Override
    public void startRecording(String outputFile) {
        //If it's the first segment, set the parameters.
        if (outputFile != null) {
            RecordingInfo recordingInfo = getRecordingInfo();
            scale = 1.0F;
            videoClips.clear();

            //Shrink the scale until the view fits the recording size in both orientations.
            int viewWidth = recordedView.getWidth();
            int viewHeight = recordedView.getHeight();
            // The test checks both orientations, so the loop ends only when both view sides fit
            // the shorter recording side. For example, a 1080 x 2000 view with a 1080 x 1920 limit
            // shrinks in 0.1 steps to roughly 0.5, giving 540 x 1000.
            if ((viewWidth > recordingInfo.width || viewHeight > recordingInfo.height)
                    || (viewHeight > recordingInfo.width || viewWidth > recordingInfo.height)) {
                do {
                    scale -= 0.1f;
                    //check again
                } while (((viewWidth * scale) > recordingInfo.width
                        || (viewHeight * scale) > recordingInfo.height)
                        || ((viewHeight * scale) > recordingInfo.width
                        || (viewWidth * scale) > recordingInfo.height));
            }
            //Compute the video size from the scaled view size, rounded up to even values.
            videoWidth = (int) (viewWidth * scale);
            videoHeight = (int) (viewHeight * scale);
            // Each side is raised to an even number, for example 541 becomes 542, because odd
            // sizes are commonly rejected by H.264 encoders.
            if (videoWidth % 2 == 1) {
                videoWidth += 1;
            }
            if (videoHeight % 2 == 1) {
                videoHeight += 1;
            }
            // The rate is stepped down one at a time until it reaches the profile rate, for
            // example 10 down to 8.
            if (frameRate > recordingInfo.frameRate) {
                //find a fit frame rate
                while (--frameRate > recordingInfo.frameRate) { // NOSONAR
                    //do nothing
                }
            }
            Log.d(TAG, "Record parameters: " +
                    "mScale = " + scale
                    + ", mVideoWidth = " + videoWidth
                    + ", mVideoHeight = " + videoHeight
                    + ", mFrameRate = " + frameRate);

            this.outputFile = outputFile;
        }


        // recordNow reports any failure to the listener itself; ok here only decides whether the
        // start is announced.
        boolean ok = recordNow(false);
        if (outputFile != null && ok) {
            if (listener != null)
                listener.onRecordStarted();
        }
    }

    @TargetApi(21)
    @Override
    public void stopRecording() {
        paused = false;
        // If the recording is paused, no segment is open, so this call does nothing and only the
        // watermark step follows.
        finishSegment();
        recordNow(true);
    }

    private Bitmap getLastFrame() {
        Bitmap frame = null;
        // Reads the last segment, which is the final screen segment, because this runs before the
        // watermark clip is added.
        if (videoClips == null || videoClips.isEmpty()) {
            Log.w(TAG, "getLastFrame: no recorded video list!");
            return null;
        }

        String fileName = videoClips.get(videoClips.size() - 1);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        retriever.setDataSource(fileName);
        String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        long dur = 0;
        try {
            // A missing or non-numeric duration leaves dur at 0, so the first lookup is at time
            // zero.
            dur = Long.parseLong(duration);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        float seconds = (float) dur / (float) 1000;

        // getFrameAtTime takes microseconds; a duration of 3500 ms becomes 3,500,000 microseconds.
        frame = retriever.getFrameAtTime((int) (seconds * 1000 * 1000));

        //Step back one second at a time until a frame is found
        while (frame == null) {
            // The exact end time often has no frame. From 3.5 s the loop tries 2.5, 1.5, 0.5 and
            // then -0.5 seconds, and stops at the first frame found or after the first time at or
            // below zero.
            seconds = seconds - 1;
            frame = retriever.getFrameAtTime((int) (seconds * 1000 * 1000));
            if (seconds <= 0) {
                break;
            }
        }
        if (frame == null) {
            // The call without a time lets the retriever pick any frame it can.
            frame = retriever.getFrameAtTime();
        }
        return frame;
    }

    @TargetApi(21)
    private void recordWaterMark() throws IOException {

        // A watermark survives only until it is recycled at the end of its clip, so each stop
        // normally builds a new one from the latest frame.
        if (watermark == null || watermark.isRecycled()) {
            Bitmap frameBmp = getLastFrame();
            if (frameBmp == null) {
                Log.w(TAG, "recordWaterMark: create an empty bitmap!");
                frameBmp = Bitmap.createBitmap(videoWidth, videoHeight, Bitmap.Config.ARGB_8888);
                frameBmp.eraseColor(Color.TRANSPARENT);
            }
            watermark = listener.onCreateVideoWatermark(frameBmp);
            hasWaterMark = watermark != null;
        }
        Log.i(TAG, "recordWaterMark: mHasWaterMark={}", hasWaterMark);
        // Without a watermark, the segments are joined at once and no extra clip is recorded.
        if (!hasWaterMark) {
            doneRecording();
            return;
        }

        recorder = new MediaRecorder();
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoFrameRate(frameRate);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        recorder.setVideoSize(videoWidth, videoHeight);
        recorder.setVideoEncodingBitRate(500 * 1000);
        // The watermark clip takes the next segment number, so finishSegment appends it as the
        // last entry in videoClips.
        outputPath = getSaveDir() + "/" + videoClips.size() + ".mp4";
        FileUtils.deleteQuietly(new File(outputPath));
        Log.d(TAG, "Write to " + outputPath);
        recorder.setOutputFile(outputPath);
        recorder.prepare();
        surface = recorder.getSurface();
        recorder.start();

        startTime = System.currentTimeMillis();
        recording = true;

        // Each tick draws the watermark once and schedules the next tick 1000 / frameRate ms
        // later, until frameCount reaches frameRate / 2. At 10 fps that is 5 frames, 100 ms apart.
        frameTask = new Runnable() {
            @Override
            public void run() {
                frameCount++;
                if (watermark != null) {
                    Log.d(TAG, "watermark is created");

                    Canvas canvas = surface.lockCanvas(null);
                    canvas.drawBitmap(watermark, 0, 0, null);
                    surface.unlockCanvasAndPost(canvas);
                }
                // The clip runs about half a second; at a frame rate of 1, frameRate / 2 is 0, so
                // only one frame is drawn.
                if (frameCount < frameRate / 2) {
                    handler.postDelayed(frameTask, 1000 / frameRate);
                } else {
                    try {
                        if (recorder != null) {
                            recorder.stop();
                        }
                    } catch (Throwable tr) {
                        Log.e(TAG, "Error when stop recorder.", tr);
                    } finally {
                        if (recorder != null) {
                            recorder.reset();
                            recorder.release();
                            recorder = null;
                        }
                    }
                    if (watermark != null && !watermark.isRecycled()) {
                        watermark.recycle();
                    }
                    // recording is still true here, so finishSegment adds the watermark file
                    // before the join.
                    finishSegment();
                    doneRecording();
                }
            }
        };
        handler.post(frameTask);
    }

    /**
     * Throws IllegalStateException when no service is set; recordNow catches it and reports an
     * error.
     */
    private void recordScreen() {
        if (recordService == null) {
            throw new IllegalStateException("Record service is not started!");
        }

        outputPath = getSaveDir() + "/" + videoClips.size() + ".mp4";
        FileUtils.deleteQuietly(new File(outputPath));
        recordService.setConfig(videoWidth, videoHeight, recordMode, frameRate);
        recordService.startRecord(outputPath);
        recording = true;
    }

    @TargetApi(21)
    private void finishSegment() {
        // Does nothing unless a segment is open, so calling it twice, or after a pause, adds no
        // duplicate path. It also calls the record service's stopRecord whenever one is set,
        // whichever source wrote the segment.
        if (recording) {
            handler.removeCallbacks(frameTask);
            frameTask = null;
            if (recordService != null) {
                recordService.stopRecord();
            }
            videoClips.add(outputPath);
            recording = false;
            frameCount = 0;
        }
    }

    private void doneRecording() {
        try {
            // With no segments, the listener gets a null path and a start time of 0.
            if (videoClips.size() <= 0) {
                listener.onRecordStopped(null, 0);
                Log.e(TAG, "mVideoClips.size() <=0");

                return;
            }
            // With 10 fps, the half-second watermark clip plays six times in total, about three
            // seconds at the end of the video.
            if (hasWaterMark) { // the watermark clip is short, so repeat it
                String url = videoClips.get(videoClips.size() - 1);
                for (int i = 0; i < 5; i++) { // append the watermark clip five more times
                    videoClips.add(url);
                }
            }
            List<Movie> movies = new ArrayList<>(videoClips.size());

            for (String url : videoClips) {
                Log.i(TAG, "doneRecording: url={}", url);
                movies.add(MovieCreator.build(url));
            }
            List<Track> videoTracks = new LinkedList<Track>();
            List<Track> audioTracks = new LinkedList<Track>();
            for (Movie m : movies) {
                for (Track t : m.getTracks()) {
                    // Sound and video tracks are collected by handler type; the tracks of each
                    // type are then joined in segment order.
                    if (t.getHandler().equals("soun")) {
                        audioTracks.add(t);
                    }
                    if (t.getHandler().equals("vide")) {
                        videoTracks.add(t);
                    }
                }
            }
            Movie result = new Movie();
            if (audioTracks.size() > 0) {
                result.addTrack(new AppendTrack(audioTracks.toArray(new Track[audioTracks.size()])));
            }
            if (videoTracks.size() > 0) {
                result.addTrack(new AppendTrack(videoTracks.toArray(new Track[videoTracks.size()])));
            }
            Container out = new DefaultMp4Builder().build(result);
            // The channel is opened in "rw" mode on the path given to the first startRecording.
            FileChannel fc = new RandomAccessFile(outputFile, "rw").getChannel();
            Log.d(TAG, "Write to " + outputFile);
            out.writeContainer(fc);
            fc.close();
            // Indices run up to the list size, which counts the five repeats, so some of these
            // names have no file and are skipped by deleteQuietly.
            for (int i = 0; i < videoClips.size(); i++) {
                String clip = getSaveDir() + "/" + i + ".mp4";
                FileUtils.deleteQuietly(new File(clip));
            }
            listener.onRecordStopped(outputFile, startTime);
        } catch (IOException e) {
            Log.e(TAG, "Error when build audio track", e);
            if (listener != null) {
                listener.onRecordError();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private RecordingInfo getRecordingInfo() {
        boolean isLandscape = context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE;
        // Uses the device's high-quality camcorder limits, or 640 x 480 at 30 fps when no profile
        // exists.
        CamcorderProfile cProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
        int maxWidth = (cProfile != null) ? cProfile.videoFrameWidth : 640;
        int maxHeight = (cProfile != null) ? cProfile.videoFrameHeight : 480;
        int maxFrameRate = (cProfile != null) ? cProfile.videoFrameRate : 30;
        Log.d(TAG, "CamcorderProfile: cameraWidth = " + maxWidth
                + ", cameraHeight = " + maxHeight
                + ", cameraFrameRate = " + maxFrameRate
                + ", isLandscape = " + isLandscape
        );
        // In portrait the sides are swapped, so width is the shorter side; a 1920 x 1080 profile
        // gives 1080 x 1920.
        if (!isLandscape) {
            return new RecordingInfo(maxHeight, maxWidth, maxFrameRate);
        } else {
            return new RecordingInfo(maxWidth, maxHeight, maxFrameRate);
        }
    }

    /**
     * Returns the ScreenRecord folder on external storage, creating it when needed, or null if
     * storage is not mounted or the folder cannot be made.
     */
    private String getSaveDir() {
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            String directory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ScreenRecord";
            File f = new File(directory);
            if (f.exists() || f.mkdirs()) {
                return directory;
            }
        }
        return null;
    }

    /**
     * true records the watermark clip and then joins the segments; false starts a screen segment.
     * Either failure calls onRecordError.
     */
    @TargetApi(21)
    private boolean recordNow(boolean forWaterMark) {
        boolean ok = false;

        Log.i(TAG, "recordNow: isForWaterMark={}", forWaterMark);
        if (forWaterMark) {
            try {
                recordWaterMark();
                ok = true;
            } catch (IOException e) {
                Log.e(TAG, "recordWaterMark: ", e);
            }
        } else {
            try {
                recordScreen();
                ok = true;
            } catch (IllegalStateException e) {
                Log.e(TAG, "recordScreen: ", e);
            }
        }
        Log.i(TAG, "recordNow: success={}", ok);
        if (!ok && listener != null) {
            listener.onRecordError();
        }
        return ok;
    }

    static final class RecordingInfo {

        final int width;
        final int height;
        final int frameRate;

        RecordingInfo(int width, int height, int frameRate) {
            this.width = width;
            this.height = height;
            this.frameRate = frameRate;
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
}
