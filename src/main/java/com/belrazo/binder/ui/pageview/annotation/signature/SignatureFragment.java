/*
 * Lets the user draw a new signature or initials, or clear the stored one; the KEY_IS_INITIAL_EDIT
 * argument picks which. onCreate creates the presenter and onViewCreated attaches this view and
 * initializes it. The presenter then calls showSignature, which flips between the saved image
 * (child 0) and the drawing pad (child 1). Touches go to the SignatureView, and pen panel drags
 * update the stroke width. Done runs onSave, which sets an activity result carrying
 * KEY_SIGN_FILE_PATH on the branches that produce one, then finishes the activity.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature.SignatureView;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.io.File;

public class SignatureFragment extends MvpFragment<SignatureEditPresenter> implements View.OnClickListener, View.OnTouchListener, SimpleBarConfigurationFactory,
        ColorPenPanel.OnPanelListener, SignatureEditView {
    private static final String logTag = SignatureFragment.class.getSimpleName();

    private View rootView;
    private SignatureView signatureView;
    private TextView signHereHint;
    private ColorPenPanel penPanel;
    private ViewFlipper flipper;
    private ImageView signatureImage;

    private int strokeColor = ColorPenPanel.MXCOLORS[0];
    /**
     * Starting pen size; onCreateView pushes it into the panel (progress 11), showDrawingPad
     * applies it to the pad, and panel drags update it.
     */
    private int strokeWidth = 12;
    /**
     * True when editing initials; taken from the fragment arguments in onCreate.
     */
    private boolean initialEdit = false;
    /**
     * Set only by the clear button. When onSave has nothing new to save, this makes it delete the
     * stored item instead of returning the existing path.
     */
    private boolean clearRequested = false;

    protected void dismiss() {
        // Finishes the host activity, so every result has to be set before this call.
        getActivity().finish();
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean inOption) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBar) {
                setActionBar(actionBar);
            }
        };
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Cancel finishes without setting a result here.
        if (id == R.id.btn_left_text) {

            dismiss();

        } else if (id == R.id.btn_right_text) {

            onSave();

        } else if (id == R.id.btn_reset) {
            // Reset erases strokes and shows the hint again but keeps the current flipper child
            // and leaves clearRequested unchanged.
            if (null != signatureView) {
                signatureView.clear();
            }
            signHereHint.setVisibility(View.VISIBLE);
        } else if (id == R.id.btn_clear) {
            // Clear marks the stored item for deletion and switches to an empty drawing pad.
            clearRequested = true;
            signatureView.clear();
            showDrawingPad();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are optional; when they are absent, the screen edits the signature.
        if (getArguments() != null)
            initialEdit = getArguments().getBoolean("KEY_IS_INITIAL_EDIT", false);
        // The presenter is created here but only wired to this view in onViewCreated.
        this.mPresenter = new SignatureEditPresenterImpl();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup root, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_signature, root, false);
        rootView.findViewById(R.id.btn_reset).setOnClickListener(this);
        flipper = rootView.findViewById(R.id.signature_flipper);
        signatureImage = rootView.findViewById(R.id.iv_signature);
        signHereHint = rootView.findViewById(R.id.tv_sign_here);
        signatureView = (SignatureView) rootView.findViewById(R.id.mxv_draw);
        signatureView.setOnTouchListener(this);
        penPanel = rootView.findViewById(R.id.mx_colorpanel);
        penPanel.setOnPanelListener(this);
        // The panel turns 12 into progress 11; this is not a user change, so onPenSizeChanged is
        // not called back.
        penPanel.setStrokeWidth(strokeWidth);

        // If the pad already holds points, the hint is hidden so it does not cover them.
        if (!signatureView.getAllPoints().isEmpty())
            signHereHint.setVisibility(View.GONE);

        rootView.findViewById(R.id.btn_reset).setOnClickListener(this);
        rootView.findViewById(R.id.btn_clear).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onColorChanged(int newColor) {
    }

    @Override
    public void onPenSizeChanged(int newValue) {
        // Stored so a later showDrawingPad reapplies the chosen size.
        strokeWidth = newValue;
        if (null != signatureView)
            signatureView.setStrokeWidth(newValue);
    }

    protected void onSave() {
        // A true result means the drawing was written to a file; without a path naming an existing
        // regular file, the activity finishes with no result set here.
        if (signatureView.save()) {
            String result = signatureView.getSignatureImageFile();
            if (!TextUtils.isEmpty(result)) {
                File file = new File(result);
                if (file.isFile() && file.exists()) {
                    if (initialEdit) {
                        // Anonymous signing only stores the path locally; otherwise the presenter
                        // uploads it asynchronously while the activity is already finishing.
                        if (AnnotationDataMgr.getInstance().isAnonymousSign()) {
                            AnnotationDataMgr.getInstance().setMyInitialPath(result);
                        } else
                            mPresenter.saveInitials(result);
                    } else {
                        if (AnnotationDataMgr.getInstance().isAnonymousSign())
                            AnnotationDataMgr.getInstance().setMySignaturePath(result);
                        else
                            mPresenter.saveSignature(result);
                    }

                    Intent data = new Intent();
                    data.putExtra("KEY_SIGN_FILE_PATH", result);
                    getActivity().setResult(Activity.RESULT_OK, data);
                }
            }
            dismiss();
        } else {
            // Nothing was saved, so one of three cases applies: keep the stored item, delete it on
            // the server, or clear it locally.
            final Intent data = new Intent();
            // With no clear requested, the current stored path is returned as is and may be null.
            if (!clearRequested) {
                data.putExtra("KEY_SIGN_FILE_PATH",
                        initialEdit ?
                                AnnotationDataMgr.getInstance().getMyInitialPath() :
                                AnnotationDataMgr.getInstance().getMySignaturePath());
                getActivity().setResult(Activity.RESULT_OK, data);
                dismiss();
            } else if (!AnnotationDataMgr.getInstance().isAnonymousSign()) {
                // A signed-in clear deletes on the server first. The local path is nulled and an
                // empty path returned only on success; on error the screen stays open after the
                // presenter shows the message.
                Interactor.Callback<Void> callback = new Interactor.Callback<Void>() {

                    @Override
                    public void onCompleted(Void response) {
                        if (initialEdit) {
                            AnnotationDataMgr.getInstance().setMyInitialPath(null);
                        } else {
                            AnnotationDataMgr.getInstance().setMySignaturePath(null);
                        }
                        data.putExtra("KEY_SIGN_FILE_PATH", "");
                        getActivity().setResult(Activity.RESULT_OK, data);
                        dismiss();
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                    }
                };
                if (initialEdit) {
                    mPresenter.deleteInitials(callback);
                } else {
                    mPresenter.deleteSignature(callback);
                }
            } else {
                // An anonymous clear only nulls the local path and returns an empty string.
                if (initialEdit) {
                    AnnotationDataMgr.getInstance().setMyInitialPath(null);
                } else {
                    AnnotationDataMgr.getInstance().setMySignaturePath(null);
                }
                data.putExtra("KEY_SIGN_FILE_PATH", "");
                getActivity().setResult(Activity.RESULT_OK, data);
                dismiss();
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean result = false;
        // Only down, up and move are forwarded; any other action, such as cancel, returns false.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The first touch hides the hint before the stroke begins.
                signHereHint.setVisibility(View.GONE);
                result = signatureView.onTouchBegin(event);
                break;
            case MotionEvent.ACTION_UP:
                result = signatureView.onTouchEnd(event);
                break;
            case MotionEvent.ACTION_MOVE:
                result = signatureView.onTouchMove(event);
                break;
        }
        return result;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The view must be attached before initialize, because initialize calls showSignature
        // straight away.
        mPresenter.onViewCreate(this);
        mPresenter.initialize(initialEdit);
    }

    protected void setActionBar(ActionBarView actionBar) {
        if (initialEdit) {
            actionBar.setTitle(R.string.Initials);
        } else {
            actionBar.setTitle(R.string.Signature);
        }
        actionBar.showLeftButtonAsNormal(R.string.Cancel);
        actionBar.showRightButtonAsBold(R.string.Done);
    }

    @Override
    public void showSignature(String path) {
        if (path == null) {
            showDrawingPad();
        } else {
            showSignatureImage(path);
        }
    }

    private void showSignatureImage(String path) {
        // The flipper's child order comes from the layout: 0 is the stored image, 1 is the drawing
        // pad.
        flipper.setDisplayedChild(0);
        signatureImage.setImageURI(Uri.parse(path));
    }

    private void showDrawingPad() {
        flipper.setDisplayedChild(1);
        // Each time the pad is shown, it is set up again with the current width, black ink, the
        // temp folder, the user id and the mode.
        signatureView.setStrokeWidth(strokeWidth);
        signatureView.setStrokeColor(Color.BLACK);
        signatureView.init(ApplicationDelegate.getTempFolder(),
                SdkFactory.getBinderSdk().getUserId(), initialEdit);
    }
}
