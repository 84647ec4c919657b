/*
 * Shows the signed-in user's desktop agents as a tappable list, or an empty state when there are
 * none, and opens a file browser for an agent that is online. onCreate builds and initializes the
 * presenter. onViewCreated wires up the table and adapter and then attaches this view to the
 * presenter. The presenter first fills the whole list through setListItems, then sends batches of
 * added, deleted or updated agents through the notify methods. Tapping an online agent makes
 * XeAgentManager the current transfer manager, stores that agent in it, and pushes a
 * DesktopFileListFragment with this fragment's arguments.
 */
package com.belrazo.binder.ui.xeagent;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewSwitcher;

import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.transfer.DesktopFileListFragment;
import com.belrazo.binder.ui.transfer.TransferManager;
import com.belrazo.binder.ui.util.LocalMailClient;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.view.UITableView;
import com.belrazo.sdk.R;

import java.util.List;

public class XeAgentLoginFragment extends MvpFragment<XeAgentPresenter> implements
        View.OnClickListener, SimpleBarConfigurationFactory, OnCellClickListener, XeAgentView {

    /**
     * Child 0 is the empty state and child 1 is the list. The field stays null until
     * onViewCreated, so setContentShown does nothing before then.
     */
    private ViewSwitcher switcher = null;

    /**
     * Created in onCreate, so it already exists, with its interactor set up, before any view is
     * built.
     */
    private XeAgentPresenter presenter;

    /**
     * Created only when it is still null, so the same adapter and its rows are reused when the
     * view is built again.
     */
    private ComputerListAdapter adapter = null;
    private UITableView tableView = null;

    private void setContentShown(boolean shown) {
        if (switcher == null) {
            return;
        }
        switcher.setDisplayedChild(shown ? 1 : 0);
    }

    /**
     * The same bar is returned whether inAdaptiveUI is true or false: a Desktops title, no left
     * button and a Cancel text button on the right.
     */
    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean inAdaptiveUI) {
        return new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView bar) {
                bar.setTitle(R.string.Desktops);
                bar.hideLeftButton();
                bar.showRightButtonAsNormal(R.string.Cancel);
            }
        };
    }

    /**
     * Non-null agents are appended one at a time, then the table is redrawn. Visibility follows
     * the resulting count: an empty list that gains 2 agents has a count of 2 and switches to
     * child 1.
     */
    @Override
    public void notifyItemsAdded(List<XeAgent> agents) {
        if (agents == null) {
            return;
        }
        for (XeAgent agent : agents) {
            if (adapter != null && agent != null) {
                adapter.addAgent(agent);
            }
        }
        if (tableView != null) {
            tableView.notifyDataSetChanged();
        }
        setContentShown(adapter.getCount() > 0);
    }

    /**
     * Removing the last remaining agent drops the count to 0, which switches back to the
     * empty-state child.
     */
    @Override
    public void notifyItemsDeleted(List<XeAgent> agents) {
        if (agents == null) {
            return;
        }
        for (XeAgent agent : agents) {
            if (adapter != null && agent != null) {
                adapter.removeAgent(agent);
            }
        }
        if (tableView != null) {
            tableView.notifyDataSetChanged();
        }
        setContentShown(adapter.getCount() > 0);
    }

    /**
     * The passed list is not read here; the table is only redrawn from whatever the adapter
     * already holds.
     */
    @Override
    public void notifyItemsUpdated(List<XeAgent> agents) {
        if (tableView != null) {
            tableView.notifyDataSetChanged();
        }
        setContentShown(adapter.getCount() > 0);
    }

    /**
     * The manager is set and given the agent before the push, so it already holds the chosen agent
     * when the file list fragment is created. Offline agents only show a toast.
     */
    @Override
    public void onCellClick(View view, IndexPath indexPath) {
        if (adapter != null) {
            XeAgent agent = adapter.getAgent(indexPath.getRow());
            if (agent != null) {
                if (agent.isOnline()) {
                    TransferManager.getInstance().setCurManager(XeAgentManager.getInstance());
                    XeAgentManager.getInstance().setAuthSuccess(agent);
                    UIDevice.pushFragment(getActivity(), new DesktopFileListFragment(),
                            this.getArguments(), true);
                } else {
                    UIDevice.showToastMessage(getActivity(),
                            getString(R.string.This_computer_is_offline));
                }
            }
        }
    }

    /**
     * The right text button tears down the adaptive UI, and the email button asks the presenter
     * for a download link, which comes back through onShareDownloadLink.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_right_text) {
            leaveAdaptiveUI();
        } else if (id == R.id.btn_email_download_link) {
            if (presenter != null) {
                presenter.requestDownloadLink();
            }
        }
    }

    private void leaveAdaptiveUI() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null entity is passed; the presenter's initialize ignores its argument and looks up
        // the current user itself.
        presenter = new XeAgentPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_agent_login, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * The url fills the format argument of the body string. Passing null as the recipient sends
     * the mail with no address filled in.
     */
    @Override
    public void onShareDownloadLink(String url) {
        String subject = this.getString(R.string.Download_link_for_Belrazo_Desktop_App);
        String body = this.getString(R.string.Belrazo_Desktop_App_is_available_for_download_from, url);
        LocalMailClient.send(ApplicationDelegate.getContext(), null, subject, body);
    }

    /**
     * The click listener is attached to the email-link button, but the button is then hidden with
     * GONE.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        switcher = (ViewSwitcher) view.findViewById(R.id.layout_switcher);

        View downloadLinkBtn = view.findViewById(R.id.btn_email_download_link);
        if (downloadLinkBtn != null) {
            downloadLinkBtn.setOnClickListener(this);
            downloadLinkBtn.setVisibility(View.GONE);
        }

        tableView = (UITableView) view.findViewById(R.id.lv_computers);
        if (tableView != null) {
            tableView.setOnCellClickListener(this);
            if (adapter == null) {
                adapter = new ComputerListAdapter();
            }
            tableView.setAdapter(adapter);
        }
        // This runs last, so the switcher, table and adapter already exist if the presenter's
        // subscription answers straight away.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    /**
     * A null or empty list only shows the empty child and leaves the adapter's rows as they were.
     * A non-empty list replaces the rows completely through clear followed by addAllAgent.
     */
    @Override
    public void setListItems(List<XeAgent> agents) {
        if (agents == null || agents.isEmpty()) {
            setContentShown(false);
        } else {
            setContentShown(true);
            if (adapter != null) {
                adapter.clear();
                adapter.addAllAgent(agents);
                if (tableView != null) {
                    tableView.notifyDataSetChanged();
                }
            }
        }
    }
}
