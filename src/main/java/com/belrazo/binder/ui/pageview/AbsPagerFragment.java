package com.belrazo.binder.ui.pageview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.page.PageFragment;
import com.belrazo.binder.ui.pager.BinderPager;
import com.belrazo.binder.ui.pager.CorePagerAdapter;
import com.belrazo.binder.ui.pager.CorePagerVO;
import com.belrazo.binder.ui.pager.CorePagerView;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubblesEditFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.BubblesFragment;
import com.belrazo.binder.ui.pageview.annotation.bubble.TagsEditFragment;
import com.belrazo.binder.ui.pageview.annotation.signature.SignatureFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFlowVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderPageVO;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import org.parceler.Parcels;

import java.util.Date;
import java.util.List;

/**
 * Base of the page viewer: a BinderPager over the binder, folder, flow or to-do named in the
 * arguments ("binderId", "entity", "folder", "flow", "todo"), opened on the given page. It is the
 * page control of every page it shows: it picks images, edits signatures and audio bubbles for
 * them, and shows the menu of the selected annotation.
 */
public abstract class AbsPagerFragment extends MXFragment implements IPageControl, CorePagerView.OnCorePagerListener,
        BinderPager.OnPageContainerListener, AlertDialogFragment.OnDismissListener, View.OnClickListener {
    private static final String TAG = AbsPagerFragment.class.getSimpleName();

    private static final int REQUEST_CODE_PICK_IMAGE = 201;
    private static final int REQUEST_CODE_EDIT_SIGNATURE = 202;
    private static final int REQUEST_CODE_AUDIO_BUBBLE = 203;

    protected BinderObject mBinder;
    protected EntityBase mOpenedPage;
    protected BinderPager mPager;
    protected CorePagerAdapter mPagerAdapter;

    private BinderFolder openedFolder;
    private BinderFlow flow;
    private BinderTodo todo;
    private boolean editMode;
    private PopupWindow selectContextMenu;
    private PopupWindow playIndicatorPopup;

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            onDataSetChanged();
        }
    };

    protected abstract int getLayoutResId();

    /**
     * Called whenever the pager's entries change.
     */
    protected abstract void onDataSetChanged();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        mBinder = new BinderObject();
        mBinder.setObjectId(args.getString("binderId"));

        Object entity = unwrap(args, "entity");
        if (entity instanceof BinderPageVO) {
            mOpenedPage = ((BinderPageVO) entity).toBinderPage();
        } else if (entity instanceof BinderFileVO) {
            mOpenedPage = ((BinderFileVO) entity).toBinderFile();
        }
        Object folder = unwrap(args, "folder");
        if (folder instanceof BinderFolderVO) {
            openedFolder = ((BinderFolderVO) folder).toBinderFolder();
        }
        Object flowVO = unwrap(args, "flow");
        if (flowVO instanceof BinderFlowVO) {
            flow = ((BinderFlowVO) flowVO).toBinderFlow();
        }
        Object todoVO = unwrap(args, "todo");
        if (todoVO instanceof BinderTodoVO) {
            todo = ((BinderTodoVO) todoVO).toBinderTodo();
        }
    }

    private static Object unwrap(Bundle args, String key) {
        Parcelable parcelable = args.getParcelable(key);
        return parcelable != null ? Parcels.unwrap(parcelable) : null;
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(getLayoutResId());
        mRootView = getContentView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPager = (BinderPager) view.findViewById(R.id.pager);
        CorePagerVO pagerVO = new CorePagerVO();
        pagerVO.setBinder(mBinder);
        pagerVO.setOpenedFolder(openedFolder);
        pagerVO.setOpenedPage(mOpenedPage);
        pagerVO.setFlow(flow);
        pagerVO.setTodo(todo);
        mPager.setTag(pagerVO);
        mPagerAdapter = new CorePagerAdapter(getChildFragmentManager(), this);
        mPagerAdapter.registerDataSetObserver(dataSetObserver);
        mPager.setOnCorePagerListener(this);
        mPager.setOnPageContainerListener(this);
        mPager.setAdapter(mPagerAdapter);
    }

    @Override
    public void onDestroyView() {
        hideSelectContextMenu();
        if (playIndicatorPopup != null) {
            playIndicatorPopup.dismiss();
            playIndicatorPopup = null;
        }
        if (mPagerAdapter != null) {
            mPagerAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        if (mPager != null) {
            mPager.setOnCorePagerListener(null);
            mPager.setOnPageContainerListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PageFragment fragment = getPrimaryFragment();
        if (resultCode != Activity.RESULT_OK || data == null || fragment == null) {
            return;
        }
        switch (requestCode) {
            case REQUEST_CODE_PICK_IMAGE:
                String imagePath = AndroidUtils.getPathForAnnotationImage(getContext(), data);
                if (imagePath != null) {
                    fragment.addImage(imagePath);
                } else {
                    Log.e(TAG, "onActivityResult: no path for the picked image");
                }
                break;
            case REQUEST_CODE_EDIT_SIGNATURE:
                // An empty path means the stored image was cleared: nothing to place.
                String signPath = data.getStringExtra("KEY_SIGN_FILE_PATH");
                if (!TextUtils.isEmpty(signPath)) {
                    fragment.onSignatureSaved(signPath);
                }
                break;
            case REQUEST_CODE_AUDIO_BUBBLE:
                BubbleTagData bubble = data.getParcelableExtra("BubbleTagData");
                if (bubble != null) {
                    fragment.onAudioBubbleSaved(bubble);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The buttons of the selected annotation's menu.
     */
    @Override
    public void onClick(View v) {
        PageFragment fragment = getPrimaryFragment();
        if (fragment == null || selectContextMenu == null || v.getParent() != selectContextMenu.getContentView()) {
            return;
        }
        int title = (Integer) v.getTag();
        if (title == R.string.Delete) {
            fragment.deleteSelectedElement();
        } else if (title == R.string.Edit) {
            fragment.editSelectedElement();
        } else if (title == R.string.Bring_to_Front) {
            fragment.bringSelectedElementToFront();
        } else {
            fragment.doneSelectedElement();
        }
        hideSelectContextMenu();
    }

    @Override
    public void onDismiss(AlertDialogFragment dialog) {
    }

    protected int getCurrentItem() {
        return mPager != null ? mPager.getCurrentItem() : -1;
    }

    public EntityBase getCurrentPage() {
        return mPagerAdapter != null ? mPagerAdapter.getPage(getCurrentItem()) : null;
    }

    public EntityBase getOpenedPage() {
        return mOpenedPage;
    }

    public PageFragment getPrimaryFragment() {
        if (mPagerAdapter != null && mPagerAdapter.getPrimaryItem() instanceof PageFragment) {
            return (PageFragment) mPagerAdapter.getPrimaryItem();
        }
        return null;
    }

    protected int getPagePosition(EntityBase page) {
        return mPagerAdapter != null ? mPagerAdapter.getPagePosition(page) : -1;
    }

    protected void setCurrentItem(int position) {
        if (mPager != null) {
            mPager.setCurrentItem(position);
        }
    }

    public int getRecordingBarHeight() {
        return 0;
    }

    protected boolean hasWritePermission() {
        return mBinder != null && mBinder.canWrite();
    }

    public boolean isEditingMode() {
        return editMode;
    }

    /**
     * While editing (assigning fields or signing) the pages are switched only by the panel's
     * buttons, not by swiping.
     */
    protected void onEditMode(boolean editing) {
        editMode = editing;
        if (mPager != null) {
            mPager.setPageSwitchEnabled(!editing);
        }
    }

    public void onPageSelected(int position) {
        hideSelectContextMenu();
        showBubblePlayIndicator(false, null);
    }

    @Override
    public void notifyPageSelected(int position) {
        onPageSelected(position);
    }

    /**
     * The start intents carry no sort order, so the entries keep the order they are loaded in.
     */
    @Override
    public void sortFiles(List<EntityBase> list) {
    }

    @Override
    public void onLongTapConfirmed(MotionEvent e) {
        hideSelectContextMenu();
    }

    @Override
    public void onSingleTapConfirmed(MotionEvent e) {
        hideSelectContextMenu();
    }

    @Override
    public boolean isAttachmentViewMode() {
        return flow != null || todo != null;
    }

    @Override
    public void hideSelectContextMenu() {
        if (selectContextMenu != null) {
            selectContextMenu.dismiss();
            selectContextMenu = null;
        }
    }

    /**
     * A row of buttons above the selected element: delete, edit (text, signature and audio
     * bubble), bring to front and done.
     */
    @Override
    public void showSelectContextMenu(RectF boundsRect, ShapeDrawStyle style, boolean isTextShape) {
        Activity activity = getActivity();
        if (activity == null || boundsRect == null) {
            return;
        }
        hideSelectContextMenu();
        LinearLayout menu = new LinearLayout(activity);
        menu.setOrientation(LinearLayout.HORIZONTAL);
        addMenuButton(menu, R.string.Delete);
        if (isTextShape || style == ShapeDrawStyle.Text || style == ShapeDrawStyle.Signature
                || style == ShapeDrawStyle.AudioBubble) {
            addMenuButton(menu, R.string.Edit);
        }
        addMenuButton(menu, R.string.Bring_to_Front);
        addMenuButton(menu, R.string.Done);
        selectContextMenu = new PopupWindow(menu, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        menu.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        RectF rect = adjustRectF(boundsRect);
        int y = (int) rect.top - menu.getMeasuredHeight();
        if (y < 0) {
            y = (int) rect.bottom;
        }
        selectContextMenu.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT,
                (int) rect.centerX() - menu.getMeasuredWidth() / 2, y);
    }

    private void addMenuButton(LinearLayout menu, int titleRes) {
        Button button = new Button(menu.getContext());
        button.setText(titleRes);
        button.setTag(titleRes);
        button.setOnClickListener(this);
        menu.addView(button);
    }

    @Override
    public String formatDate(Date date) {
        Context context = getContext() != null ? getContext() : ApplicationDelegate.getContext();
        return android.text.format.DateFormat.getDateFormat(context).format(date);
    }

    /**
     * The stroke of a selected element is changed from the action panel's own stroke menu.
     */
    @Override
    public void showStrokeSettingButton(Integer strokeColor, float strokeWidth) {
    }

    /**
     * The attachments of the flow or to-do changed: the entries are loaded again.
     */
    @Override
    public void notifyPageSetInvalid() {
        if (mPager != null) {
            mPager.reloadPages();
        }
    }

    @Override
    public void showBubblePlayIndicator(boolean visible, RectF boundsRect) {
        if (!visible || boundsRect == null) {
            if (playIndicatorPopup != null) {
                playIndicatorPopup.dismiss();
            }
            return;
        }
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        int size = (int) getResources().getDimension(R.dimen.audio_play_indicator_size);
        if (playIndicatorPopup == null) {
            ImageView indicator = new ImageView(activity);
            indicator.setImageResource(R.drawable.audio_play_indicator);
            indicator.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            playIndicatorPopup = new PopupWindow(indicator, size, size);
        }
        RectF rect = adjustRectF(boundsRect);
        playIndicatorPopup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.LEFT,
                (int) rect.centerX() - size / 2, (int) rect.centerY() - size / 2);
    }

    @Override
    public void editSignature() {
        editSignatureImage(false);
    }

    @Override
    public void editInitials() {
        editSignatureImage(true);
    }

    private void editSignatureImage(boolean initials) {
        Bundle args = new Bundle();
        args.putBoolean("KEY_IS_INITIAL_EDIT", initials);
        UIDevice.showAdaptiveUIForResult(getActivity(), this, REQUEST_CODE_EDIT_SIGNATURE, Navigator.getActivity(8),
                SignatureFragment.class.getName(), args);
    }

    @Override
    public void showNetworkError() {
        Toast.makeText(getContext(), R.string.There_is_a_problem_connecting_to_the_network_Please_check_your_network_connectivity_and_try_again,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Text style is chosen from the action panel's own font menu.
     */
    @Override
    public void hideTextStyleSelectView() {
    }

    @Override
    public void showTextStyleSelectView(TextTagData data, float x, float y) {
    }

    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE);
    }

    @Override
    public void createAudioBubble(BubbleTagData data) {
        editBubble(BubblesFragment.class.getName(), data);
    }

    @Override
    public void editAudioBubble(BubbleTagData data) {
        editBubble(data.mIsBubble ? BubblesEditFragment.class.getName() : TagsEditFragment.class.getName(), data);
    }

    private void editBubble(String fragmentClass, BubbleTagData data) {
        Bundle args = new Bundle();
        args.putParcelable("BubbleTagData", data);
        UIDevice.showAdaptiveUIForResult(getActivity(), this, REQUEST_CODE_AUDIO_BUBBLE, Navigator.getActivity(8),
                fragmentClass, args, fragmentClass);
    }

    @Override
    public boolean isMeetInProgress() {
        return LiveMeetManager.isMeetInProgress();
    }

    /**
     * The bubble's text is drawn on the page itself; nothing is shown over it.
     */
    @Override
    public void showBubbleText(String text, float textSize, float lineWidth, Integer textColor, float strokeWidth, Integer borderColor,
                               float textShadow, Typeface typeface) {
    }

    /**
     * Laser pointers are shared only in meets; the pager has no one to send them to.
     */
    @Override
    public void onLaserPointerMoved(String userId, long x, long y) {
    }

    @Override
    public void onLaserPointerCleared(String userId) {
    }

    /**
     * Page view coordinates to screen coordinates, by the pager's place on the screen.
     */
    @Override
    public RectF adjustRectF(RectF rect) {
        RectF ret = new RectF(rect);
        if (mPager != null) {
            int[] location = new int[2];
            mPager.getLocationOnScreen(location);
            ret.offset(location[0], location[1]);
        }
        return ret;
    }
}
