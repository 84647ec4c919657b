/*
 * Sits between a host Fragment and a file-import selector panel: each entry picked in the panel
 * becomes a picker, camera, editor, location or permission request, and each result becomes a call
 * on OnShareFileCallback. showFileSelector adds or shows a FileImportFragment wired to
 * entryListener, whose clicks launch screens and then close the panel. Results come back through
 * onActivityResult and onRequestPermissionsResult, which the host must forward, and through
 * event-bus ActionEvents that reach onSubscribeEvent. The constructor registers with the bus and
 * cleanup unregisters and clears the callback, so every delivery checks the callback for null and
 * most entry points first check that the fragment still has an activity.
 */
package com.belrazo.binder.ui.flow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.local.LocalFileExplorerFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.importer.RepositoriesFragment;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.CameraUtil;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.webclip.WebClipFragment;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import ezvcard.Ezvcard;

import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.parceler.Parcels;

public class FlowShareFileHelper {
    private static final String TAG = "FlowShareFileHelper";

    /**
     * Cached selector panel, reused across toggles; refreshed from the fragment manager whenever
     * showFileSelector opens it.
     */
    private FileImportFragment importFragment;
    /**
     * Receiver of every result; set to null by cleanup, after which results are dropped rather
     * than delivered.
     */
    private OnShareFileCallback callback;
    private final Fragment fragment;
    private String binderId;
    /**
     * Built once by the constructor before any showFileSelector call, so the FileImportFragment
     * created there receives a non-null listener.
     */
    private FileImportFragment.OnFileImportEntryListener entryListener = null;
    /**
     * Optional; each notification is skipped when it is null.
     */
    private OnFileSelectorListener fileSelectorListener;

    /**
     * Told when showFileSelector or hideFileSelector actually dismisses or opens the panel, not
     * when the panel closes by other means.
     */
    public interface OnFileSelectorListener {
        void onFileSelectorShown();

        void onFileSelectorHidden();
    }

    /**
     * Each method receives one kind of result: uploadFile gets a null folder for web clips and
     * contacts, and a real folder only for MEET upload events from the bus.
     */
    public interface OnShareFileCallback {
        void uploadFile(BinderFolder parentFile, List<String> paths);

        void createImageFiles(List<ImageProcessor.BitmapInfo> bitmaps);

        void createRemoteDesktopFile(XeAgent agent, Entry resources);

        void createVideoFile(ImageProcessor.VideoInfo videoInfo);

        void createGeoLocation(ImageProcessor.BitmapInfo bmpInfo, String fileName);

        void onCopyBinderFiles(String targetBinderId, List<BinderFile> srcFiles);

        void createWebNote(String path, String title);

        void createUrlFile(String path, String title);

        void createWhiteboardFile();
    }

    /**
     * Registration with the bus happens here, so each instance must later be paired with a cleanup
     * call to stop receiving ActionEvents.
     */
    public FlowShareFileHelper(Fragment fragment, OnShareFileCallback callback,
                               OnFileSelectorListener fileSelectorListener) {
        this.fragment = fragment;
        this.callback = callback;
        this.fileSelectorListener = fileSelectorListener;
        BusProvider.getInstance().register(this);
        initEntryListener();
    }

    /**
     * Stops callbacks and bus events; the fragment reference and the cached panel stay held.
     */
    public void cleanup() {
        callback = null;
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Works as a toggle: a visible panel is dismissed, otherwise an existing panel in the
     * chat-buttons container is shown or a new one is added there.
     */
    public void showFileSelector(FragmentManager fragmentManager, String binderId) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "showFileSelector: original fragment is destroyed!!");
            return;
        }
        if (importFragment != null && importFragment.isVisible()) {
            importFragment.dismiss();
            if (fileSelectorListener != null) {
                fileSelectorListener.onFileSelectorHidden();
            }
        } else {
            // Looking the panel up by container id means an instance the manager already holds is
            // shown again instead of a second one being added.
            importFragment = (FileImportFragment) FragmentUtil.findFragmentById(fragmentManager, R.id.layout_chat_buttons);
            if (importFragment == null) {
                importFragment = FileImportFragment.newInstance(entryListener, binderId, false);
                // Extra keys go into the bundle that newInstance created, before the fragment is
                // added, so the panel reads them on creation.
                Bundle arguments = importFragment.getArguments();
                arguments.putString("REQUEST_FROM", "FLOW");
                // A null or empty binder id leaves the key absent rather than storing an empty
                // value.
                if (!TextUtils.isEmpty(binderId)) {
                    arguments.putString("current_binder_id", binderId);
                }
                FragmentUtil.addFragmentById(fragmentManager, importFragment, arguments, R.id.layout_chat_buttons);
            } else {
                importFragment.show(fragmentManager, null);
            }

            if (fileSelectorListener != null) {
                fileSelectorListener.onFileSelectorShown();
            }
        }
    }

    public void hideFileSelector() {
        if (importFragment != null && importFragment.isVisible()) {
            importFragment.dismiss();
            if (fileSelectorListener != null) {
                fileSelectorListener.onFileSelectorHidden();
            }
        }
    }

    public boolean isFileSelectorShown() {
        return importFragment != null && importFragment.isVisible();
    }

    /**
     * Handles its own request codes (300 web note, 301 web clip, 302 web note update, 135
     * contact), then hands every result, handled or not, to PageSourceHelper for the photo, video
     * and location codes.
     */
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onActivityResult: original fragment is destroyed!!");
            return;
        }

        // Stays null unless a 302 result carries a BinderPageVO entity; the later LiveMeetManager
        // calls then receive null.
        BinderPage binderPage = null;
        switch (requestCode) {
            case 300:
                // The action check means a result from another editor mode on code 300 creates
                // nothing.
                if (resultCode == Activity.RESULT_OK && "com.belrazo.action.CREATE_WEB_NOTE_FOR_FLOW".equals(data.getAction())) {
                    Uri uri = data.getData();
                    String title = data.getExtras().getString("file_name");
                    if (callback != null) {
                        // The returned URI is turned into a cache file path first, because the
                        // callback takes a path, not a URI.
                        callback.createWebNote(FileUriParser.uriToCacheFilepath(ApplicationDelegate.getContext(), uri), title);
                    }
                }
                break;
            case 302:
                if (data != null) {
                    Object entity = Parcels.unwrap(data.getParcelableExtra("entity"));
                    if (entity instanceof BinderPageVO) {
                        binderPage = new BinderPage();
                        BinderPageVO vo = (BinderPageVO) entity;
                        binderPage.setId(vo.getItemId());
                        binderPage.setObjectId(vo.getObjectId());
                    }
                }

                // The editor is unlocked for every 302 result, including cancelled ones, before
                // the update is considered.
                LiveMeetManager.getInst().lockWebEditor(binderPage, false);

                if (resultCode == Activity.RESULT_OK && "com.belrazo.action.UPDATE_WEB_NOTE".equals(data.getAction())) {
                    Uri uri = data.getData();
                    if (uri != null) {
                        LiveMeetManager.getInst().updateWebNote(binderPage, uri.getPath());
                    }
                }
                break;
            case 301:
                // web_url is tested first, so an extra bundle holding both keys produces only a
                // URL file.
                if (resultCode == Activity.RESULT_OK) {
                    if (data.getExtras().containsKey("web_url")) {
                        String weburl = data.getExtras().getString("web_url");
                        if (callback != null) {
                            callback.createUrlFile(weburl, null);
                        }
                    } else if (data.getExtras().containsKey("web_clip_path")) {
                        String webClipPath = data.getExtras().getString("web_clip_path");
                        if (callback != null) {
                            callback.uploadFile(null, Arrays.asList(webClipPath));
                        }
                    }
                }
                break;
            case 135:
                if (null != data) {
                    Uri uriContact = data.getData();
                    if (uriContact != null) {
                        // Only the first row of the picked contact is read; its LOOKUP_KEY
                        // appended to CONTENT_VCARD_URI gives that contact's vCard stream.
                        Cursor cursor = fragment.getActivity().getContentResolver().query(uriContact, null, null, null, null);
                        if (cursor.moveToFirst()) {
                            int cIndex = cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY);
                            String lookupKey = cursor.getString(cIndex);
                            Uri selectedContactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
                            FileInputStream inputStream = null;

                            try {
                                AssetFileDescriptor fd = fragment.getActivity().getContentResolver().openAssetFileDescriptor(selectedContactUri, "r");
                                inputStream = fd.createInputStream();
                                // The stream is read until its end, so the whole vCard is kept
                                // whatever length the descriptor declares.
                                String VCard = new String(IOUtils.toByteArray(inputStream));
                                // The formatted name of the first vCard plus ".vcf" is passed
                                // through File.getName, which keeps only the last path segment;
                                // for example "Ann/Lee" becomes "Lee.vcf".
                                String contactName = new File(Ezvcard.parse(VCard).first().getFormattedName().getValue() + ".vcf").getName();
                                String path = ApplicationDelegate.getTempFolder() + File.separator + contactName;
                                // false opens the file for overwrite, so a temp file of the same
                                // name is replaced.
                                FileOutputStream fileOutputstream = new FileOutputStream(path, false);
                                fileOutputstream.write(VCard.getBytes());
                                if (callback != null) {
                                    callback.uploadFile(null, Arrays.asList(path));
                                }
                                Log.d(TAG, VCard);
                            } catch (Exception e) {
                                e.printStackTrace();
                                Log.e(TAG, "Upload contact error:", e);
                            }
                        }
                    }
                }
                break;
        }

        // Messages count only when what is 1012 and the data bundle is present; arg1 names the
        // source and obj holds the matching result, so each branch casts obj to that source's
        // type.
        PageSourceHelper.onActivityResult(fragment.getContext(), new PageSourceHelper.PageSourceCallback() {
            @Override
            public void onPostExecute(Message msg) {
                if (msg.what != 1012 || msg.getData() == null) {
                    return;
                }

                int source = msg.arg1;
                // Sources 2 and 1 are photos (a list, then a single one), 4 and 5 are picked and
                // recorded videos, 8 is a location snapshot; any other source is ignored.
                if (source == 2) {
                    List<ImageProcessor.BitmapInfo> infos = (List<ImageProcessor.BitmapInfo>) msg.obj;
                    onPickPhotos(infos);
                } else if (source == 4) {
                    ImageProcessor.VideoInfo videoInfo = (ImageProcessor.VideoInfo) msg.obj;
                    onPickVideos(videoInfo);
                } else if (source == 5) {
                    ImageProcessor.VideoInfo videoInfo = (ImageProcessor.VideoInfo) msg.obj;
                    onTakeVideo(videoInfo);
                } else if (source == 1) {
                    ImageProcessor.BitmapInfo bitmapInfo = (ImageProcessor.BitmapInfo) msg.obj;
                    onTakePhoto(bitmapInfo);
                } else if (source == 8) {
                    ImageProcessor.BitmapInfo bitmapInfo = (ImageProcessor.BitmapInfo) msg.obj;
                    onGeoLocation(bitmapInfo);
                }
            }
        }, requestCode, resultCode, data);
    }

    /**
     * Codes 111, 107 and 108 are the ones openLocation, openLocalStorage and openLocalContact
     * request with, so a grant simply reruns that open; a denial or an empty result array does
     * nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 111:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openLocation();
                }
                break;
            case 107:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openLocalStorage();
                }
                break;
            case 108:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openLocalContact();
                }
                break;
        }
    }

    /**
     * True only when the event arguments carry REQUEST_FROM "MEET", the same value
     * openLocalStorage passes to the local file explorer.
     */
    private boolean isMeetRequest(ActionEvent event) {
        if (event.getArguments() != null) {
            return "MEET".equals(event.getArguments().getString("REQUEST_FROM"));
        }
        return false;
    }

    /**
     * Called for every ActionEvent posted while this helper is registered; ids other than these
     * three are ignored.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            case ActionEvent.ACTION_ON_UPLOAD_RESOURCE:
                // Upload events not tagged MEET are left for other subscribers.
                if (this.isMeetRequest(event)) {
                    BinderFolder folder = (BinderFolder) event.getSource();
                    List<String> filePaths = (List<String>) event.getTag();
                    if (callback != null) {
                        callback.uploadFile(folder, filePaths);
                    }
                }
                break;
            // importBinderPages passes this id as action_id to the binder chooser; the event
            // source holds the chosen files and the tag a Bundle with the source binder id.
            case ActionEvent.ACTION_FLOW_IMPORT_BINDER_PAGES:
                List<DecoratedFile> files = (List<DecoratedFile>) event.getSource();
                Bundle tagData = (Bundle) event.getTag();
                String srcBinderId = tagData.getString("binder_id", null);
                // Returns before any callback when either piece is missing, so no partial copy is
                // requested.
                if (files == null || srcBinderId == null) {
                    Log.e(TAG, "Error, files or binder is null when import pages from binder.");
                    return;
                }
                List<BinderFile> binderFiles = new ArrayList<BinderFile>();
                for (DecoratedFile f : files) {
                    // Each selected DecoratedFile is unwrapped to the BinderFile it decorates, in
                    // selection order.
                    BinderFile entry = (BinderFile) f.getSource();
                    binderFiles.add(entry);
                }
                if (callback != null) {
                    callback.onCopyBinderFiles(srcBinderId, binderFiles);
                }
                break;
            case ActionEvent.ACTION_FLOW_SHARE_AGENT_FILE:
                XeAgent agent = (XeAgent) event.getSource();
                Entry item = (Entry) event.getTag();
                if (callback != null) {
                    callback.createRemoteDesktopFile(agent, item);
                }
                break;
        }
    }

    /**
     * Returns false in this class, so entry 21 always opens the repositories screen here; a
     * subclass can override it to take over that entry.
     */
    public boolean handleMoreBtnClick(Context context, BinderFolder folder) {
        return false;
    }

    /**
     * Missing permission triggers a request with code 107; otherwise the local file explorer opens
     * with REQUEST_FROM "MEET", which lets its uploads pass isMeetRequest.
     */
    private void openLocalStorage() {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "openLocalStorage: original fragment is destroyed!!");
            return;
        }
        // AndroidUtils.checkSelfPermission returning true leads to a request, so true here means
        // the permission still has to be asked for.
        if (AndroidUtils.checkSelfPermission(fragment.getActivity(), "android.permission.READ_EXTERNAL_STORAGE")) {
            Log.i(TAG, "Request <READ_EXTERNAL_STORAGE> permission");
            fragment.requestPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 107);
        } else {
            Bundle arguments = new Bundle();
            arguments.putString("REQUEST_FROM", "MEET");
            UIDevice.showAdaptiveUI(fragment.getContext(), Navigator.getActivity(8),
                    LocalFileExplorerFragment.class.getName(),
                    arguments);
        }
    }

    /**
     * Covers both a null fragment and one that is no longer attached to an activity.
     */
    private boolean isFragmentDestroyed() {
        return fragment == null || fragment.getActivity() == null;
    }

    /**
     * Same pattern as openLocalStorage with code 108, then a contact picker whose result returns
     * on code 135; unlike the other openers it does not check whether the fragment is destroyed.
     */
    protected void openLocalContact() {
        Log.d(TAG, "openLocalContact()");
        if (AndroidUtils.checkSelfPermission(fragment.getActivity(), "android.permission.READ_CONTACTS")) {
            Log.i(TAG, "Request <READ_CONTACTS> permission");
            fragment.requestPermissions(new String[]{"android.permission.READ_CONTACTS"}, 108);
        } else {
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setData(ContactsContract.Contacts.CONTENT_URI);
            fragment.startActivityForResult(intent, 135);
        }
    }

    /**
     * Maps each panel entry id to its action; after the switch, every entry, including 11, closes
     * the panel through hideFileSelector.
     */
    private void initEntryListener() {
        entryListener = new FileImportFragment.OnFileImportEntryListener() {
            @Override
            public void onFileEntryClick(int id, View v, Bundle data) {
                switch (id) {
                    case 6:
                        if (callback != null) {
                            callback.createWhiteboardFile();
                        }
                        break;
                    case 7:
                        // Request code 300 is the one onActivityResult checks for the web-note
                        // action.
                        WEditorFragment.createWebNoteForFlow(fragment.getContext(), fragment, 300, null, null);
                        break;
                    case 10:
                        WebClipFragment.showForResult(fragment, 301,
                                "com.belrazo.action.CREATE_WEB_CLIP_FOR_FLOW");
                        break;
                    case 18:
                        takePhoto();
                        break;
                    case 19:
                        takeVideo();
                        break;
                    case 16:
                        // Code 7 is not handled in onActivityResult's switch and reaches the
                        // page-source handling instead.
                        GalleryUtil.pickPhotos(fragment.getContext(), fragment, 7);
                        break;
                    case 17:
                        pickVideos();
                        break;
                    case 4:
                        openLocalContact();
                        break;
                    case 9:
                        openLocation();
                        break;
                    case 5:
                        openLocalStorage();
                        break;
                    case 12:
                        importBinderPages();
                        break;
                    case 21:
                        // No folder is passed; when the hook declines, the entry's own data bundle
                        // becomes the repositories screen's arguments.
                        boolean handled = handleMoreBtnClick(fragment.getContext(), null);
                        if (!handled) {
                            UIDevice.showAdaptiveUI(fragment.getContext(), Navigator.getActivity(8),
                                    RepositoriesFragment.class.getName(),
                                    data);
                        }
                        break;
                    case 11:
                        // Only closes the selector
                        break;
                    default:
                        // Any other id is taken as a cloud storage entry and passed as-is to the
                        // provider's file chooser; without a partner factory or provider the click
                        // only closes the panel.
                        PartnerServiceFactory dsf = ApplicationDelegate.getInstance().getPartnerServiceFactory();
                        if (dsf != null) {
                            CloudStorageServiceProvider driveServiceProvider = dsf.getCloudStorageProvider();
                            if (driveServiceProvider != null) {
                                Bundle arguments = new Bundle();
                                arguments.putString("downloads", ApplicationDelegate.getInstance().getAppDataFolder());
                                arguments.putString("REQUEST_FROM", "FLOW");
                                arguments.putBoolean("flattened", true);
                                driveServiceProvider.startFileChooser(fragment.getContext(), id, arguments);
                            }
                        }
                        break;
                }
                hideFileSelector();
            }
        };
    }

    /**
     * Opens the binder chooser showing files but hiding binder creation and the current binder;
     * the choice returns as an ACTION_FLOW_IMPORT_BINDER_PAGES event in onSubscribeEvent.
     */
    private void importBinderPages() {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "importBinderPages: original fragment is destroyed!!");
            return;
        }
        Bundle args = new Bundle();
        args.putBoolean("show_files", true);
        args.putBoolean("show_create_binder", false);
        args.putBoolean("show_current_binder", false);
        args.putInt("action_id", ActionEvent.ACTION_FLOW_IMPORT_BINDER_PAGES);
        UIDevice.showAdaptiveUI(fragment.getContext(), Navigator.getActivity(8),
                SelectBinderFragment.class.getName(), args, "select_binder_fragment");
    }

    /**
     * Read only by openLocation; showFileSelector uses its own parameter instead.
     */
    public void setBinderId(String binderId) {
        this.binderId = binderId;
    }

    /**
     * A registered customizer location callback takes over whenever a binder id is set, skipping
     * the permission check and the location screen.
     */
    private void openLocation() {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "openLocation: original fragment is destroyed!!");
            return;
        }
        if (MXUICustomizer.getOnLocationClickedCallback() != null && !TextUtils.isEmpty(binderId)) {
            MXUICustomizer.getOnLocationClickedCallback().onLocationClicked(binderId, null);
            return;
        }
        Log.d(TAG, "openLocation()");
        // Missing permission requests code 111; otherwise LocationFragment opens for result code
        // 10.
        if (AndroidUtils.checkSelfPermission(fragment.getActivity(), "android.permission.ACCESS_FINE_LOCATION")) {
            Log.i(TAG, "Request <ACCESS_FINE_LOCATION> permission");
            fragment.requestPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 111);
        } else {
            UIDevice.showAdaptiveUIForResult(fragment.getContext(), fragment,
                    10,
                    Navigator.getActivity(8),
                    LocationFragment.class.getName(),
                    null,
                    null);
        }
    }

    private void pickVideos() {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "pickVideos: original fragment is destroyed!!");
            return;
        }
        Log.d(TAG, "pickVideos()");
        // Result code 5 is left to PageSourceHelper.
        GalleryUtil.pickVideos(fragment, 5);
    }

    /**
     * A null list is logged and dropped; an empty list is still passed on.
     */
    private void onPickPhotos(List<ImageProcessor.BitmapInfo> pics) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onPickPhotos: original fragment is destroyed!!");
            return;
        }
        Log.d(TAG, "onPickPhotos()");
        if (pics == null) {
            Log.e(TAG, "Invalid parameters pics=" + pics);
            return;
        }
        if (callback != null) {
            callback.createImageFiles(pics);
        }
    }

    /**
     * The null check runs before the destroyed check, so a missing video returns without a
     * warning.
     */
    private void onPickVideos(ImageProcessor.VideoInfo videoInfo) {
        if (videoInfo == null) {
            return;
        }
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onPickVideos: original fragment is destroyed!!");
            return;
        }
        Log.d(TAG, "onPickVideos() - succeed");
        // Copy the video file into temp folder
        if (TextUtils.isEmpty(videoInfo.path) && videoInfo.uri != null) {
            File tempFile = CoreFileUtil.copyFileToDirectory(ApplicationDelegate.getContext(),
                    videoInfo.uri, SdkFactory.getBinderSdk().getResourceTempFolder());
            videoInfo.path = tempFile.getAbsolutePath();
            videoInfo.uri = null;
        }
        if (callback != null) {
            callback.createVideoFile(videoInfo);
        }
    }

    private void takePhoto() {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "takePhoto: original fragment is destroyed!!");
            return;
        }
        Log.d(TAG, "takePhoto()");
        // Rotation stays locked while the camera runs; onTakePhoto unlocks it.
        AndroidUtils.lockScreenRotation(true, fragment.getActivity());
        CameraUtil.takePhoto(fragment, 3);
    }

    private void takeVideo() {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "takeVideo: original fragment is destroyed!!");
            return;
        }
        Log.d(TAG, "takeVideo()");
        // Locked like takePhoto; onTakeVideo unlocks it when the result arrives.
        AndroidUtils.lockScreenRotation(true, fragment.getActivity());
        CameraUtil.takeVideo(fragment, 6);
    }

    private void onTakeVideo(ImageProcessor.VideoInfo videoInfo) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onTakeVideo: original fragment is destroyed!!");
            return;
        }
        // Unlocking comes before the null check, so rotation is released even when no video came
        // back.
        AndroidUtils.lockScreenRotation(false, fragment.getActivity());
        if (videoInfo == null) {
            return;
        }
        // Copy the video file into temp folder
        if (TextUtils.isEmpty(videoInfo.path) && videoInfo.uri != null) {
            File tempFile = CoreFileUtil.copyFileToDirectory(ApplicationDelegate.getContext(),
                    videoInfo.uri, SdkFactory.getBinderSdk().getResourceTempFolder());
            videoInfo.path = tempFile.getAbsolutePath();
            videoInfo.uri = null;
        }
        if (callback != null) {
            callback.createVideoFile(videoInfo);
        }
    }

    private void onTakePhoto(ImageProcessor.BitmapInfo bitmapInfo) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onTakePhoto: original fragment is destroyed!!");
            return;
        }
        // As in onTakeVideo, rotation is released before the null check.
        AndroidUtils.lockScreenRotation(false, fragment.getActivity());
        if (bitmapInfo == null) {
            return;
        }
        if (callback != null) {
            // A single photo is wrapped in a one-element list to fit createImageFiles.
            callback.createImageFiles(Arrays.asList(bitmapInfo));
        }
    }

    private void onGeoLocation(ImageProcessor.BitmapInfo bmpInfo) {
        if (isFragmentDestroyed()) {
            Log.w(TAG, "onGeoLocation: original fragment is destroyed!!");
            return;
        }
        Log.d(TAG, "onGeoLocation()");
        if (bmpInfo == null) {
            Log.e(TAG, "Invalid parameters info=" + bmpInfo);
            return;
        }

        // The default file name is derived from the snapshot info and the activity before the
        // callback receives both.
        String name = BinderPageUtil.getGeoLocationFileDefaultName(bmpInfo, fragment.getActivity());
        if (callback != null) {
            callback.createGeoLocation(bmpInfo, name);
        }
    }
}
