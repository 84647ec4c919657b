/*
 * Bridges a remote agent's file tree into the generic transfer file-list screen. It acts both as
 * the TransferAPI that lists, thumbnails and "downloads" entries and as the TransferPassport that
 * guards password-protected agents. Listing is asynchronous: getFileList asks the
 * XeAgentInteractor for the root or a folder, and its callbacks go to handleListSuccess, which
 * converts entries for the fragment, or to handleListFailure. On the passcode-required error,
 * handleListFailure marks the stored passcode wrong and prompts. Confirmed or cached passcodes are
 * pushed to the interactor before the fragment is told to reload.
 */
package com.belrazo.binder.ui.xeagent;

import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.XeAgentInteractor;
import com.belrazo.binder.model.interactor.XeAgentInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.transfer.TransferAPI;
import com.belrazo.binder.ui.transfer.TransferDownloadFileException;
import com.belrazo.binder.ui.transfer.TransferDownloadProgressInterface;
import com.belrazo.binder.ui.transfer.TransferFileEntry;
import com.belrazo.binder.ui.transfer.TransferFileListFragment;
import com.belrazo.binder.ui.transfer.TransferGetFileListException;
import com.belrazo.binder.ui.transfer.TransferGetThumbnailException;
import com.belrazo.binder.ui.transfer.TransferPassport;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.MimeUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class AgentNetAPI implements TransferAPI, TransferPassport {
    private final static String TAG = "AgentNetAPI";

    private Context context;

    private XeAgent xeAgent = null;
    private TransferFileListFragment fileListFragment = null;

    private List<TransferFileEntry> fileEntries = null;

    private XeAgentInteractor xeAgentInteractor;
    private CUserAgentPasscodeController passcodeController = null;

    /**
     * Shows the fragment's indeterminate progress at once because the first list result arrives
     * later through a callback. It registers on the bus and builds an interactor initialised for
     * the current user, which the passcode controller then shares.
     */
    AgentNetAPI(XeAgent xeAgent, TransferFileListFragment fileListFragment) {
        this.xeAgent = xeAgent;
        this.fileListFragment = fileListFragment;
        if (fileListFragment != null) {
            fileListFragment.setIndeterminateProgress(true);
        }
        fileEntries = new ArrayList<TransferFileEntry>();

        BusProvider.getInstance().register(this);

        // agent controller
        Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        xeAgentInteractor = new XeAgentInteractorImpl();
        xeAgentInteractor.init(me, null);
        passcodeController = new CUserAgentPasscodeController(xeAgent, xeAgentInteractor);
    }

    @Override
    public void attach(Context context) {
        // Registers again on each attach and keeps the context used for dialogs; detach
        // unregisters and drops it so getContext falls back to the application context.
        BusProvider.getInstance().register(this);
        this.context = context;
    }

    @Override
    public boolean checkPassport() {
        // True means no unexpired passcode was held, so the caller should ask for one through
        // inputPassport; false means the agent is unprotected or its cached passcode was just
        // re-sent with its five-minute window restarted.
        return passcodeController.checkIfPasscodeExpired();
    }

    @Override
    public void detach() {
        BusProvider.getInstance().unregister(this);
        this.context = null;
    }

    @Override
    public void downloadFile(TransferFileEntry fileEntry, String savePath, TransferDownloadProgressInterface downloadProgress, Bundle args) throws TransferDownloadFileException {
        // Nothing is written to savePath: the chosen entry is posted as an ActionEvent tagged with
        // its backing Entry for a bus subscriber to handle, and the fragment is told at once that
        // the single download finished.
        ActionEvent ev = new ActionEvent(xeAgent, XeAgentManager.getEventId());
        ev.setTag((Entry) fileEntry.mOriginalEntry);
        BusProvider.getInstance().post(ev);

        if (fileListFragment != null) {
            fileListFragment.onDownloadSingleFileCompleted();
        }
    }

    @Override
    public TransferAPIMode getDownloadFileModel() {
        return TransferAPIMode.Asynchronous;
    }

    /**
     * Always returns null; the list reaches the fragment later through the interactor callbacks. A
     * username of "/" with no entry lists the agent root, and a non-null entry object, which must
     * be an Entry, lists that folder. Any other combination, or a null agent, starts no request
     * and so never calls the fragment back.
     */
    @Override
    public ArrayList<TransferFileEntry> getFileList(String username, Object entryObj) throws TransferGetFileListException {
        if (xeAgent != null) {
            if ("/".equals(username) && entryObj == null) {
                xeAgentInteractor.listAgentRootFolder(xeAgent, new XeAgentInteractor.OnListAgentRootFolderCallback() {
                    @Override
                    public void onListAgentRootFolderRequestFailed(int err, String msg) {
                        handleListFailure(err, msg);
                    }

                    @Override
                    public void onListAgentRootFolderRequestSuccess(XeAgent agent) {
                        // Root listings are read back from the agent itself, so null tells
                        // handleListSuccess to use xeAgent.getEntries().
                        handleListSuccess(null);
                    }
                });
            } else if (entryObj != null) {
                final Entry entry = (Entry) entryObj;
                xeAgentInteractor.listFolder(entry, new XeAgentInteractor.OnListFolderCallback() {

                    @Override
                    public void onListFolderRequestFailed(int err, String msg) {
                        handleListFailure(err, msg);
                    }

                    @Override
                    public void onListFolderRequestSuccess(Entry entry) {
                        handleListSuccess(entry);
                    }
                });
            }

        }
        return null;
    }

    @Override
    public TransferAPIMode getFileListModel() {
        return TransferAPIMode.Asynchronous;
    }

    @Override
    public void getThumbnail(final TransferFileEntry entry, String thumbnailPath, final TransferAPI.OnDownloadListener downloadListener) throws TransferGetThumbnailException {
        // Entries built by convertToTransferEntries carry their Entry here; without one there is
        // nothing to fetch and no listener is called.
        final Entry fileEntry = (Entry) entry.mOriginalEntry;
        if (fileEntry == null) {
            return;
        }

        String thumbPath = fileEntry.getThumbnailPath();
        // The download callbacks are forwarded unchanged to the caller's listener, which may be
        // null.
        fileEntry.downloadThumbnailPath(new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(String binderId, String entryId) {
                if (null != downloadListener) {
                    downloadListener.onComplete(binderId, entryId);
                }
            }

            @Override
            public void onError(String binderId, int errorCode, String errorMsg) {
                if (null != downloadListener) {
                    downloadListener.onError(binderId, errorCode, errorMsg);
                }
            }

            @Override
            public void onProgressUpdate(String id, long progress, long total) {
                if (null != downloadListener) {
                    downloadListener.onProgressUpdate(id, progress, total);
                }
            }
        });
        // If the entry already reports a thumbnail path it is recorded at once. Otherwise the
        // transfer entry is remembered in fileEntries, compared by identity, so asking twice for
        // the same object adds it once.
        if (!TextUtils.isEmpty(thumbPath)) {
            entry.mThumbnail = thumbPath;
        } else {
            boolean fFound = false;
            for (TransferFileEntry transferFileEntry : fileEntries) {
                if (transferFileEntry == entry) {
                    fFound = true;
                    break;
                }
            }
            if (!fFound) {
                fileEntries.add(entry);
            }
        }
    }

    @Override
    public TransferAPIMode getThumbnailModel() {
        return TransferAPIMode.Asynchronous;
    }

    @Override
    public void inputPassport() {
        promptPasscode();
    }


    private Context getContext() {
        // Falls back to the application context when no screen is attached, so the passcode dialog
        // can still be inflated.
        return (context == null) ? ApplicationDelegate.getContext() : context;
    }

    private void handleListFailure(int err, String msg) {
        // Without a fragment, failures are dropped, since there is nowhere to report them.
        if (fileListFragment != null) {
            // 40301: the agent requires a passcode
            if (err == 40301) {
                // Marks the stored passcode, if any, as incorrect, so promptPasscode will not
                // reuse it silently and shows the dialog instead.
                passcodeController.updatePasscodeState(false);
                promptPasscode();
                fileListFragment.hideLoadingDialog();
            } else {
                fileListFragment.onGetListFailed(msg);
            }
        }
    }

    private void handleListSuccess(Entry parent) {
        // A successful listing proves the current passcode: it is flagged correct and its timer
        // restarted, so later prompts can reuse it without asking.
        passcodeController.updatePasscodeState(true);

        if (xeAgent != null) {
            List<Entry> list = null;
            if (parent == null) {
                list = xeAgent.getEntries();
            } else {
                list = parent.getEntries();
            }

            // A null list produces no completion call, so the fragment keeps waiting.
            if (list != null) {
                ArrayList<TransferFileEntry> transferFileEntries = convertToTransferEntries(list);
                if (fileListFragment != null) {
                    fileListFragment.onGetListCompleted(transferFileEntries);
                }
            }
        }
    }

    private ArrayList<TransferFileEntry> convertToTransferEntries(List<Entry> entries) {
        ArrayList<TransferFileEntry> transferFileEntries = new ArrayList<TransferFileEntry>();
        for (Entry entry : entries) {
            TransferFileEntry transferFileEntry = new TransferFileEntry();
            transferFileEntry.mFileName = entry.getName();
            // Maps the type codes 10, 20 and 30 to file, folder and drive. Any other code leaves
            // mType as the new TransferFileEntry set it, and mIsDir below follows from that value.
            switch (entry.getType()) {
                case 10: {
                    transferFileEntry.mType = TransferFileEntry.FileEntryType.ENTRY_FILE;
                    break;
                }
                case 20: {
                    transferFileEntry.mType = TransferFileEntry.FileEntryType.ENTRY_FOLDER;
                    break;
                }
                case 30: {
                    transferFileEntry.mType = TransferFileEntry.FileEntryType.ENTRY_DRIVE;
                    break;
                }
                default:
                    break;
            }
            // Folders and drives both count as directories, so the list lets the user open either.
            transferFileEntry.mIsDir = transferFileEntry.mType != TransferFileEntry.FileEntryType.ENTRY_FILE;
            transferFileEntry.mModified = AndroidUtils.formatFileModifiedTime(ApplicationDelegate.getContext(), entry.getModifiedTime());
            transferFileEntry.mSize = entry.getLength();
            transferFileEntry.mHasThumbnail = entry.hasThumbnail();
            // Thumbnails are not requested during conversion; getThumbnail fetches them per entry
            // later.
            transferFileEntry.mRequestThumbnail = false;
            // The MIME type is guessed from the lowercased name, so "Photo.JPG" and "photo.jpg"
            // resolve alike.
            transferFileEntry.mMimeType = MimeUtil.getMimeType(entry.getName().toLowerCase());
            transferFileEntry.mIsSupportingDownload = true;
            // Keeps the backing Entry so downloadFile, getThumbnail and folder listing can cast it
            // back.
            transferFileEntry.mOriginalEntry = entry;

            transferFileEntries.add(transferFileEntry);
        }
        return transferFileEntries;
    }

    private void promptPasscode() {
        if (xeAgent == null) {
            return;
        }
        // For a protected agent, a cached passcode under five minutes old that a successful
        // listing proved is re-sent silently and the list reloaded without a dialog. In every
        // other case, an unprotected agent included, the dialog is shown.
        if (xeAgent.isPasswordProtected()) {
            String passcode = passcodeController.getAgentPasscode();
            if (!StringUtils.isEmpty(passcode) && passcodeController.isPasscodeValid()) {
                xeAgentInteractor.setPasscode(xeAgent, passcode);
                passcodeController.setAgentTimeStampCurrent();
                fileListFragment.hideLoadingDialog();
                fileListFragment.reload();
                return;
            }
        }

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View v = inflater.inflate(R.layout.dialog_with_edit, null);
        final EditText editText = (EditText) v.findViewById(R.id.editText);
        // Masks the typed text as a password.
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        MXAlertDialog.showCustomizedDialog(
                getContext(),
                ApplicationDelegate.getString(R.string.Enter_Passcode),
                v,
                R.string.Unlock,
                new MXAlertDialog.OnCustomizedDialogListener() {
                    @Override
                    public void onCancelled() {
                        UIDevice.hideSoftKeyboard(getContext(), editText);
                    }

                    @Override
                    public void onConfirmed() {
                        UIDevice.hideSoftKeyboard(getContext(), editText);
                        String passcode = editText.getText().toString();
                        // An empty entry stores and sends nothing, yet the list is still reloaded.
                        if (passcode != null && passcode.length() != 0) {
                            // A passcode stored for an agent with no record starts unproven; the
                            // reload's outcome sets its flag through updatePasscodeState in
                            // handleListSuccess or handleListFailure.
                            passcodeController.setAgentPasscode(passcode);
                            xeAgentInteractor.setPasscode(xeAgent, passcode);
                            passcodeController.setAgentTimeStampCurrent();
                        }
                        fileListFragment.hideLoadingDialog();
                        fileListFragment.reload();
                    }
                });
    }
}
