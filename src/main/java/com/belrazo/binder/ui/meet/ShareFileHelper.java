/*
 * Collects content to share into a live meet and hands it to an OnShareFileCallback.
 * showFileSelector opens an import sheet whose entries start pickers, the camera, editors or
 * chooser screens on the host fragment. Their results come back through onActivityResult, which
 * handles its own request codes and then passes each result it processes to PageSourceHelper.
 * Binder, local-file and remote-desktop picks arrive instead as bus events in onSubscribeEvent.
 * Location and storage flows ask for permission first and resume from onRequestPermissionsResult,
 * where shareLocationPending picks which location flow to resume; cleanup unregisters the helper
 * and drops the callback.
 */
package com.belrazo.binder.ui.meet;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.LocationServiceFactory;
import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.chooser.local.LocalFileExplorerFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.importer.RepositoriesFragment;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.location.MXPlace;
import com.belrazo.binder.ui.provider.CloudStorageServiceProvider;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.CameraUtil;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.PageSourceHelper;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.webclip.WebClipFragment;
import com.belrazo.binder.ui.webnote.WEditorFragment;
import com.belrazo.binder.ui.xeagent.XeAgentLoginFragment;
import com.belrazo.binder.ui.xeagent.XeAgentManager;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.parceler.Parcels;

/**
 * Requests are started on the fragment itself, so their results come back through the fragment's
 * own callbacks; the host has to pass them on to onActivityResult and onRequestPermissionsResult
 * here.
 */
public class ShareFileHelper {
    private static final String TAG = ShareFileHelper.class.getSimpleName();

    /**
     * Host fragment that launches every picker and permission request; once it has no activity,
     * isFragmentGone makes the entry points return early.
     */
    private final Fragment fragment;
    /**
     * Receives every share result; cleanup sets it to null, so each use checks it first and
     * results that arrive afterwards are dropped.
     */
    private OnShareFileCallback callback;
    /**
     * Created on the first showFileSelector call and reused by later ones; its entry listener
     * dismisses it after handling each click.
     */
    private FileImportFragment importFragment;
    /**
     * Records which flow asked for location permission: true from autoShareLoction, false from
     * openLocation. The grant in onRequestPermissionsResult uses it to resume the right flow.
     */
    private boolean shareLocationPending;

    /**
     * Registers on the event bus at once so picks posted as ActionEvents reach onSubscribeEvent;
     * cleanup is what undoes the registration.
     */
    public ShareFileHelper(Fragment fragment, OnShareFileCallback callback) {
        this.fragment = fragment;
        this.callback = callback;

        BusProvider.getInstance().register(this); // register for action events
    }

    /**
     * Shares the current position without showing the location screen. If the permission check
     * returns true, it asks for fine location with request 111 and stops. Otherwise it shows
     * progress, asks the location provider for one fix and feeds the result back through
     * onActivityResult.
     */
    public void autoShareLoction() {
        Context context = fragment.getContext();
        if (AndroidUtils.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.i(TAG, "Request <ACCESS_FINE_LOCATION> permission");
            // Set before the request so the grant calls this method again instead of opening the
            // location screen.
            shareLocationPending = true;
            fragment.requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                    111);
            return;
        }

        if (fragment instanceof MvpView) {
            ((MvpView) fragment).showProgress();
        }
        shareLocationPending = false;
        LocationServiceFactory factory =
                ApplicationDelegate.getInstance().getLocationServiceFactory();
        // With no location service factory, no location is requested and neither callback runs.
        if (factory != null) {
            factory.getLocationProvider().getCurrentLocation(context,
                    new Interactor.Callback<MXPlace>() {
                        @Override
                        public void onCompleted(MXPlace place) {
                            if (fragment instanceof MvpView) {
                                ((MvpView) fragment).hideProgress();
                            }
                            // Request code 10 has no case in the switch of onActivityResult. This
                            // intent therefore only reaches PageSourceHelper.onActivityResult, the
                            // same route taken by a result from the location screen that
                            // openLocation starts with request 10.
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("place", place);
                            intent.putExtras(bundle);
                            // deliver the place as if it was picked from the location screen
                            onActivityResult(10, Activity.RESULT_OK, intent);
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            // On failure the spinner is hidden and nothing is shared; the callback
                            // is not told.
                            Log.e(TAG, "errorCode:" + errorCode + ", message:" + message);
                            if (fragment instanceof MvpView) {
                                ((MvpView) fragment).hideProgress();
                            }
                        }
                    });
        }
    }

    /**
     * After this, activity results are still processed, but nothing is forwarded because every
     * callback use is null-checked.
     */
    public void cleanup() {
        callback = null;
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Hands the more button to a host-supplied action listener if one exists. It records the live
     * meet binder and folder as the resource uploader, then looks up the session controller
     * registered under the current meet id. It returns true only when that controller has an
     * add-sharing-files listener, which it invokes with null arguments.
     */
    public boolean handleMoreBtnClick(Context context, BinderFolder foler) {
        MXUICustomizer.setResourceUploader(LiveMeetManager.getInst().getBinderObject(), foler);
        MeetSessionControllerImpl controller =
                (MeetSessionControllerImpl) ActionListenerManager.getInstance().getObject(
                        LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
        if (controller != null) {
            if (controller.getAddSharingFilesActionListener() != null) {
                controller.getAddSharingFilesActionListener().onAction(null, null);
                return true;
            }
        }
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result can arrive after the host lost its activity; nothing is processed then,
        // including the PageSourceHelper step.
        if (isFragmentGone()) {
            Log.w(TAG, "onActivityResult: original fragment is destroyed!!");
            return;
        }

        switch (requestCode) {
            case 132: { // file picked with the system content picker
                Uri uri = data == null ? null : data.getData();
                if (uri != null) {
                    String name = null;
                    // Content URIs get their name from the content resolver and file URIs use the
                    // last path segment; any other scheme leaves the name null.
                    if ("content".equals(uri.getScheme())) {
                        name = FileUriParser.getFileNameFromContentUri(uri,
                                fragment.getActivity().getContentResolver());
                        // Keeps only the last component, so a name such as docs/report.pdf becomes
                        // report.pdf and the copy lands directly in the temp folder.
                        if (name != null && name.contains(File.separator)) {
                            String[] names = name.split(File.separator);
                            name = names[names.length - 1];
                        }
                    } else if ("file".equals(uri.getScheme())) {
                        name = uri.getLastPathSegment();
                    }

                    if (name == null) { // no file name, use UUID instead
                        Log.d(TAG, "use UUID as file name");
                        // A random UUID stands in as the name; it carries no file extension.
                        name = UUID.randomUUID().toString();
                    }

                    File localFile =
                            new File(SdkFactory.getBinderSdk().getResourceTempFolder(), name);

                    // The content is copied into the SDK temp folder first because the callback
                    // takes a file path, not a URI.
                    CoreFileUtil.copyFile(fragment.getContext(), uri, localFile);

                    Log.d(TAG, "pick file, uri=" + uri + ", name=" + localFile.getName());
                    if (callback != null) {
                        callback.onShareFile(localFile.getAbsolutePath());
                    }
                }
                break;
            }

            case 300: { // web note created
                if (resultCode == Activity.RESULT_OK) {
                    // Only results carrying the live-meet web note action are shared. The URI is
                    // resolved to a cached file path, and the name comes from the file_name extra.
                    if ("com.belrazo.action.CREATE_WEB_NOTE_FOR_LIVE_MEET".equals(data.getAction())) {
                        Uri uri = data.getData();
                        Bundle args = data.getExtras();
                        String fileName = args.getString("file_name");
                        if (callback != null) {
                            callback.onShareWebNote(FileUriParser
                                    .uriToCacheFilepath(ApplicationDelegate.getContext(), uri),
                                    fileName);
                        }
                    }
                }
                break;
            }

            case 301: // web clip created
                if (resultCode == Activity.RESULT_OK) {
                    // A web_url extra takes precedence over web_clip_path. A URL is shared as a
                    // link titled with the Web_Page string, and a clip path is shared as an
                    // ordinary file.
                    if (data.getExtras().containsKey("web_url")) {
                        String url = data.getExtras()
                                .getString("web_url");
                        if (callback != null) {
                            callback.onShareWebUrl(url, ApplicationDelegate.getString(R.string
                                                                                              .Web_Page));
                        }
                    } else if (data.getExtras()
                            .containsKey("web_clip_path")) {
                        String path = data.getExtras()
                                .getString("web_clip_path");
                        if (callback != null) {
                            callback.onShareFile(path);
                        }
                    }
                }
                break;

            case 302: // web note edited
                // page stays null unless the entity extra unwraps to a BinderPageVO, whose item id
                // and object id are copied into a fresh BinderPage.
                BinderPage page = null;
                if (data != null) {
                    Object object = Parcels.unwrap(data.getParcelableExtra("entity"));
                    if (object instanceof BinderPageVO) {
                        page = new BinderPage();
                        page.setId(((BinderPageVO) object).getItemId());
                        page.setObjectId(((BinderPageVO) object).getObjectId());
                    }
                }
                // Runs before the result code is checked, so it is called with false on cancel as
                // well as on success.
                LiveMeetManager.getInst().lockWebEditor(page, false);
                if (resultCode == Activity.RESULT_OK) {
                    // The edited note is saved only for the update action with a URI; its cached
                    // file path goes to updateWebNote together with the page built above.
                    if ("com.belrazo.action.UPDATE_WEB_NOTE".equals(data.getAction())) {
                        Uri uri = data.getData();
                        if (uri != null) {
                            String filePath = FileUriParser
                                    .uriToCacheFilepath(ApplicationDelegate.getContext(), uri);
                            LiveMeetManager.getInst().updateWebNote(page, filePath);
                        }
                    }
                }
                break;
            default:
                break;
        }

        // The callback ignores any message whose what is not 1012 or that has no data bundle. It
        // then dispatches on arg1 and casts msg.obj to the type that kind carries.
        PageSourceHelper
                .onActivityResult(fragment.getContext(), new PageSourceHelper.PageSourceCallback() {
                    @Override
                    public void onPostExecute(Message msg) {
                        if (msg.what != 1012 ||
                                msg.getData() == null) {
                            return;
                        }

                        int type = msg.arg1;
                        if (type == 2) { // photos picked from gallery
                            // msg.obj is a list here, and onPickPhotos turns each entry's path
                            // into its own onShareFile call.
                            @SuppressWarnings("unchecked") List<ImageProcessor.BitmapInfo>
                                    paths = (List<ImageProcessor.BitmapInfo>) msg.obj;
                            onPickPhotos(paths);
                        } else if (type == 4) { // videos picked from gallery
                            ImageProcessor.VideoInfo vidInfo = (ImageProcessor.VideoInfo) msg.obj;
                            onPickVideos(vidInfo);
                        } else if (type == 5) { // video taken with camera
                            ImageProcessor.VideoInfo vidInfo = (ImageProcessor.VideoInfo) msg.obj;
                            onTakeVideo(vidInfo);
                        } else if (type == 1 ||
                                type == 6) { // single photo from camera or gallery
                            ImageProcessor.BitmapInfo bitmapInfo =
                                    (ImageProcessor.BitmapInfo) msg.obj;
                            onTakePhoto(bitmapInfo);
                        } else if (type == 8) { // geo location
                            ImageProcessor.BitmapInfo bitmapInfo =
                                    (ImageProcessor.BitmapInfo) msg.obj;
                            onGeoLocation(bitmapInfo);
                        }
                    }
                }, requestCode, resultCode, data);
    }

    /**
     * Only the first grant result is read, which matches the single permission asked for in each
     * request; a denial or an empty result array does nothing.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
            int[] grantResults) {
        switch (requestCode) {
            case 111: { // location permission
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // The flag set by whichever flow asked decides whether the grant resumes
                    // automatic sharing or reopens the location flow.
                    if (shareLocationPending) {
                        autoShareLoction();
                    } else {
                        openLocation();
                    }
                }
                break;
            }

            case 107: { // storage permission
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Reruns the local storage flow, which now goes past the permission step
                    // unless the check still returns true.
                    openLocalStorage();
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Handles picks posted on the event bus by screens this helper opened; only the 123 branch
     * checks that the event was tagged as a meet request.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent subscriptionEvent) {
        switch (subscriptionEvent.getId()) {
            case 123: // local files picked
                // Local-file events without REQUEST_FROM set to MEET in their arguments are
                // ignored, so picks made for other screens are not shared into the meet.
                if (isMeetRequest(subscriptionEvent)) {
                    BinderFolder binderFolder = ((BinderFolder) subscriptionEvent.getSource());
                    List<String> paths = ((List<String>) subscriptionEvent.getTag());
                    // Each path gets its own onShareFile call; an empty list forwards nothing.
                    for (int i = 0; i < paths.size(); i++) {
                        if (callback != null) {
                            callback.onShareFile(paths.get(i));
                        }
                    }
                }

                break;

            case 140: { // binder files picked
                // 140 is the action id that importBinderPages passes to the binder chooser. The
                // source holds the picked files and the tag is a Bundle holding binder_id.
                List<DecoratedFile> files =
                        (List<DecoratedFile>) subscriptionEvent.getSource();
                Bundle params = (Bundle) subscriptionEvent.getTag();
                String binderId = params.getString("binder_id", null);
                // A missing list or binder id aborts the whole event, and nothing is shared.
                if (files == null || binderId == null) {
                    Log.e(TAG, "Error, files or binder is null when import pages from binder.");
                    return;
                }
                List<BinderFile> binderFiles = new ArrayList<>();
                // Each wrapped file is replaced by its BinderFile source, in the order of the
                // selection.
                for (DecoratedFile file : files) {
                    binderFiles.add((BinderFile) file.getSource());
                }
                if (callback != null) {
                    callback.onShareBinderFiles(binderId, binderFiles);
                }
                break;
            }

            case 160: { // remote desktop file picked
                // 160 is the event id that showFileSelector sets on XeAgentManager before opening
                // the remote desktop login; the agent and chosen entry are forwarded unchanged.
                XeAgent xeAgent = (XeAgent) subscriptionEvent.getSource();
                Entry file = (Entry) subscriptionEvent.getTag();
                if (callback != null) {
                    callback.onShareRemoteDesktopFile(xeAgent, file);
                }
            }
            break;

            default:
                break;
        }
    }

    /**
     * Shows the import sheet whose entries start each sharing flow. The sheet is built once, bound
     * to the current live meet binder id, and reused on later calls. Every show tags its arguments
     * with REQUEST_FROM set to MEET.
     */
    public void showFileSelector(final FragmentManager manager) {
        if (isFragmentGone()) {
            Log.w(TAG, "showFileSelector: original fragment is destroyed!!");
            return;
        }

        if (importFragment == null) {
            importFragment = FileImportFragment.newInstance(new FileImportFragment
                    .OnFileImportEntryListener() {
                @Override
                public void onFileEntryClick(int type, View view, Bundle args) {
                    // The type of the clicked entry selects the flow; each listed type opens a
                    // picker, camera, editor or screen, and any other type goes to the partner
                    // cloud storage chooser.
                    switch (type) {
                        case 12: // binder pages
                            importBinderPages();
                            break;
                        case 18: // camera photo
                            takePhoto();
                            break;
                        case 16: // gallery photos
                            // With the container flag off, gallery picking allows multiple photos
                            // under request 7; with it on, a single photo is picked under request
                            // 2.
                            if (!Flaggr.getInstance()
                                    .isEnabled(R.bool
                                            .enable_app_in_container)) {
                                GalleryUtil.pickPhotos(fragment.getContext(), fragment,
                                        7);
                            } else {
                                GalleryUtil.pickPhoto(fragment, 2);
                            }
                            break;
                        case 9: // location
                            openLocation();
                            break;
                        case 5: // local files
                            openLocalStorage();
                            break;
                        case 19: // camera video
                            takeVideo();
                            break;
                        case 17: // gallery videos
                            pickVideos();
                            break;
                        case 6: // whiteboard
                            if (callback != null) {
                                callback.onShareWhiteboard();
                            }
                            break;
                        case 7: // web note
                            // The note editor returns under request 300, handled in
                            // onActivityResult.
                            WEditorFragment.createWebNoteForLiveMeet(fragment.getContext(),
                                    fragment, 300, null,
                                    null);
                            break;
                        case 10: // web clip
                            // The clip screen returns under request 301 with either a web_url or a
                            // web_clip_path extra.
                            WebClipFragment.showForResult(fragment, 301,
                                    "com.belrazo.action.CREATE_WEB_CLIP_FOR_LIVE_MEET");
                            break;
                        case 11: // remote desktop
                            // Makes the remote desktop flow report its pick as event 160, which
                            // onSubscribeEvent forwards to onShareRemoteDesktopFile.
                            XeAgentManager.setEventId(160);
                            UIDevice.showAdaptiveUI(fragment.getContext(),
                                    Navigator.getActivity(2),
                                    XeAgentLoginFragment.class.getName(), null);
                            break;
                        case 21: { // more
                            // A host-supplied listener takes precedence. The repositories page
                            // opens only when handleMoreBtnClick returns false, with the click's
                            // args copied and tagged as a meet request.
                            if (!handleMoreBtnClick(fragment.getContext(), null)) {
                                // Try to use default repositories page
                                Bundle arguments = new Bundle();
                                if (args != null) {
                                    arguments.putAll(args);
                                }
                                arguments.putString("REQUEST_FROM", "MEET");
                                UIDevice.showAdaptiveUI(fragment.getContext(),
                                        Navigator.getActivity(8),
                                        RepositoriesFragment.class.getName(), arguments);
                            }
                            break;
                        }
                        default:
                            // Types without a case are passed straight to the cloud storage
                            // provider as its chooser type, with downloads set to the app data
                            // folder. If the factory or provider is missing, the click only
                            // dismisses the sheet.
                            PartnerServiceFactory factory =
                                    ApplicationDelegate
                                            .getInstance().getPartnerServiceFactory();
                            if (factory != null) {
                                CloudStorageServiceProvider cloudStorageServiceProvider =
                                        factory.getCloudStorageProvider();
                                if (cloudStorageServiceProvider != null) {
                                    Bundle extras = new Bundle();
                                    extras.putString("downloads",
                                            ApplicationDelegate.getInstance().getAppDataFolder());
                                    extras.putString("REQUEST_FROM", "MEET");
                                    extras.putBoolean(
                                            "flattened",
                                            true);
                                    cloudStorageServiceProvider
                                            .startFileChooser(fragment.getContext(), type,
                                                    extras);
                                }
                            }
                            break;
                    }
                    // Runs after every click, whether or not the chosen flow started.
                    if (importFragment != null) {
                        importFragment.dismiss();
                    }
                }
            }, LiveMeetManager.getInst().getBinderObject().getUserBinder().getBinderId(), true);
        }

        // Flag the request is from MEET
        Bundle arguments = importFragment.getArguments();
        // Applied on each show, so the reused sheet carries the meet marker every time it opens.
        arguments.putString("REQUEST_FROM", "MEET");
        importFragment.setArguments(arguments);
        importFragment.show(manager, null);
    }

    /**
     * Starts a gallery video pick under request 5. That code has no case in the switch of
     * onActivityResult, so its result goes only to PageSourceHelper.
     */
    private void pickVideos() {
        if (isFragmentGone()) {
            Log.w(TAG, "pickVideos: original fragment is destroyed!!");
            return;
        }

        Log.d(TAG, "pickVideos()");
        GalleryUtil.pickVideos(fragment, 5);
    }

    private void takePhoto() {
        if (isFragmentGone()) {
            Log.w(TAG, "takePhoto: original fragment is destroyed!!");
            return;
        }

        Log.d(TAG, "takePhoto()");
        // Rotation stays locked while the camera is open; onTakePhoto unlocks it when a result
        // comes back.
        AndroidUtils.lockScreenRotation(true, fragment.getActivity());
        CameraUtil.takePhoto(fragment, 3);
    }

    private void takeVideo() {
        if (isFragmentGone()) {
            Log.w(TAG, "takeVideo: original fragment is destroyed!!");
            return;
        }

        Log.d(TAG, "takeVideo()");
        // Uses the same rotation lock as takePhoto; onTakeVideo releases it.
        AndroidUtils.lockScreenRotation(true, fragment.getActivity());

        CameraUtil.takeVideo(fragment, 6);
    }

    private void importBinderPages() {
        if (isFragmentGone()) {
            Log.w(TAG, "importBinderPages: original fragment is destroyed!!");
            return;
        }

        // Opens the binder chooser showing files, with neither binder creation nor the current
        // binder. action_id 140 is the event id that onSubscribeEvent handles for the picked
        // files.
        Bundle bundle = new Bundle();
        bundle.putBoolean("show_files", true);
        bundle.putBoolean("show_create_binder", false);
        bundle.putBoolean("show_current_binder", false);
        bundle.putInt("action_id", 140);
        UIDevice.showAdaptiveUI(fragment.getContext(),
                Navigator.getActivity(8),
                SelectBinderFragment.class.getName(), bundle, "select_binder_fragment");
    }

    /**
     * Starts location picking by one of three routes, tried in order. The first is a customizer
     * callback given the current binder id, the second a fine location permission request with
     * code 111, and the third the location screen started for result 10.
     */
    private void openLocation() {
        if (isFragmentGone()) {
            Log.w(TAG, "openLocation: original fragment is destroyed!!");
            return;
        }

        UserBinder userbinder = LiveMeetManager.getInst().getBinderObject().getUserBinder();
        // The customizer callback is used only when a user binder is present; otherwise the
        // built-in flow continues.
        if (MXUICustomizer.getOnLocationClickedCallback() != null && userbinder != null) {
            MXUICustomizer.getOnLocationClickedCallback()
                    .onLocationClicked(userbinder.getBinderId(), null);
            return;
        }

        Log.d(TAG, "openLocation()");
        // Request 111 is sent with shareLocationPending cleared, so the grant reopens this
        // screen.
        if (AndroidUtils.checkSelfPermission(fragment.getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)) {
            Log.i(TAG, "Request <ACCESS_FINE_LOCATION> permission");
            shareLocationPending = false;
            fragment.requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                    111);
            return;
        }


        UIDevice.showAdaptiveUIForResult(fragment.getContext(), fragment,
                10, Navigator.getActivity(8), LocationFragment.class.getName(), null, null);
    }

    /**
     * A missing fragment, or one with no activity, counts as gone; the entry points check this
     * before using the fragment's context or activity.
     */
    private boolean isFragmentGone() {
        return fragment == null || (fragment.getActivity() == null);
    }

    /**
     * Opens local file selection after the storage permission step; the permission request uses
     * code 107, and its grant calls this method again.
     */
    private void openLocalStorage() {
        if (isFragmentGone()) {
            Log.w(TAG, "openLocalStorage: original fragment is destroyed!!");
            return;
        }

        if (AndroidUtils.checkSelfPermission(fragment.getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            Log.i(TAG, "Request <READ_EXTERNAL_STORAGE> permission");
            fragment.requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE},
                    107);
            return;
        }

        // In container mode the system picker offers any openable local type, and its result is
        // handled as request 132. Otherwise the in-app explorer opens tagged with REQUEST_FROM set
        // to MEET, the marker that isMeetRequest checks on event 123.
        if (Flaggr.getInstance().isEnabled(R.bool
                .enable_app_in_container)) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
            fragment.startActivityForResult(intent, 132);
        } else {
            // Local File Explorer
            Bundle arguments = new Bundle();
            arguments.putString("REQUEST_FROM", "MEET");
            UIDevice.showAdaptiveUI(fragment.getContext(),
                    Navigator.getActivity(8),
                    LocalFileExplorerFragment.class.getName(), arguments);
        }
    }

    /**
     * Shares each picked photo's path with its own onShareFile call; a null list is logged and
     * dropped, and an empty one shares nothing.
     */
    private void onPickPhotos(List<ImageProcessor.BitmapInfo> pics) {
        if (isFragmentGone()) {
            Log.w(TAG, "onPickPhotos: original fragment is destroyed!!");
            return;
        }

        Log.d(TAG, "onPickPhotos()");

        if (pics == null) {
            Log.e(TAG, "Invalid parameters pics=" + pics);
            return;
        }

        for (int i = 0; i < pics.size(); i++) {
            ImageProcessor.BitmapInfo info = pics.get(i);
            if (callback != null) {
                callback.onShareFile(info.path);
            }
        }
    }

    /**
     * Unlike onTakeVideo, this returns on null info before the fragment check and leaves screen
     * rotation alone, since pickVideos never locked it.
     */
    private void onPickVideos(ImageProcessor.VideoInfo vidInfo) {
        if (vidInfo == null) {
            return;
        }

        if (isFragmentGone()) {
            Log.w(TAG, "onPickVideos: original fragment is destroyed!!");
            return;
        }

        if (TextUtils.isEmpty(vidInfo.path)) {
            // copy the content into the temp folder to get a file path
            if (vidInfo.uri != null) {
                // The copied file's absolute path replaces the empty path and the URI is cleared,
                // so the callback gets a plain file. With neither a path nor a URI, the info is
                // forwarded as it is.
                vidInfo.path = CoreFileUtil
                        .copyFileToDirectory(fragment.getContext(), vidInfo.uri,
                                SdkFactory.getBinderSdk().getResourceTempFolder()).getAbsolutePath
                                ();
                vidInfo.uri = null;
            }
        }

        Log.d(TAG, "onPickVideos() - succeed");

        if (callback != null) {
            callback.onShareVideoFile(vidInfo);
        }
    }

    private void onTakeVideo(ImageProcessor.VideoInfo vidInfo) {
        if (isFragmentGone()) {
            Log.w(TAG, "onTakeVideo: original fragment is destroyed!!");
            return;
        }

        // Releases the rotation lock from takeVideo before the null check, so a capture that
        // returns no info still unlocks the screen.
        AndroidUtils.lockScreenRotation(false, fragment.getActivity());

        if (vidInfo == null) {
            return;
        }
        if (TextUtils.isEmpty(vidInfo.path)) {
            // copy the content into the temp folder to get a file path
            if (vidInfo.uri != null) {
                // Same copy-to-temp step as onPickVideos: the path is filled in and the URI
                // cleared.
                vidInfo.path = CoreFileUtil
                        .copyFileToDirectory(fragment.getContext(), vidInfo.uri,
                                SdkFactory.getBinderSdk().getResourceTempFolder()).getAbsolutePath
                                ();
                vidInfo.uri = null;
            }
        }

        if (callback != null) {
            callback.onShareVideoFile(vidInfo);
        }
    }

    private void onTakePhoto(ImageProcessor.BitmapInfo bitmapInfo) {
        if (isFragmentGone()) {
            Log.w(TAG, "onTakePhoto: original fragment is destroyed!!");
            return;
        }

        // Releases the lock set in takePhoto, again before the null check, so a shot that returns
        // no info unlocks too.
        AndroidUtils.lockScreenRotation(false, fragment.getActivity());

        if (bitmapInfo == null) {
            return;
        }

        if (callback != null) {
            callback.onShareFile(bitmapInfo.path);
        }
    }

    private void onGeoLocation(ImageProcessor.BitmapInfo info) {
        if (isFragmentGone()) {
            Log.w(TAG, "onGeoLocation: original fragment is destroyed!!");
            return;
        }

        Log.d(TAG, "onGeoLocation()");
        if (info == null) {
            Log.e(TAG, "Invalid parameters info=" + info);
            return;
        }

        // The default file name is built from the location info and the activity, then shared
        // along with the info.
        String fileName = BinderPageUtil.getGeoLocationFileDefaultName(info, fragment.getActivity());
        if (callback != null) {
            callback.onShareGeoLocation(info, fileName);
        }
    }

    /**
     * Returns true only when the event has arguments and their REQUEST_FROM is exactly MEET.
     */
    private boolean isMeetRequest(ActionEvent event) {
        if (event.getArguments() != null) {
            return "MEET".equals(event.getArguments().getString("REQUEST_FROM"));
        }
        return false;
    }

    /**
     * Receives each kind of share this helper produces. Calls arrive only while the callback is
     * set, and each picked file or path gets its own onShareFile call.
     */
    public interface OnShareFileCallback {
        void onShareFile(String path);

        void onShareVideoFile(ImageProcessor.VideoInfo videoInfo);

        void onShareGeoLocation(ImageProcessor.BitmapInfo bitmapInfo, String fileName);

        void onShareBinderFiles(String binderId, List<BinderFile> file);

        void onShareWebUrl(String weburl, String fileName);

        void onShareRemoteDesktopFile(XeAgent xeAgent, Entry file);

        void onShareWhiteboard();

        void onShareWebNote(String filePath, String fileName);
    }

}
