// Stand-in for pl.aprilapps:easyphotopicker's Configuration (see EasyImage): where picked and
// taken images are kept. Copies to the public gallery are not made.
package pl.aprilapps.easyphotopicker;

import android.content.Context;

import java.io.File;

public class Configuration {
    private static final String PREFS = "easyimage_config";
    private final Context context;

    Configuration(Context context) {
        this.context = context;
    }

    public Configuration setImagesFolderName(String folderName) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("folder", folderName).apply();
        return this;
    }

    public Configuration setCopyTakenPhotosToPublicGalleryAppFolder(boolean copy) {
        return this;
    }

    static File folder(Context context) {
        String name = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("folder", "EasyImage");
        File folder = new File(context.getCacheDir(), name);
        folder.mkdirs();
        return folder;
    }
}
