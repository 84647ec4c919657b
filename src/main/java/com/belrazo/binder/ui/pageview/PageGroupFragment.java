/*
 * Shows the pages of one binder file as previews and closes itself when one is picked or the close
 * button is tapped. onCreate builds a BinderFile or SignatureFile from the parcelled arguments and
 * hands it to a PageGroupPresenterImpl. onViewCreated attaches the fragment as that presenter's
 * view, and the presenter replies by calling setListItems. Picking a preview posts a jump-to-page
 * ActionEvent on the shared bus before closing.
 */
package com.belrazo.binder.ui.pageview;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.MultiPagesAdapter;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.MultiPagesContainer;
import com.belrazo.sdk.R;

import java.util.List;

import org.parceler.Parcels;

public class PageGroupFragment extends MXFragment implements View.OnClickListener, SimpleBarConfigurationFactory,
        MultiPagesAdapter.OnPreviewClickListener, PageGroupView {
    private PageGroupPresenter presenter;
    private MultiPagesContainer pagesContainer;

    private BinderFile binderFile;

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean addBackStack) {
        // Reads binderFile, so the configuration must only be used after onCreate has set it.
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionbar) {
                actionbar.setTitle(binderFile.getName());

                actionbar.showLeftButton();
                actionbar.showRightButtonAsNormal(R.string.Close);
            }
        };
    }

    /**
     * Click handler of the close button.
     *
     * @param v the clicked view.
     */
    @Override
    public void onClick(View v) {
        // close current activity
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        presenter = new PageGroupPresenterImpl();

        // The fragment must be created with a parcelled BinderFileVO stored under "vo"; without
        // arguments getFileVo returns null and the isSignFile call throws.
        BinderFileVO vo = getFileVo();
        if (vo.isSignFile()) {
            binderFile = new SignatureFile();
        } else {
            binderFile = new BinderFile();
        }
        // Only the id and object id are copied from the value object into the new file.
        binderFile.setId(vo.getItemId());
        binderFile.setObjectId(vo.getObjectId());
        presenter.initialize(binderFile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_page_group, container, false);
        // The inflated layout is also stored in mRootView, a field this class inherits.
        return mRootView = view;
    }

    @Override
    public void onPreviewClick(BinderPage page) {
        // Send the event to navigate to the specific page.
        final ActionEvent event = new ActionEvent(page, ActionEvent.ACTION_JUMP_TO_PAGE);
        // The event is posted before the UI is destroyed, so the chosen page is on the bus even
        // though this screen is closing.
        BusProvider.getInstance().post(event);

        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void onPreviewSelected(BinderPage page, boolean isSelected) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The container must be assigned before the presenter is attached, because onViewCreate
        // calls setListItems straight away and that dereferences pagesContainer.
        pagesContainer = (MultiPagesContainer) view.findViewById(R.id.multi_pages_container);
        pagesContainer.setOnPreviewClickListener(this);

        // attach view to presenter
        presenter.onViewCreate(this);

        view.findViewById(R.id.btn_close).setOnClickListener(this);
    }

    @Override
    public void setListItems(List<BinderPage> pages) {
        this.pagesContainer.setListItems(pages);
    }

    private BinderFileVO getFileVo() {
        if (getArguments() == null) {
            return null;
        }

        Parcelable param = getArguments().getParcelable("vo");
        return (BinderFileVO) Parcels.unwrap(param);
    }
}
