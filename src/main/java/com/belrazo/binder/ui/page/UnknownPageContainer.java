/*
 * Shows a page for a binder file that has no preview: either its name, size and type icon with a
 * message and an optional password button, or, for a vCard file, the contact's name and avatar
 * taken from the downloaded card. The file comes from the view tag, so the tag must be set before
 * the page is attached or updated. On attach, a vCard's original resource is downloaded and parsed
 * by ContactFileLoadTask on the AsyncTask thread pool. A failed download or a card that can't be
 * read falls back to the file info layout. notifyFileUpdated and setValidatingPassword then switch
 * the progress bar, status text and password button, but only for the file in the tag.
 */
package com.belrazo.binder.ui.page;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.ui.branding.widget.BrandingBgButton;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.task.ContactFileLoadTask;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import ezvcard.VCard;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;

import java.util.List;

import org.parceler.Parcels;

/**
 * Acts as the click listener for both of its buttons, telling them apart by view id in onClick.
 */
public class UnknownPageContainer extends PageContainer implements View.OnClickListener {

    private static final String logTag = UnknownPageContainer.class.getSimpleName();

    /**
     * Looked up once in init; later code checks most of these for null before touching them.
     */
    private TextView fileNameView;
    private TextView fileSizeView;
    private ImageView bigIconView;
    private TextView messageView;
    private Button enterPasswordButton;
    private TextView statusView;
    private ProgressBar progressBar;
    private LinearLayout fileInfoLayout;
    private LinearLayout contactInfoLayout;
    private MXAvatarImageView avatarView;
    private TextView contactNameView;
    private BrandingBgButton detailsButton;

    public UnknownPageContainer(Context context) {
        super(context);
        // Each constructor ends with init, so the child views are found and both buttons wired
        // whichever constructor the framework uses.
        init();
    }

    public UnknownPageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public UnknownPageContainer(Context context, AttributeSet attrs, int location) {
        super(context, attrs, location);
        init();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_unknown_page;
    }

    protected void init() {
        fileNameView = (TextView) super.findViewById(R.id.tv_file_name);
        fileSizeView = (TextView) super.findViewById(R.id.tv_file_size);
        bigIconView = (ImageView) super.findViewById(R.id.files_unknown_big);
        messageView = (TextView) super.findViewById(R.id.tv_msg);
        // The default message; showFileInfo may replace it with the password prompt for a
        // protected file.
        messageView.setText(R.string.Preview_not_available);
        enterPasswordButton = (Button) super.findViewById(R.id.btn_enter_pwd);
        enterPasswordButton.setOnClickListener(this);
        statusView = (TextView) super.findViewById(R.id.tv_status);
        // Status text and progress stay hidden until a conversion or a password check shows them.
        statusView.setVisibility(View.GONE);
        progressBar = (ProgressBar) super.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        fileInfoLayout = (LinearLayout) super.findViewById(R.id.layout_file_info);
        contactInfoLayout = (LinearLayout) super.findViewById(R.id.layout_contact_info);
        avatarView = (MXAvatarImageView) super.findViewById(R.id.iv_contact_avatar);
        contactNameView = (TextView) super.findViewById(R.id.tv_contact_name);
        detailsButton = (BrandingBgButton) super.findViewById(R.id.btn_details);
        detailsButton.setOnClickListener(this);
    }

    /*
     * Called when server convert status changed.
     */
    @Override
    public void notifyFileUpdated(BinderFile binderFile) {
        // Updates for any file other than the one in the tag are ignored, so a reused page is not
        // changed by a stale event.
        Object o = getTag();
        // Only process when the binder file is set to page container.
        if (o instanceof BinderFile && o.equals(binderFile)) {
            int status = binderFile.getServerConvertStatus();
            Log.i(logTag, "notifyFileUpdated: status={}", status);
            // For status 80, the password button depends only on the native PDF flag, with no
            // hasPassword check as in showFileInfo.
            if (status == 80) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (statusView != null) {
                    statusView.setVisibility(View.GONE);
                }
                if (enterPasswordButton != null) {
                    if (Flaggr.getInstance().isEnabled(R.bool.enable_native_pdf)) {
                        enterPasswordButton.setVisibility(View.VISIBLE);
                    } else {
                        enterPasswordButton.setVisibility(View.GONE);
                    }
                }
            } else if (binderFile.getServerConvertStatus() == 20) {
                if (enterPasswordButton != null) {
                    enterPasswordButton.setVisibility(View.GONE);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                if (statusView != null) {
                    statusView.setVisibility(View.GONE);
                }
                if (messageView != null) {
                    messageView.setVisibility(View.GONE);
                }
            } else if (binderFile.getServerConvertStatus() != 30) {
                if (messageView != null) {
                    messageView.setText(R.string.Preview_not_available);
                }
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
                if (statusView != null) {
                    statusView.setVisibility(View.GONE);
                }
                if (enterPasswordButton != null) {
                    enterPasswordButton.setVisibility(View.GONE);
                }
            }

            // Runs for every status: the size view is shown and the name line rebuilt, e.g.
            // "plan.key - 1.2 MB", or "plan.key - " with no original resource.
            if (fileSizeView != null) {
                fileSizeView.setVisibility(View.VISIBLE);
            }
            if (fileNameView != null) {
                BinderFile tagFile = (BinderFile) o;
                fileNameView.setText(String.format("%s - %s", tagFile.getName(),
                        getFileSizeText(tagFile)));
            }
            if (bigIconView != null) {
                int res = CoreFileUtil.getFileTypeIcon((BinderFile) o, true);
                bigIconView.setImageResource(res);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The page control may not be set yet; when it is, the status text takes its branding
        // color.
        if (mPageControl != null) {
            statusView.setTextColor(mPageControl.getBrandingColor());
        }
        Object o = getTag();
        if (o instanceof BinderFile) {
            final BinderFile binderFile = (BinderFile) o;
            // vCard files get the contact layout; any other file gets the file info at once.
            if (BinderFileUtil.isVCFFile(binderFile)) {
                final BinderResource resource = binderFile.getOriginalResource();
                // With no original resource, nothing is downloaded and neither layout is switched,
                // so the page keeps the visibility from its layout file.
                if (resource == null) {
                    return;
                }

                resource.download(new EntityBase.OnDownloadListener() {
                    // Download progress is not shown.
                    @Override
                    public void onProgressUpdate(String clientId, long current, long max) {

                    }

                    @Override
                    public void onComplete(String clientId, final String filePath) {
                        // The first argument is true only above 64000 bytes: a 70000-byte resource
                        // passes true, one of exactly 64000 passes false.
                        new ContactFileLoadTask(resource.getContentLength() > 64000L,
                                new ContactFileLoadTask.CallBack() {

                                    @Override
                                    public void onLoadSuccess(VCard vCard) {
                                        // This can arrive after the page is detached or reused.
                                        // A page reused for another file ignores it;
                                        // setContactInfo checks the vCard and visibility before
                                        // touching any view.
                                        if (binderFile.equals(getTag())) {
                                            // The tag is compared with the file captured when the
                                            // download started, so a page rebound to another file
                                            // drops this result.
                                            setContactInfo(vCard);
                                        }
                                    }
                                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, filePath);
                    }

                    @Override
                    public void onError(String clientId, int errorCode, String errorMsg) {
                        // Falls back to the file info as for a card that can't be read. Posted,
                        // since an error can come back before the contact layout is shown below.
                        post(new Runnable() {
                            @Override
                            public void run() {
                                if (binderFile.equals(getTag())) {
                                    setContactInfo(null);
                                }
                            }
                        });
                    }
                });

                // The contact layout is shown right away, before the download finishes, so it sits
                // empty until the vCard is parsed or the download fails.
                if (fileInfoLayout != null) {
                    fileInfoLayout.setVisibility(View.GONE);
                }
                if (contactInfoLayout != null) {
                    contactInfoLayout.setVisibility(View.VISIBLE);
                }
            } else {
                showFileInfo(o);
            }
        }
    }

    /**
     * A null card, whether from a failed parse or a failed download, shows the file info instead.
     */
    private void setContactInfo(VCard vCard) {
        // Fall back to the plain file info when the contact could not be loaded.
        if (vCard == null) {
            showFileInfo(getTag());
            return;
        }
        // Check if visible?
        if (!isShown()) {
            // A page that isn't shown returns here, so its contact layout stays empty.
            return;
        }

        // A card may lack the formatted name or the structured name; each is read only when
        // present.
        String vcardName = vCard.getFormattedName() != null ? vCard.getFormattedName().getValue() : null;
        // Given and family names are used only for the avatar initials; the shown name is the
        // formatted name, which may be null.
        StructuredName structuredName = vCard.getStructuredName();
        String firstName = structuredName != null ? structuredName.getGiven() : null;
        String lastName = structuredName != null ? structuredName.getFamily() : null;
        List<Photo> prs = vCard.getPhotos();
        if (prs == null || prs.isEmpty()) {
            if (avatarView != null) {
                avatarView.setAvatarPicture(null, UserNameUtil.getInitials(firstName, lastName));
            }
        } else {
            // Only the first photo is used, and the initials are passed with its bytes.
            Photo photo = prs.get(0);
            byte[] bytes = photo.getData();
            if (avatarView != null) {
                avatarView.setImageByte(bytes, UserNameUtil.getInitials(firstName, lastName));
            }
        }
        if (contactNameView != null) {
            contactNameView.setText(vcardName);
        }
    }

    /**
     * The tag is cast without a check; callers pass the tag only after it has been found to be a
     * BinderFile.
     */
    private void showFileInfo(Object tag) {
        if (fileInfoLayout != null) {
            fileInfoLayout.setVisibility(View.VISIBLE);
        }
        if (contactInfoLayout != null) {
            contactInfoLayout.setVisibility(View.GONE);
        }
        // The same condition, a password on the file and the native PDF flag on, picks both the
        // message and whether the button shows.
        BinderFile binderFile = (BinderFile) tag;
        boolean encrypted = CoreFileUtil.hasPassword(binderFile);

        if (fileSizeView != null) {
            // Here the separate size view is hidden and the size is put in the name line, which is
            // set only if the size view exists.
            fileSizeView.setVisibility(View.GONE);
            if (fileNameView != null) {
                fileNameView
                        .setText(String.format("%s - %s", binderFile.getName(), getFileSizeText(binderFile)));
            }
        }

        if (messageView != null) {
            messageView.setText(encrypted && Flaggr.getInstance().isEnabled(R.bool.enable_native_pdf) ? R.string.Msg_Enter_Password_to_View : R.string.Preview_not_available);
        }

        if (bigIconView != null) {
            int res = CoreFileUtil.getFileTypeIcon(binderFile, true);
            bigIconView.setImageResource(res);
        }

        if (enterPasswordButton != null) {
            if (encrypted && Flaggr.getInstance().isEnabled(R.bool.enable_native_pdf)) {
                enterPasswordButton.setVisibility(View.VISIBLE);
            } else {
                enterPasswordButton.setVisibility(View.GONE);
            }
        }
    }
    @Override
    protected void onDetachedFromWindow() {
        // Pending download and parse callbacks are not cancelled here; they rely on their own tag
        // checks.
        super.onDetachedFromWindow();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Password entry is left to the page control; with no control set, the click does nothing.
        if (id == R.id.btn_enter_pwd) {
            Object o = getTag();
            if (o instanceof BinderFile) {
                if (mPageControl != null) {
                    mPageControl.onEnterPassword((BinderFile) o);
                }
            }
        } else if (id == R.id.btn_details) {
            Object o = getTag();
            if (o instanceof BinderFile) {
                // The details screen gets a copy of the file as a BinderFileVO, wrapped by
                // Parceler under the key "BinderFileVO", and shown in MXStackActivity through
                // UIDevice.showAdaptiveUI.
                Bundle bundle = new Bundle();
                BinderFileVO binderFileVO = new BinderFileVO();
                binderFileVO.copyFrom((BinderFile) o);
                bundle.putParcelable("BinderFileVO", Parcels.wrap(binderFileVO));
                UIDevice.showAdaptiveUI(getContext(), MXStackActivity.class,
                        ContactFileDetailsFragment.class.getName(), bundle);
            }
        }
    }

    @Override
    public void setValidatingPassword(BinderFile binderFile) {

        // With the native PDF flag off, no validation state is shown; only a warning is logged.
        if (!Flaggr.getInstance().isEnabled(R.bool.enable_native_pdf)) {
            Log.w(logTag, "setValidatingPassword: radaee pdf disabled!");
            return;
        }

        Object oTag = this.getTag();
        // Hides the button and shows progress and the validating text for the tagged file; a later
        // status 80 in notifyFileUpdated hides the progress and status again.
        if ((oTag instanceof BinderFile) && oTag.equals(binderFile)) {
            if (enterPasswordButton != null) {
                enterPasswordButton.setVisibility(View.GONE);
            }
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (statusView != null) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(R.string.Msg_Validating_Password);
            }
        }
    }

    /**
     * Formats the original resource's content length with Android's Formatter for this context's
     * locale; with no resource the result is an empty string.
     */
    private String getFileSizeText(BinderFile binderFile) {
        BinderResource resource = binderFile.getOriginalResource();
        if (resource != null) {
            long size = resource.getContentLength();
            return Formatter.formatFileSize(this.getContext(), size);
        }
        return "";
    }
}
