package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.belrazo.binder.ui.common.AppDefs;
import com.belrazo.binder.ui.task.ImageProcessor;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;

/**
 * Turns the result of a page source (camera photo 3, picked photos 7, picked video 5, recorded
 * video 6, location 10) into pages: the image or video is prepared by an ImageProcessor, whose
 * message (what 1012, arg1 the ImageProcessor action) reaches the callback.
 */
public class PageSourceHelper {

    public interface PageSourceCallback {
        void onPostExecute(Message msg);
    }

    private PageSourceHelper() {
    }

    static File tempFolder() {
        Context context = android.app.ActivityThread.currentApplication();
        File folder = new File(context.getCacheDir(), "page_sources");
        folder.mkdirs();
        return folder;
    }

    /**
     * A new file for an image named after tag, e.g. "photo_1700000000000.jpg".
     */
    public static File createTempImageFile(String tag) {
        return new File(tempFolder(), tag + "_" + System.currentTimeMillis() + ".jpg");
    }

    public static void onActivityResult(Context context, final PageSourceCallback callback, int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        switch (requestCode) {
            case AppDefs.REQUEST_CODE_TAKE_PHOTO: {
                String path = CameraUtil.getLastPhotoPath();
                if (path == null) {
                    return;
                }
                ImageProcessor.BitmapInfo info = new ImageProcessor.BitmapInfo();
                info.originalPath = path;
                msg.arg1 = ImageProcessor.ACTION_TAKE_PHOTO;
                msg.obj = info;
                break;
            }
            case AppDefs.REQUEST_CODE_PICK_PHOTOS: {
                if (data == null) {
                    return;
                }
                ArrayList<Intent> intents = new ArrayList<>();
                ClipData clip = data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        intents.add(new Intent().setData(clip.getItemAt(i).getUri()));
                    }
                } else if (data.getData() != null) {
                    intents.add(new Intent().setData(data.getData()));
                }
                bundle.putSerializable(ImageProcessor.EXTRA_DATA, (Serializable) intents);
                msg.arg1 = ImageProcessor.ACTION_PICK_PHOTOS;
                break;
            }
            case AppDefs.REQUEST_CODE_PICK_VIDEOS:
            case AppDefs.REQUEST_CODE_TAKE_VIDEO:
            case AppDefs.REQUEST_CODE_LOCATION: {
                if (data == null) {
                    return;
                }
                bundle.putParcelable(ImageProcessor.EXTRA_DATA, data);
                if (requestCode == AppDefs.REQUEST_CODE_LOCATION) {
                    msg.arg1 = ImageProcessor.ACTION_GEO_LOCATION;
                    msg.obj = new ImageProcessor.BitmapInfo();
                } else {
                    msg.arg1 = requestCode == AppDefs.REQUEST_CODE_PICK_VIDEOS ? ImageProcessor.ACTION_PICK_VIDEO : ImageProcessor.ACTION_TAKE_VIDEO;
                    msg.obj = new ImageProcessor.VideoInfo();
                }
                break;
            }
            default:
                return;
        }
        msg.setData(bundle);
        new ImageProcessor(context) {
            @Override
            protected void onPostExecute(Message result) {
                if (callback != null && result != null) {
                    callback.onPostExecute(result);
                }
            }
        }.execute(msg);
    }
}
