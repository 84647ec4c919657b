package pl.aprilapps.easyphotopicker;

import java.io.File;
import java.util.List;

/**
 * Stand-in for EasyImage's result callbacks (obfuscated a): picked files, an error, or a cancel.
 */
public interface a_2 {

    /** onImagePickerError */
    void a(Exception e, EasyImage.ImageSource source, int type);

    /** onImagesPicked */
    void b(List<File> imageFiles, EasyImage.ImageSource source, int type);

    /** onCanceled */
    void c(EasyImage.ImageSource source, int type);
}
