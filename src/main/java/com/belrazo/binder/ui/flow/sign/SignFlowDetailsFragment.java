package com.belrazo.binder.ui.flow.sign;

import com.belrazo.binder.ui.flow.file.FileFlowDetailsFragment;

/**
 * Details of a signature file's flow. A signature file is a file, so the file flow screen shows
 * it; that screen already shares signature files without their annotations.
 */
public class SignFlowDetailsFragment extends FileFlowDetailsFragment {
    public final static String TAG = SignFlowDetailsFragment.class.getSimpleName();
}
