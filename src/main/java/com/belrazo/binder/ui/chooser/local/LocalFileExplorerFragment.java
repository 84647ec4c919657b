/*
 * A local file chooser screen that builds on the base class l and keeps the action bar's right
 * button in step with the l.b_2 selection callback: it shows Cancel when nothing is selected and
 * Import otherwise. Pressing Import posts an ActionEvent on the bus with the target BinderFolder
 * from the arguments, a bundle holding the REQUEST_FROM string, and the list of strings gathered
 * from the current items. It then closes the adaptive UI. actionBarView is only set in
 * onViewCreated, and button updates before that are ignored; onActivityCreated runs after
 * onViewCreated, so the initial button state it sets takes effect.
 */
package com.belrazo.binder.ui.chooser.local;

import android.os.Bundle;
import android.view.View;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

import net.a.a.g_2;
import net.a.a.l;
import net.a.a.t;

import org.parceler.Parcels;

public class LocalFileExplorerFragment extends l implements View.OnClickListener, MXActivity.IBackPressedListener, SimpleBarConfigurationFactory, l.b_2 {

    private ActionBarView actionBarView;

    /**
     * onClick casts the clicked button's tag to this type, so each value passed to
     * showRightButtonAsNormal is what onClick later reads to pick the action.
     */
    private enum ButtonAction {
        CANCEL,
        UPLOAD,
    }

    /**
     * A null or empty list gives Cancel (CANCEL), and any non-empty list gives Import (UPLOAD).
     */
    private void updateRightButton(List<g_2> selected) {
        if (actionBarView == null) return;
        if (selected == null || selected.isEmpty()) {
            actionBarView.showRightButtonAsNormal(R.string.Cancel, ButtonAction.CANCEL);
        } else {
            actionBarView.showRightButtonAsNormal(R.string.Import, ButtonAction.UPLOAD);
        }
    }

    /**
     * Returns null when the fragment has no arguments or lacks the key; that null goes into the
     * event bundle unchanged.
     */
    private String getRequestFrom() {
        if (super.getArguments() != null && super.getArguments().containsKey("REQUEST_FROM")) {
            return super.getArguments().getString("REQUEST_FROM");
        } else {
            return null;
        }
    }

    /**
     * Unlike getRequestFrom, this does not check for missing arguments, so the fragment must be
     * created with an arguments bundle; the folder is null when unwrap yields no VO.
     */
    private BinderFolder getBinderFolder() {
        BinderFolderVO vo = Parcels.unwrap(super.getArguments().getParcelable("BinderFolderVO"));
        if (vo != null) {
            return vo.toBinderFolder();
        }

        return null;
    }

    /**
     * Both sides get the same configuration, which only sets the title.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isLeft) {
        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Local);
            }
        };
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Passes this fragment to the base class, then sets the button from the hub's current Q()
        // list so it is right before any selected() callback arrives.
        super.startSelectFiles(this);
        if (mFileViewInteractionHub != null) {
            updateRightButton(mFileViewInteractionHub.Q());
        }
    }

    @Override
    public boolean onBack() {
        // Falls through to false, meaning the press is not consumed, whenever mBackspaceExit is
        // set, t.e() is false, or the hub does not exist yet.
        if (!mBackspaceExit && t.e()) {
            return mFileViewInteractionHub == null ? false : mFileViewInteractionHub.b();
        } else {
            return false;
        }

    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_right_text) {
            final ButtonAction action = (ButtonAction)view.getTag();
            if (action == ButtonAction.CANCEL) {
                // Cancel closes the UI without posting any event.
                UIDevice.destroyAdaptiveUI(getActivity());
            } else if (action == ButtonAction.UPLOAD) {
                submitSelection();
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        actionBarView = ((MXStackActivity) getActivity()).getActionBarView();
    }

    /**
     * The event is posted only when the hub exists, but destroyAdaptiveUI runs in both cases, so
     * Import always closes the chooser.
     */
    private void submitSelection() {
        if (mFileViewInteractionHub != null) {
            // ACTION_ON_UPLOAD_RESOURCE marks this event as a local-file import; receivers match on it, so it must
            // stay in step with them.
            final ActionEvent event = new ActionEvent(getBinderFolder(), ActionEvent.ACTION_ON_UPLOAD_RESOURCE);
            final Bundle bundle = new Bundle();
            bundle.putString("REQUEST_FROM", getRequestFrom());
            event.setArguments(bundle);
            final List<g_2> selectedFileItems = mFileViewInteractionHub.Q();
            final List<String> selectedPaths = new ArrayList<String>();
            // A null list from Q() still sends an empty list rather than null; two items send a
            // two-element list in the same order.
            if (selectedFileItems != null) {
                for (g_2 selectedItem : selectedFileItems) {
                    selectedPaths.add(selectedItem.b);
                }
            }
            event.setTag(selectedPaths);
            BusProvider.getInstance().post(event);
        }

        UIDevice.destroyAdaptiveUI(getActivity());
    }

    /**
     * Runs on every selection change, so the button flips between Cancel and Import as items are
     * picked or cleared.
     */
    @Override
    public void selected(ArrayList<g_2> selectedFiles) {
        updateRightButton(selectedFiles);
    }
}
