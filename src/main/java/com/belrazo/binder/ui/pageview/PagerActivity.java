/*
 * Opens the page viewer for a binder entity and turns one-shot launch extras into actions on its
 * pager fragment. Static builders make the launch Intent. Each puts the binder id, and a file or
 * page reduced to a parceled value object holding only its object id and item id, plus the flag
 * for its mode. onCreate passes all the extras to a new PagerFragmentImpl as its arguments. On
 * every onResume, and on onNewIntent unless a flow is attached, handleIntentExtras reads the mode
 * flags and calls the matching fragment method. It removes most flags as it handles them, so they
 * fire once.
 */
package com.belrazo.binder.ui.pageview;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import org.parceler.Parcels;

/**
 * Hosts one pager fragment and relays back presses and launch-time actions to it; auto-rotation is
 * enabled through isAutoRotate.
 */
public class PagerActivity extends MXActivity {

    public static final String ARG_ENTITY_FILE = "entity_file";

    public static final String ARG_ENTITY_PAGE = "entity_page";

    private static final String TAG = PagerActivity.class.getSimpleName();

    /**
     * Set in onCreate, either newly created or recovered after recreation. It is declared as
     * AbsPagerFragment but is cast to PagerFragmentImpl for most calls, which relies on onCreate
     * always creating that subclass.
     */
    private AbsPagerFragment pagerFragment;

    /**
     * Reads getIntent(), so onNewIntent must call setIntent first. Since onResume runs it
     * repeatedly, each mode flag is removed once handled; otherwise returning to the screen would
     * jump, open the tray or restart signing again. The branches run in a fixed order, and more
     * than one can fire on the same intent.
     */
    private void handleIntentExtras() {
        BinderPage page;
        Intent intent = super.getIntent();
        if (intent == null) {
            return;
        }

        // Refresh request: rebuilds a bare page or file from the ids in the "entity" extra and
        // jumps the pager to it.
        if (intent.hasExtra("@pageview_refresh@")) {
            if (intent.getBooleanExtra("@pageview_refresh@", false)) {
                Parcelable parcelable = intent.getParcelableExtra("entity");
                Object object = Parcels.unwrap(parcelable);
                if (object instanceof BinderPageVO) {
                    page = new BinderPage();
                    page.setId(((BinderPageVO) object).getItemId());
                    page.setObjectId(((BinderPageVO) object).getObjectId());
                } else if (object instanceof BinderFileVO) {
                    BinderFile file = new BinderFile();
                    file.setId(((BinderFileVO) object).getItemId());
                    file.setObjectId(((BinderFileVO) object).getObjectId());
                    page = file.getFirstPage();
                } else {
                    page = null;
                }
                if (page != null) {
                    ((PagerFragmentImpl) pagerFragment).jumpToPage(page);
                }
                // The refresh flag is removed only when it was true; a false value stays on the
                // intent.
                intent.removeExtra("@pageview_refresh@");
            }
        }

        if (intent.hasExtra("autoEnableAnno")) {
            boolean enable = intent.getBooleanExtra("autoEnableAnno", false);
            // Removed before acting, so the flag is consumed even when the fragment is missing or
            // the value is false.
            intent.removeExtra("autoEnableAnno");
            if (enable && pagerFragment != null) {
                ((PagerFragmentImpl) pagerFragment).switchToAnnotationTray(true);
            }
        }

        if (intent.hasExtra("my_turn_to_sign")) {
            boolean autoSign = intent.getBooleanExtra("my_turn_to_sign", false);
            intent.removeExtra("my_turn_to_sign");
            if (autoSign && pagerFragment != null) {
                // When both are present, the file extra takes precedence over the page extra. Both
                // keys match ARG_ENTITY_FILE and ARG_ENTITY_PAGE, which getSignAtPageStartIntent
                // writes.
                if (intent.hasExtra("entity_file")) {
                    Parcelable parcelable = intent.getParcelableExtra("entity_file");
                    Object object = Parcels.unwrap(parcelable);
                    SignatureFile signFile = ((BinderFileVO) object).toSignatureFile();
                    ((PagerFragmentImpl) pagerFragment).startMySign(signFile);
                } else if (intent.hasExtra("entity_page")) {
                    Parcelable parcelable = intent.getParcelableExtra("entity_page");
                    Object object = Parcels.unwrap(parcelable);
                    page = ((BinderPageVO) object).toBinderPage();
                    ((PagerFragmentImpl) pagerFragment).startMySign(page);
                }
            }
        }

        if (intent.hasExtra("continue_prep_sign")) {
            boolean continuePrep = intent.getBooleanExtra("continue_prep_sign", false);
            if (continuePrep && pagerFragment != null) {
                // Only the file extra is read for continuing preparation, so an intent that
                // carries only "entity_page" starts nothing here.
                if (intent.hasExtra("entity_file")) {
                    Parcelable parcelable = intent.getParcelableExtra("entity_file");
                    Object object = Parcels.unwrap(parcelable);
                    SignatureFile signFile = ((BinderFileVO) object).toSignatureFile();
                    ((PagerFragmentImpl) pagerFragment).startContinuePrepSign(signFile);
                }
            }
            // Removed after the check, whatever the outcome.
            intent.removeExtra("continue_prep_sign");
        }

        if (intent.hasExtra("view_sign_file")) {
            boolean viewSignFile = intent.getBooleanExtra("view_sign_file", false);
            if (viewSignFile && pagerFragment != null) {
                // As with continuing preparation, viewing needs a file entity; a page alone leads
                // to no call.
                if (intent.hasExtra("entity_file")) {
                    Parcelable parcelable = intent.getParcelableExtra("entity_file");
                    Object object = Parcels.unwrap(parcelable);
                    SignatureFile signFile = ((BinderFileVO) object).toSignatureFile();
                    ((PagerFragmentImpl) pagerFragment).startViewSignFile(signFile);
                }
            }
            intent.removeExtra("view_sign_file");
        }

        // The flag is removed whether or not an entity is present. The "entity" extra may wrap a
        // BinderPageVO, or the BinderFileVO that the edit start intent writes for files, which
        // maps to the file's first page. pagerFragment is not null-checked in this branch.
        if (intent.hasExtra("autoEditWebDoc")) {
            intent.removeExtra("autoEditWebDoc");
            page = null;
            if (intent.hasExtra("entity")) {
                Parcelable parcelable = intent.getParcelableExtra("entity");
                Object object = Parcels.unwrap(parcelable);
                if (object instanceof BinderPageVO) {
                    page = ((BinderPageVO) object).toBinderPage();
                } else if (object instanceof BinderFileVO) {
                    page = ((BinderFileVO) object).toBinderFile().getFirstPage();
                }
            }
            if (page != null) {
                ((PagerFragmentImpl) pagerFragment).onWebPageEditStarted(page);
            }
        }
    }

    public static Intent getAnnotationAtPageStartIntent(@NonNull Context context,
                                                        @NonNull BinderObject binder, EntityBase entity,
                                                        boolean launchFromAnnotationSdk) {
        if (binder == null) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }

        Intent intent = new Intent(context, Navigator.getActivity(7));
        intent.putExtra("binderId", binder.getObjectId());
        if (entity != null) {
            if (entity instanceof BinderFile) {
                BinderFileVO fileVo = new BinderFileVO();
                fileVo.setObjectId(entity.getObjectId());
                fileVo.setItemId(entity.getId());
                Parcelable dummyParcel = Parcels.wrap(fileVo);
                intent.putExtra("entity", dummyParcel);
            } else if (entity instanceof BinderPage) {
                BinderPageVO pageVO = new BinderPageVO();
                pageVO.setObjectId(entity.getObjectId());
                pageVO.setItemId(entity.getId());
                Parcelable dummyParcel = Parcels.wrap(pageVO);
                intent.putExtra("entity", dummyParcel);
            }
        }

        intent.putExtra("autoEnableAnno", true);
        // Always written, true or false, and passed on to the fragment with the other extras as
        // its arguments.
        intent.putExtra("caller_annotation_sdk", launchFromAnnotationSdk);
        if (launchFromAnnotationSdk) {
            // When called from the annotation SDK, the transition animation is suppressed.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        // An Application context has no task of its own, and Android requires
        // FLAG_ACTIVITY_NEW_TASK to start an activity from outside an Activity context. Every
        // builder here applies the same rule.
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Same entity encoding as the other builders, with "startRecording" in place of a mode flag.
     * This activity never reads that flag itself, so it reaches the fragment only through the
     * arguments copied in onCreate.
     */
    public static Intent getAutoRecordingAtPageStartIntent(@NonNull Context context,
                                                           @NonNull BinderObject binder,
                                                           EntityBase entity) {
        if (binder == null) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }

        Intent intent = new Intent(context, Navigator.getActivity(7));
        intent.putExtra("binderId", binder.getObjectId());
        if (entity != null) {
            if (entity instanceof BinderFile) {
                BinderFileVO fileVo = new BinderFileVO();
                fileVo.setObjectId(entity.getObjectId());
                fileVo.setItemId(entity.getId());
                Parcelable dummyParcel = Parcels.wrap(fileVo);
                intent.putExtra("entity", dummyParcel);
            } else if (entity instanceof BinderPage) {
                BinderPageVO pageVO = new BinderPageVO();
                pageVO.setObjectId(entity.getObjectId());
                pageVO.setItemId(entity.getId());
                Parcelable dummyParcel = Parcels.wrap(pageVO);
                intent.putExtra("entity", dummyParcel);
            }
        }

        intent.putExtra("startRecording", true);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Opens the binder in clip mode. The binder id comes from getBinderId() on the UserBinder,
     * unlike the other builders, which use getObjectId(). The optional folder is copied into a
     * BinderFolderVO.
     */
    public static Intent getBinderClipStartIntent(@NonNull Context context,
                                                  @NonNull UserBinder binder, BinderFolder folder) {
        if (binder == null) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }
        Intent intent = new Intent(context, Navigator.getActivity(7));
        intent.putExtra("binderId", binder.getBinderId());
        intent.putExtra("binder-clip", true);
        if (folder != null) {
            BinderFolderVO folderVO = new BinderFolderVO();
            folderVO.copyFrom(folder);
            Parcelable dummyParcel = Parcels.wrap(folderVO);
            intent.putExtra("folder", dummyParcel);
        }
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static Intent getCommentAtPageStartIntent(@NonNull Context context,
                                                     @NonNull BinderObject binder,
                                                     BinderFolder folder,
                                                     EntityBase entity,
                                                     Bundle bundle) {
        if (binder == null) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }

        Intent intent = new Intent(context, Navigator.getActivity(7));
        intent.putExtra("binderId", binder.getObjectId());
        if (folder != null) {
            BinderFolderVO folderVO = new BinderFolderVO();
            folderVO.copyFrom(folder);
            Parcelable dummyParcel = Parcels.wrap(folderVO);
            intent.putExtra("folder", dummyParcel);
        }
        // No null check is needed: instanceof is false for null, so a missing entity just leaves
        // out the "entity" extra.
        if (entity instanceof BinderFile) {
            BinderFileVO fileVo = new BinderFileVO();
            fileVo.setObjectId(entity.getObjectId());
            fileVo.setItemId(entity.getId());
            Parcelable dummyParcel = Parcels.wrap(fileVo);
            intent.putExtra("entity", dummyParcel);
        } else if (entity instanceof BinderPage) {
            BinderPageVO pageVO = new BinderPageVO();
            pageVO.setObjectId(entity.getObjectId());
            pageVO.setItemId(entity.getId());
            Parcelable dummyParcel = Parcels.wrap(pageVO);
            intent.putExtra("entity", dummyParcel);
        }
        intent.putExtra("autoEnableComment", true);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The caller's bundle is merged last, so any keys it shares with the extras above replace
        // them.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    /**
     * Sets "autoEditWebDoc", which handleIntentExtras reads as a BinderPageVO, or as a
     * BinderFileVO mapped to the file's first page. The
     * launchFromAnnotationSdk argument is not used.
     */
    public static Intent getEditAtPageStartIntent(@NonNull Context context,
                                                  @NonNull BinderObject binder,
                                                  EntityBase entity, boolean launchFromAnnotationSdk) {
        if (binder == null) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }

        Intent intent = new Intent(context, Navigator.getActivity(7));
        intent.putExtra("binderId", binder.getObjectId());
        if (entity != null) {
            if (entity instanceof BinderFile) {
                BinderFileVO fileVo = new BinderFileVO();
                fileVo.setObjectId(entity.getObjectId());
                fileVo.setItemId(entity.getId());
                Parcelable dummyParcel = Parcels.wrap(fileVo);
                intent.putExtra("entity", dummyParcel);
            } else if (entity instanceof BinderPage) {
                BinderPageVO pageVO = new BinderPageVO();
                pageVO.setObjectId(entity.getObjectId());
                pageVO.setItemId(entity.getId());
                Parcelable dummyParcel = Parcels.wrap(pageVO);
                intent.putExtra("entity", dummyParcel);
            }
        }

        intent.putExtra("autoEditWebDoc", true);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * Builds a signing launch. The entity goes under "entity_file" or "entity_page" rather than
     * "entity", because the signing branches of handleIntentExtras read those keys. Example: a
     * BinderFile with stage SIGN yields entity_file plus my_turn_to_sign=true. On the next
     * onResume the flag is removed and startMySign receives the converted SignatureFile.
     */
    public static Intent getSignAtPageStartIntent(@NonNull Context context,
                                                  @NonNull BinderObject binder,
                                                  EntityBase entity,
                                                  ViewSignStage signStage,
                                                  boolean isLaunchFromAnnotationSdk,
                                                  boolean fromTask, Bundle bundle) {
        if (binder == null) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }

        Intent intent = new Intent(context, Navigator.getActivity(7));
        intent.putExtra("binderId", binder.getObjectId());
        if (entity != null) {
            if (entity instanceof BinderFile) {
                BinderFileVO fileVo = new BinderFileVO();
                fileVo.setObjectId(entity.getObjectId());
                fileVo.setItemId(entity.getId());
                Parcelable dummyParcel = Parcels.wrap(fileVo);
                intent.putExtra(ARG_ENTITY_FILE, dummyParcel);
            } else if (entity instanceof BinderPage) {
                BinderPageVO pageVO = new BinderPageVO();
                pageVO.setObjectId(entity.getObjectId());
                pageVO.setItemId(entity.getId());
                Parcelable dummyParcel = Parcels.wrap(pageVO);
                intent.putExtra(ARG_ENTITY_PAGE, dummyParcel);
            }
        }

        // Each stage sets exactly one flag: PREPARING sets "continue_prep_sign", SIGN sets
        // "my_turn_to_sign" and VIEW sets "view_sign_file". A null stage sets none, so the viewer
        // opens without a signing action.
        if (signStage == ViewSignStage.PREPARING) {
            intent.putExtra("continue_prep_sign", true);
        } else if (signStage == ViewSignStage.SIGN) {
            intent.putExtra("my_turn_to_sign", true);
        } else if (signStage == ViewSignStage.VIEW) {
            intent.putExtra("view_sign_file", true);
        }
        intent.putExtra("caller_annotation_sdk", isLaunchFromAnnotationSdk);
        if (isLaunchFromAnnotationSdk) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        }
        // "autoEnableComment" mirrors fromTask here, whereas getCommentAtPageStartIntent always
        // sets it to true.
        intent.putExtra("autoEnableComment", fromTask);
        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Merged after all the fixed extras, so bundle values override keys with the same name.
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    /**
     * Plain launch with no mode flag; the viewer opens on the given file or page, or on none if
     * entity is null or of another type.
     */
    public static Intent getStartIntent(@NonNull Context context,
                                        @NonNull BinderObject binder,
                                        EntityBase entity) {
        if (binder == null) {
            throw new IllegalArgumentException("<binder> must not be null!");
        }

        Intent intent = new Intent(context, Navigator.getActivity(7));
        intent.putExtra("binderId", binder.getObjectId());
        if (entity != null) {
            if (entity instanceof BinderFile) {
                BinderFileVO fileVo = new BinderFileVO();
                fileVo.setObjectId(entity.getObjectId());
                fileVo.setItemId(entity.getId());
                Parcelable dummyParcel = Parcels.wrap(fileVo);
                intent.putExtra("entity", dummyParcel);
            } else if (entity instanceof BinderPage) {
                BinderPageVO pageVO = new BinderPageVO();
                pageVO.setObjectId(entity.getObjectId());
                pageVO.setItemId(entity.getId());
                Parcelable dummyParcel = Parcels.wrap(pageVO);
                intent.putExtra("entity", dummyParcel);
            }
        }

        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    /**
     * Back presses are consumed in order. First, any position comment being created is finalized.
     * Next, an open comments view is hidden. Then, in editing mode, the press is swallowed.
     * Finally, while recording has started, it is swallowed too. Only otherwise does the activity
     * handle back normally.
     */
    @Override
    public void onBackPressed() {
        if (pagerFragment != null) {
            ((PagerFragmentImpl) pagerFragment).doneCreatePositionComments();
            if (((PagerFragmentImpl) pagerFragment).isCommentsViewShowing()) {
                ((PagerFragmentImpl) pagerFragment).hideCommentsView();
                return;
            } else {
                if (pagerFragment.isEditingMode()) {
                    return;
                }
            }
        }

        // Without a fragment, back always reaches the default handling.
        if (pagerFragment == null || !((PagerFragmentImpl) pagerFragment).isRecordingStarted()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_page_detail);

        // On first creation a fresh fragment receives the intent extras as its arguments; a null
        // intent gives null arguments. After recreation the framework has already restored the
        // fragment, so it is found by container id rather than added a second time.
        if (savedInstanceState == null) {
            pagerFragment = (AbsPagerFragment) Fragment.instantiate(PagerActivity.this,
                    PagerFragmentImpl.class.getName());
            Intent intent = getIntent();
            Bundle arguments = intent != null ? intent.getExtras() : null;
            FragmentUtil.addFragment(getSupportFragmentManager(), pagerFragment, arguments, "PageView");
        } else {
            pagerFragment = (AbsPagerFragment) FragmentUtil.findFragmentById(getSupportFragmentManager(),
                    R.id.layout_content_container);
        }
    }

    @Override
    protected boolean isAutoRotate() {
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that handleIntentExtras and later onResume calls see the
        // new extras.
        setIntent(intent);

        // An intent carrying a flow is not merged into this screen. It is passed to startActivity,
        // and this instance finishes.
        if (intent != null && intent.hasExtra("flow")) {
            startActivity(intent);
            finish();
        } else {
            handleIntentExtras();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after each resume, so flags from the launch intent take effect once the fragment
        // exists.
        handleIntentExtras();
    }

    /**
     * Unlike the other builders, a missing binder, flow or entity is logged and the result is
     * null, so callers must check for null. The flow is copied into a BinderFlowVO under "flow",
     * which onNewIntent treats as needing a fresh launch.
     */
    public static Intent getStartIntent(@NonNull Context context,
                                        @NonNull BinderObject binder,
                                        @NonNull BinderFlow flow,
                                        @NonNull EntityBase entity) {
        if (binder == null) {
            Log.w(TAG, "getStartIntent: no binder object!");
            return null;
        }

        if (flow == null) {
            Log.w(TAG, "getStartIntent: no flow object!");
            return null;
        }

        if (entity == null) {
            Log.w(TAG, "getStartIntent: no opened attachment!");
            return null;
        }

        Intent intent = new Intent(context, Navigator.getActivity(7));
        intent.putExtra("binderId", binder.getObjectId());
        if (entity != null) {
            if (entity instanceof BinderFile) {
                BinderFileVO fileVo = new BinderFileVO();
                fileVo.setObjectId(entity.getObjectId());
                fileVo.setItemId(entity.getId());
                Parcelable dummyParcel = Parcels.wrap(fileVo);
                intent.putExtra("entity", dummyParcel);
            } else if (entity instanceof BinderPage) {
                BinderPageVO pageVO = new BinderPageVO();
                pageVO.setObjectId(entity.getObjectId());
                pageVO.setItemId(entity.getId());
                Parcelable dummyParcel = Parcels.wrap(pageVO);
                intent.putExtra("entity", dummyParcel);
            }
        }

        // Always true at this point, because a null flow already returned.
        if (flow != null) {
            BinderFlowVO flowVo = new BinderFlowVO();
            flowVo.copyFrom(flow);
            Parcelable dummyParcel = Parcels.wrap(flowVo);
            intent.putExtra("flow", dummyParcel);
        }

        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    public static Intent getStartIntent(@NonNull Context context,
                                        @NonNull BinderObject binder,
                                        @NonNull BinderTodo todo,
                                        @NonNull EntityBase entity) {

        if (binder == null) {
            Log.w(TAG, "getStartIntent: no binder object!");
            return null;
        }

        if (todo == null) {
            Log.w(TAG, "getStartIntent: no todo object!");
            return null;
        }

        if (entity == null) {
            Log.w(TAG, "getStartIntent: no opened attachment!");
            return null;
        }

        Intent intent = new Intent(context, Navigator.getActivity(7));
        intent.putExtra("binderId", binder.getObjectId());
        if (entity != null) {
            if (entity instanceof BinderFile) {
                BinderFileVO fileVo = new BinderFileVO();
                fileVo.setObjectId(entity.getObjectId());
                fileVo.setItemId(entity.getId());
                Parcelable dummyParcel = Parcels.wrap(fileVo);
                intent.putExtra("entity", dummyParcel);
            } else if (entity instanceof BinderPage) {
                BinderPageVO pageVO = new BinderPageVO();
                pageVO.setObjectId(entity.getObjectId());
                pageVO.setItemId(entity.getId());
                Parcelable dummyParcel = Parcels.wrap(pageVO);
                intent.putExtra("entity", dummyParcel);
            }
        }

        if (todo != null) {
            BinderTodoVO todVo = new BinderTodoVO();
            todVo.copyFrom(todo);
            Parcelable dummyParcel = Parcels.wrap(todVo);
            intent.putExtra("todo", dummyParcel);
        }

        if (context instanceof Application) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        return intent;
    }

    /**
     * Chosen by getSignAtPageStartIntent to pick the one signing flag that handleIntentExtras acts
     * on.
     */
    public enum ViewSignStage {
        PREPARING, SIGN, VIEW;
    }
}
