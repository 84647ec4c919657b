/*
 * Feeds a single-group table of agents in which the row index is the position in the agents list.
 * cellItemForRow turns an agent into a cell item, picking the icon from its platform and password
 * protection. Only online agents are enabled and get a disclosure arrow. cellViewForRow copies
 * that item onto a reused or new cell view, and the owner adds, removes and clears agents through
 * the list methods.
 */
package com.belrazo.binder.ui.xeagent;

import android.content.Context;

import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.widget.uitableview.adapter.UITableViewAdapter;
import com.belrazo.binder.ui.widget.uitableview.model.AccessoryType;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.binder.ui.widget.uitableview.model.UITableCellItem;
import com.belrazo.binder.ui.widget.uitableview.model.UITableHeaderItem;
import com.belrazo.binder.ui.widget.uitableview.view.UITableCellView;
import com.belrazo.binder.ui.widget.uitableview.view.UITableHeaderView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

public class ComputerListAdapter extends UITableViewAdapter<UITableCellView> {

	private List<XeAgent> agents = null;

	public ComputerListAdapter() {
		agents = new ArrayList<XeAgent>();
	}

	public void addAgent(XeAgent agent) {
		if (agents != null) {
			agents.add(agent);
		}
	}

	public void addAllAgent(List<XeAgent> agentList) {
		// A null or empty list is ignored rather than clearing the current agents.
		if (agentList == null || agentList.isEmpty()) {
			return;
		}
		agents.addAll(agentList);
	}

	@Override
	public UITableCellItem cellItemForRow(Context aContext, IndexPath aIndexPath) {
	    int row = aIndexPath.getRow();
	    UITableCellItem item = new UITableCellItem();

		// A row outside the list yields a blank item instead of throwing.
		if (row >= 0 && row < agents.size()) {
			XeAgent agent = agents.get(row);

			// Windows and Mac agents choose between a locked and an unlocked icon by password
			// protection; any other platform gets the cloud icon regardless of protection.
			if (XeAgentUtil.isWindows(agent)) {
				item.setResImgLeft(agent.isPasswordProtected() ? R.drawable.selector_computer_win_locked
						: R.drawable.selector_computer_win);
			} else if (XeAgentUtil.isMac(agent)) {
				item.setResImgLeft(agent.isPasswordProtected() ? R.drawable.selector_computer_win_locked
						: R.drawable.selector_computer_mac);
			} else {
				item.setResImgLeft(R.drawable.selector_computer_cloud);
			}
			// Offline agents appear disabled and without the disclosure accessory.
			item.setEnabled(agent.isOnline());
			item.setTitle(agent.getName());
			item.setAccessory(agent.isOnline()?AccessoryType.DISCLOSURE:AccessoryType.NONE);
		}

		return item;
	}

	public void clear() {
		if (agents != null) {
			agents.clear();
		}
	}

	public XeAgent getAgent(int index) {
		// Returns null out of range, for example for index -1 or an index equal to the count.
		if (index > -1 && index < agents.size()) {
			return agents.get(index);
		} else {
			return null;
		}
	}

	public int getCount() {
		if (agents != null) {
			return agents.size();
		} else {
			return 0;
		}
	}

	@Override
    public int getItemId(IndexPath indexPath) {
		return super.getItemId(indexPath);
    }

	@Override
	public UITableHeaderItem headerItemForGroup(Context aContext, IndexPath aIndexPath) {
		// Every group carries an empty header item.
		return new UITableHeaderItem();
	}

	@Override
	public UITableHeaderView headerViewForGroup(Context aContext, IndexPath aIndexPath, UITableHeaderItem aHeaderItem, UITableHeaderView aConvertView) {
		UITableHeaderView resultView = aConvertView;

		if (resultView == null) {
			resultView = new UITableHeaderView(aContext, aIndexPath);
		}

		return resultView;
	}


	@Override
	public int numberOfRows(int section) {
		// The section is ignored because numberOfGroups reports exactly one group.
		return agents.size();
	}

	public void removeAgent(XeAgent agent) {
		if (agents != null) {
			agents.remove(agent);
		}
	}

    @Override
    public UITableCellView cellViewForRow(Context aContext, IndexPath aIndexPath, UITableCellItem aCellItem, UITableCellView aConvertView) {
	    UITableCellView resultCellView = aConvertView;

	    // Reuses the recycled view when one is given; only a null convert view creates a new one.
	    if (resultCellView == null) {
		    resultCellView = new UITableCellView(aContext, aIndexPath);
	    }

	    resultCellView.setTitle(aCellItem.getTitle());
	    resultCellView.setImage(aCellItem.getResImgLeft());
	    resultCellView.setEnabled(aCellItem.isEnabled());
        resultCellView.setAccessory(aCellItem.getAccessory());
	    return resultCellView;
    }

	@Override
	public int numberOfGroups() {
		return 1;
	}
}
