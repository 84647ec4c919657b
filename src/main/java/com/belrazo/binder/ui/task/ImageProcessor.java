/*
 * Runs photo and video post-processing on a background thread: the request Message's arg1 picks an
 * action, and the matching branch fills a BitmapInfo or VideoInfo that comes back in the result
 * Message's obj. Photo actions resolve a file path or content Uri and pass it through
 * prepareBitmap or processBitmap2. Those methods downscale large images, save JPEG copies and
 * thumbnails, and write paths and pixel sizes back into the same BitmapInfo. Video actions use
 * MediaMetadataRetriever to read the size and duration and grab a frame, which is saved as a
 * scaled background image and a thumbnail. The request is held in pendingMessage while
 * doInBackground runs.
 */
package com.belrazo.binder.ui.task;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.ImageResizer;
import com.belrazo.binder.ui.location.MXPlace;
import com.belrazo.binder.ui.util.BitmapHelper;
import com.belrazo.binder.ui.util.ExifBitmapUtils;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.ImageUtil;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.builder.ToStringBuilder;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes one request Message and yields one result Message; only params[0] is read, and no progress
 * values are published by this code.
 */
public class ImageProcessor extends AsyncTask<Message, Integer, Message> {
    private static final String TAG = ImageProcessor.class.getSimpleName();

    /**
     * Bundle key for the picked data: a Serializable List of Intents for ACTION_PICK_PHOTOS, and a
     * single Parcelable Intent for the other Bundle-based actions.
     */
    public static final String EXTRA_DATA = "data";
    /**
     * Boolean Bundle flag read only by ACTION_PICK_PHOTOS, defaulting to false when absent.
     */
    public static final String EXTRA_ORIGINAL_SIZE = "original_size";
    public static final String EXTRA_SOURCE_FILE = "sourceFile";
    public static final String EXTRA_TARGET_FOLDER = "targetFolder";

    /**
     * Action codes carried in the request's arg1 and copied into the result's arg1. A code not
     * listed here matches no case, so the result keeps what = 0 and a null obj.
     */
    public static final int ACTION_TAKE_PHOTO = 1;
    public static final int ACTION_PICK_PHOTOS = 2;
    public static final int ACTION_CREATE_RECORD = 3;
    public static final int ACTION_PICK_VIDEO = 4;
    public static final int ACTION_TAKE_VIDEO = 5;
    public static final int ACTION_PICK_PHOTO = 6;
    public static final int ACTION_INSERT_PICTURE = 7;
    public static final int ACTION_GEO_LOCATION = 8;

    private final Context context;

    /**
     * Set from params[0] at the start of doInBackground; every branch reads its obj and Bundle
     * from here.
     */
    private Message pendingMessage;

    public ImageProcessor(Context context) {
        this.context = context;
    }

    private String extractFilePathFromUri2(Uri uri) {
        if (uri == null) {
            return null;
        }

        String scheme = uri.getScheme();
        Log.i(TAG, "extractFilePathFromUri(), scheme = " + scheme);

        String path = null;
        if (scheme != null) {
            if (scheme.equals("content")) {
                path = GalleryUtil.getFilePathFromContent(context, uri);
            } else {
                path = uri.getPath();
            }

        } else {
            path = uri.getPath();
        }

        Log.i(TAG, "extractFilePathFromUri(), path = " + path);
        return path;
    }

    /**
     * Center-crops the bitmap to exactly width by height, then saves the crop as JPEG through
     * saveBitmapToFile. It returns the absolute path, or null if saving failed. The crop is
     * recycled after saving; the bitmap passed in is not.
     */
    public static String createThumbnail(Bitmap bitmap, File file, int width, int height, int quality) {
        return saveBitmapToFile(ThumbnailUtils.extractThumbnail(bitmap, width, height), file, quality);
    }

    /**
     * Fits width by height inside the frame while keeping the aspect ratio, and never scales up.
     * For example, 4000x3000 in a 1024x1024 frame gives scales 0.256 and 0.341; the smaller one is
     * used, so the result is 1024x768. Results are truncated by the int cast, and a size that
     * already fits is returned unchanged.
     */
    public static int[] getSizeInFrameWithAspect(int width, int height, int frameWidth, int frameHeight) {
        int[] ret = new int[2];
        if (width <= frameWidth && height <= frameHeight) {
            ret[0] = width;
            ret[1] = height;
        } else {
            float scaleWidth = ((float) frameWidth) / ((float) width);
            float scaleHeight = ((float) frameHeight) / ((float) height);
            float scale = Math.min(scaleWidth, scaleHeight);
            ret[0] = (int) (scale * width);
            ret[1] = (int) (scale * height);
        }
        return ret;
    }

    @Override
    protected Message doInBackground(Message... params) {
        // With no request, the task returns null instead of a result Message, so the receiver has
        // to handle a null result.
        if (params == null || params.length == 0) {
            return null;
        }

        pendingMessage = params[0];
        if (pendingMessage == null) {
            return null;
        }

        // A pooled Message is used. arg1 echoes the action so the receiver can tell which request
        // this result answers, even when a branch breaks early and leaves obj null.
        Message result = Message.obtain();
        result.arg1 = pendingMessage.arg1;
        switch (pendingMessage.arg1) {
            case ACTION_TAKE_PHOTO: {
                result.what = 1012;
                // Expects a BitmapInfo whose originalPath or uri is already set. It gets a
                // thumbnail, and the source file is kept.
                BitmapInfo info = (BitmapInfo) pendingMessage.obj;
                if (info == null) {
                    break;
                }

                prepareBitmap(info, false, true);
                result.obj = info;
                break;
            }

            case ACTION_PICK_PHOTOS: {
                result.what = 1012;
                Bundle data = pendingMessage.getData();
                if (data == null) {
                    break;
                }

                // The batch branch builds a new BitmapInfo for each picked Intent instead of using
                // the request's obj.
                boolean useOriginalSize = data.getBoolean(EXTRA_ORIGINAL_SIZE, false);

                List<BitmapInfo> infos = new ArrayList<>();
                List<Intent> intents = (List) data.getSerializable(EXTRA_DATA);
                if (context == null) {
                    break;
                }

                // A null Uri or an unresolved path uses break, which leaves the whole loop.
                // Intents after it are not processed, and the result holds only the entries added
                // before it.
                for (Intent intent : intents) {
                    Uri uri = intent.getData();
                    if (uri == null) {
                        break;
                    }

                    String scheme = uri.getScheme();
                    Log.i(TAG, "ACTION_PICK_PHOTOS - scheme = " + scheme);

                    String path = null;
                    if (scheme != null) {
                        if (scheme.equals("content")) {
                            path = GalleryUtil.getFilePathFromContent(context, uri);
                        } else {
                            path = uri.getPath();
                        }

                    } else {
                        path = uri.getPath();
                    }

                    Log.i(TAG, "ACTION_PICK_PHOTOS - path = " + path);
                    if (path == null) {
                        Log.e(TAG, "ACTION_PICK_PHOTOS - file path is invalid");
                        break;
                    }

                    // The entry is added before processing, so it stays in the list even if
                    // processBitmap2 sets no path for it.
                    BitmapInfo b = new BitmapInfo();
                    b.useOriginalSize = useOriginalSize;
                    b.originalPath = path;
                    infos.add(b);
                    processBitmap2(b, false, true, useOriginalSize);
                }

                result.obj = infos;
                break;
            }

            // Expects a VideoInfo whose path points to a recorded local file. result.obj is set
            // only when that file exists, and this action alone reports what = 1013.
            case ACTION_CREATE_RECORD: {
                result.what = 1013;
                VideoInfo info = (VideoInfo) pendingMessage.obj;
                if (info == null) {
                    break;
                }

                if (!TextUtils.isEmpty(info.path)) {
                    File file = new File(info.path);
                    if (file.exists()) {
                        File dir = file.getParentFile();
                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        try {
                            retriever.setDataSource(info.path);
                            String lengthStr = retriever.extractMetadata(
                                    MediaMetadataRetriever.METADATA_KEY_DURATION);
                            try {
                                info.length = Long.parseLong(lengthStr);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            // Duration is in milliseconds and getFrameAtTime takes microseconds.
                            // The first attempt is 3 seconds past the end: a 10000 ms clip gives
                            // 13 s, or 13,000,000 µs. If the duration can't be parsed, length
                            // keeps its earlier value, 0 for a new VideoInfo, so the first attempt
                            // is at 3 s.
                            float second = 3 + info.length / 1000f;
                            Log.d(TAG, "doInBackground seconds =" + second);
                            Bitmap bitmap =
                                    retriever.getFrameAtTime(
                                            (int) (second * 1000 * 1000));
                            // Steps back one second per attempt until a frame comes back. Once the
                            // time reaches 0 or below with no frame, it falls back to the
                            // retriever's default frame and stops.
                            while (bitmap == null) {
                                second--;
                                bitmap =
                                        retriever.getFrameAtTime(
                                                (int) (second * 1000 * 1000));
                                if (second <= 0 || null != bitmap) {
                                    if (bitmap == null) {
                                        // no frame found by stepping back, use the default frame
                                        bitmap = retriever.getFrameAtTime();
                                    }
                                    break;
                                }
                            }
                            // Both images are written next to the recording and share a
                            // millisecond timestamp prefix. The background is fitted into
                            // 1024x1024 using the caller's width and height at JPEG quality 85,
                            // and the thumbnail is 380x336 at quality 90.
                            if (bitmap != null) {
                                String timeStr = String.valueOf(System.currentTimeMillis());
                                File backgroundFile = new File(dir, timeStr + "background.jpg");
                                int[] size = getSizeInFrameWithAspect(info.width, info.height, 1024,
                                        1024);
                                info.backgroupPath = ImageUtil.createScaledBitmap(bitmap,
                                        backgroundFile, size[0], size[1], 85);
                                File thumbnailFile = new File(file.getParentFile(),
                                        timeStr + "thumbnail.jpg");
                                info.thumbnailPath = ImageUtil.createThumbnail(bitmap,
                                        thumbnailFile, 380, 336, 90);

                                // width and height are then replaced with the dimensions from the
                                // options ImageUtil.getBitmapOptions returns for the saved
                                // background image, not the video's own size.
                                BitmapFactory.Options options = ImageUtil.getBitmapOptions(
                                        info.backgroupPath);
                                info.width = options.outWidth;
                                info.height = options.outHeight;
                            }
                        } catch (Exception e) {
                            Log.e(TAG, "ACTION_CREATE_RECORD - ", e);
                        } finally {
                            try {
                                retriever.release();
                            } catch (IOException e) {
                                Log.e(TAG, "ACTION_CREATE_RECORD - ", e);
                            }
                        }
                        result.obj = info;
                    } else {
                        Log.e(TAG, "file not found");
                    }
                }
                break;
            }

            // Both video actions expect a VideoInfo in obj and a single Intent under EXTRA_DATA
            // whose data Uri is the video.
            case ACTION_TAKE_VIDEO:
            case ACTION_PICK_VIDEO: {
                result.what = 1012;
                if (pendingMessage.obj == null) {
                    break;
                }

                Bundle data = pendingMessage.getData();
                if (data == null) {
                    break;
                }

                VideoInfo info = (VideoInfo) pendingMessage.obj;
                Intent intent = data.getParcelable(EXTRA_DATA);

                Uri uri = intent.getData();
                ExifBitmapUtils.createExifBitmapAdjusterFromUri(uri).getRotation();
                info.uri = uri;

                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(context, uri);

                    String widthStr = retriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                    String heightStr = retriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                    // Integer.valueOf throws NumberFormatException on a missing (null) value. If
                    // the width parses but the height doesn't, only the width is updated.
                    try {
                        info.width = Integer.valueOf(widthStr);
                        info.height = Integer.valueOf(heightStr);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "ACTION_TAKE_VIDEO/ACTION_PICK_VIDEO", e);
                    }

                    String lengthStr = retriever.extractMetadata(
                            MediaMetadataRetriever.METADATA_KEY_DURATION);
                    try {
                        info.length = Long.parseLong(lengthStr);
                    } catch (NumberFormatException e) {
                        Log.e(TAG, "ACTION_TAKE_VIDEO/ACTION_PICK_VIDEO", e);
                    }

                    // Unlike ACTION_CREATE_RECORD, this uses the retriever's default frame with no
                    // time stepping. Both images go to the application's pictures folder with a
                    // shared timestamp prefix.
                    Bitmap bitmap = retriever.getFrameAtTime();
                    if (bitmap != null) {
                        String timeStr = String.valueOf(System.currentTimeMillis());
                        File file = new File(ApplicationDelegate.getPicturesFolder(),
                                timeStr + "background.jpg");
                        int[] size = getSizeInFrameWithAspect(info.width, info.height, 1024, 1024);
                        info.backgroupPath = ImageUtil.createScaledBitmap(bitmap, file, size[0],
                                size[1], 85);
                        info.thumbnailPath = ImageUtil.createThumbnail(bitmap, new File(
                                ApplicationDelegate.getPicturesFolder(), timeStr + "thumbnail.jpg"),
                                380, 336, 90);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "ACTION_TAKE_VIDEO/ACTION_PICK_VIDEO", e);
                } finally {
                    try {
                        retriever.release();
                    } catch (IOException e) {
                        Log.e(TAG, "ACTION_TAKE_VIDEO/ACTION_PICK_VIDEO", e);
                    }
                }
                Log.i(TAG, "ACTION_TAKE_VIDEO/ACTION_PICK_VIDEO, info: {}", info);

                result.obj = info;
                break;
            }

            // originalPath is cleared so processBitmap2 reads the image through the
            // ContentResolver from info.uri and names its temp files after a random UUID.
            case ACTION_PICK_PHOTO: {
                result.what = 1012;
                if (pendingMessage.obj == null) {
                    break;
                }

                Bundle data = pendingMessage.getData();
                if (data == null) {
                    break;
                }

                BitmapInfo info = (BitmapInfo) pendingMessage.obj;
                Intent intent = data.getParcelable(EXTRA_DATA);
                if (context == null) {
                    break;
                }

                info.uri = intent.getData();
                info.originalPath = null;
                prepareBitmap(info, false, true);
                result.obj = info;
                break;
            }

            // The picked Uri must resolve to a real path. With thumbnails off, a small image keeps
            // its original path, and an image over the size limit is still downscaled into a temp
            // file.
            case ACTION_INSERT_PICTURE: {
                result.what = 1012;
                if (pendingMessage.obj == null) {
                    break;
                }

                Bundle data = pendingMessage.getData();
                if (data == null) {
                    break;
                }

                BitmapInfo info = (BitmapInfo) pendingMessage.obj;
                Intent intent = data.getParcelable(EXTRA_DATA);
                if (context == null) {
                    break;
                }

                Uri uri = intent.getData();
                String path = extractFilePathFromUri2(uri);
                if (TextUtils.isEmpty(path)) {
                    Log.e(TAG, "ACTION_INSERT_PICTURE - file path is invalid");
                    break;
                }

                info.originalPath = path;
                // No thumbnail is generated; a small image is used in place.
                prepareBitmap(info, false, false);
                result.obj = info;
                break;
            }

            // The image path comes from the MXPlace extra "place". Its title, address and location
            // are packed as {"title":…,"address":…,"location":{"lat":"…","lng":"…"}}, with
            // latitude and longitude stored as strings.
            case ACTION_GEO_LOCATION: {
                result.what = 1012;
                if (pendingMessage.obj == null) {
                    break;
                }

                Bundle data = pendingMessage.getData();
                if (data == null) {
                    break;
                }

                BitmapInfo info = (BitmapInfo) pendingMessage.obj;
                Intent intent = data.getParcelable(EXTRA_DATA);
                if (context == null) {
                    break;
                }

                MXPlace place = (MXPlace) intent.getSerializableExtra("place");
                String path = place.getOriginalPath();
                if (TextUtils.isEmpty(path)) {
                    Log.e(TAG, "ACTION_GEO_LOCATION - file path is invalid");
                    break;
                }

                info.originalPath = path;
                JSONObject loc = new JSONObject();
                JSONObject jGeoLocation = new JSONObject();
                try {
                    loc.put("lat", String.valueOf(place.getLatitude()));
                    loc.put("lng", String.valueOf(place.getLongitude()));

                    jGeoLocation.put("title", place.getTitle());
                    jGeoLocation.put("address", place.getAddress());
                    jGeoLocation.put("location", loc);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The JSON text is stored under the "geo_location" key in a new map, replacing any
                // tags the BitmapInfo already had.
                Map<String, String> tags = new HashMap<>();
                tags.put("geo_location", jGeoLocation.toString());
                info.tags = tags;

                prepareBitmap(info, false, true);
                result.obj = info;
                break;
            }
        }

        return result;
    }

    /**
     * Photo processing with useOriginSize fixed to false.
     */
    private void prepareBitmap(BitmapInfo info, boolean deleteOriginalFile,
                               boolean generateThumbnail) {
        processBitmap2(info, deleteOriginalFile, generateThumbnail, false);
    }

    /**
     * Does nothing unless info has an originalPath or a uri, and a non-empty originalPath takes
     * precedence. It decodes bounds only first, then picks one of three routes by pixel count. A
     * large image is downscaled, rotated using EXIF and saved as a temp JPEG. A small image with a
     * thumbnail requested is decoded in full. A small local file without a thumbnail keeps its
     * path. For a small Uri-only image with no thumbnail, info.path is left as it was.
     */
    private void processBitmap2(BitmapInfo info, boolean deleteOrigin, boolean generateThumbnail,
                                boolean useOriginSize) {
        Log.d(TAG, "processBitmap(), useOriginalSize = " + useOriginSize);
        if (info != null && (!TextUtils.isEmpty(info.originalPath) || info.uri != null)) {
            Bitmap clippedBitmap = null;
            Bitmap bitmap = null;
            String tag;
            ExifBitmapUtils adjuster;
            boolean isOriginalFileExist = !TextUtils.isEmpty(info.originalPath);
            ContentResolver resolver = context.getContentResolver();
            if (isOriginalFileExist) {
                tag = FilenameUtils.getBaseName(info.originalPath);
                adjuster = ExifBitmapUtils.createExifBitmapAdjusterFromUri(Uri.parse(info.originalPath));
            } else {
                // A Uri-only source has no file name, so a random UUID names its temp and preview
                // files.
                tag = UUID.randomUUID().toString();
                adjuster = ExifBitmapUtils.createExifBitmapAdjusterFromUri(info.uri);
            }

            // With inJustDecodeBounds set, decoding fills only outWidth and outHeight and
            // allocates no pixels. This is enough to choose the route below.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            if (isOriginalFileExist) {
                BitmapFactory.decodeFile(info.originalPath, opts);
            } else {
                try {
                    BitmapFactory.decodeStream(resolver.openInputStream(info.uri), null, opts);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            // 1048576 is 1024 × 1024 pixels. A 3000x2000 photo (6,000,000 pixels) is resized,
            // while a 1000x1000 one (1,000,000 pixels) takes the small-image route.
            if (opts.outWidth * opts.outHeight
                    > 1048576) { // TOO large image
                try {
                    if (isOriginalFileExist) {
                        clippedBitmap = ImageResizer.decodeFile(info.originalPath, 1024, 1024);
                    } else {
                        clippedBitmap =
                                ImageResizer.decodeFile(resolver, info.uri, 1024, 1024);
                    }
                } catch (OutOfMemoryError e) {
                    Log.e(TAG, "processBitmap()", e);
                }
                if (clippedBitmap != null) {
                    // Only this large-image route applies the EXIF orientation. The rotated bitmap
                    // is saved and used for the thumbnail.
                    bitmap = adjuster.getOrientationAdjustedBitmap(clippedBitmap);
                    File file =
                            PageSourceHelper.createTempImageFile(tag);
                    info.path =
                            BitmapHelper.saveImage(bitmap, false,
                                    Bitmap.CompressFormat.JPEG, file);
                    if (generateThumbnail) {
                        // The preview file uses the same tag with a "_Preview" suffix, so it pairs
                        // with the main temp image.
                        File thumbFile = PageSourceHelper.createTempImageFile(String.format("%s_Preview", tag));
                        info.thumbnailPath =
                                BitmapHelper.createThumbnailImage(bitmap, 0, thumbFile);
                    }
                }
            } else if (generateThumbnail) {
                try {
                    // The same options are reused for the full decode, so bounds-only mode must be
                    // turned off first or no pixels would be returned.
                    opts.inJustDecodeBounds = false;
                    if (isOriginalFileExist) {
                        clippedBitmap = BitmapFactory.decodeFile(info.originalPath, opts);
                    } else {
                        clippedBitmap =
                                BitmapFactory.decodeStream(
                                        resolver.openInputStream(info.uri), null, opts);
                    }
                } catch (OutOfMemoryError e) {
                    Log.e(TAG, "processBitmap()", e);
                } catch (FileNotFoundException e) {
                    Log.e(TAG, "processBitmap()", e);
                }

                // A local file is used as is. A Uri source is copied into a temp JPEG, because
                // later steps need a file path.
                if (isOriginalFileExist) {
                    info.path = info.originalPath;
                } else {
                    File file =
                            PageSourceHelper.createTempImageFile(tag);
                    info.path =
                            BitmapHelper.saveImage(clippedBitmap, false,
                                    Bitmap.CompressFormat.JPEG, file);
                }

                File thumbFile = PageSourceHelper.createTempImageFile(String.format("%s_Preview", tag));
                info.thumbnailPath =
                        BitmapHelper.createThumbnailImage(clippedBitmap, 0, thumbFile);
            } else if (isOriginalFileExist) {
                // A small local file without a thumbnail is used in place.
                info.path = info.originalPath;
            }

            // The output size is read back from whichever file info.path now names. If no size is
            // returned, outWidth and outHeight keep their earlier values.
            Pair<Integer, Integer> size = ImageUtil.getImageSize(info.path);
            if (size != null) {
                info.outWidth = size.first;
                info.outHeight = size.second;
            }

            // Deletion targets originalPath, so it applies only to file-based sources. Every
            // caller in this class passes false.
            if (deleteOrigin) {
                try {
                    FileUtils.forceDelete(new File(info.originalPath));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Both decoded bitmaps are recycled here; only the saved files and paths outlive this
            // call.
            ImageRecycler.recycle(clippedBitmap);
            ImageRecycler.recycle(bitmap);
        }
    }

    /**
     * Returns the absolute path only when compression reports success, and null for a null or
     * recycled bitmap, a null file, or an I/O failure. The finally block always recycles the
     * bitmap, so callers must not use it afterwards.
     */
    private static String saveBitmapToFile(Bitmap bitmap, File file, int quality) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        if (file == null) {
            return null;
        }
        // Parent folders and the file are created first; if createNewFile fails, the stream open
        // below can still fail and return null.
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        FileOutputStream out = null;
        String result = null;
        try {
            out = new FileOutputStream(file);
            boolean compressed = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            out.close();
            if (compressed) {
                result = file.getAbsolutePath();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Request and result for photo actions. uri is read only when originalPath is empty. path is
     * the processed image, and outWidth and outHeight are read back from that file.
     */
    public static class BitmapInfo implements Serializable {
        public Uri uri;
        public String originalPath;
        public String path;
        public String thumbnailPath;
        public int outWidth;
        public int outHeight;
        public boolean useOriginalSize;

        /**
         * Set by ACTION_GEO_LOCATION to a single "geo_location" entry that holds the place as JSON
         * text.
         */
        public Map<String, String> tags; // for geo location
    }

    /**
     * Request and result for video actions. path is the local recording for ACTION_CREATE_RECORD,
     * uri is the picked or captured video, and length is the duration in milliseconds.
     */
    public static class VideoInfo implements Serializable {
        public String path;
        public Uri uri;
        public String backgroupPath;
        public String thumbnailPath;
        public int width;
        public int height;
        public long startTime;
        public long length;
        public String name;

        /**
         * Lists every field by name. It is used when the video branch logs the finished info.
         */
        @Override
        public String toString() {
            ToStringBuilder tsb = new ToStringBuilder(this);
            tsb.append("path", path);
            tsb.append("uri", uri);
            tsb.append("backgroupPath", backgroupPath);
            tsb.append("thumbnailPath", thumbnailPath);
            tsb.append("width", width);
            tsb.append("height", height);
            tsb.append("startTime", startTime);
            tsb.append("length", length);
            tsb.append("name", name);
            return tsb.toString();
        }
    }
}
