package pl.aprilapps.easyphotopicker;

import android.content.Context;

/**
 * Stand-in for EasyImage's configuration (obfuscated c): the folder photos are kept in.
 */
public class c_2 {

    private final Context context;

    c_2(Context context) {
        this.context = context;
    }

    /** setImagesFolderName */
    public c_2 d(String folderName) {
        context.getSharedPreferences(EasyImage.PREFS, Context.MODE_PRIVATE).edit()
                .putString(EasyImage.KEY_FOLDER, folderName).apply();
        return this;
    }

    /** setCopyTakenPhotosToPublicGalleryAppFolder: photos stay in the app's own folder either way. */
    public c_2 c(boolean copy) {
        context.getSharedPreferences(EasyImage.PREFS, Context.MODE_PRIVATE).edit()
                .putBoolean(EasyImage.KEY_COPY, copy).apply();
        return this;
    }
}
