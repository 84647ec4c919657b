/*
 * Lets the user pick a signer for a file from the binder's users, or type an email address to
 * invite someone. onCreate builds a presenter around a BinderObject that carries only the binder
 * id. onViewCreated passes it the signature file and then the view, and users come back through
 * showUsers into SignerAdapter. Typing in the search field runs applySearch, which shows or hides
 * an invite header row and filters the adapter. A tap on a user row posts that user to the
 * presenter, and a tap on a valid email posts the email. Either way the adaptive UI is then torn
 * down.
 */
package com.belrazo.binder.ui.pageview.sign;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BizGroupMember;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.branding.widget.BrandingTextView;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.binder.ui.widget.ClearableEditText;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.parceler.Parcels;

public class ChooseSignerListFragment extends MXFragment
        implements View.OnClickListener, AdapterView.OnItemClickListener, SimpleBarConfigurationFactory, ChooseSignerView {
    private ClearableEditText searchField;
    private ListView listView;

    private View headerView;

    private SignerAdapter adapter;

    private static int rowViewType = 0x01;

    /**
     * Whether headerView is attached to the list right now. applySearch uses it to avoid adding
     * the header twice. onItemClick needs it to know whether position 0 is the invite header or a
     * user.
     */
    private boolean headerShown;

    /**
     * Holds only the id taken from the arguments. It is the presenter's model and is also passed
     * to BinderUtil.toBinderMember when a TeamMember is turned into a member.
     */
    private BinderObject binder;
    private SignatureFile signatureFile;

    private String binderId;

    private ChooseSignerPresenter presenter;
    private TextView cancelView;

    /**
     * Refreshed from the presenter in showUsers and in isEnabled. bind reads it to decide whether
     * viewer rows are greyed out.
     */
    private BinderMemberPrivileges memberPrivileges;

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean inRoot) {
        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.hideLeftButton();
                // The right button is the Close action, and onClick maps btn_right_text to
                // dismiss. The left button is hidden here.
                actionBarView.showRightButtonAsNormal(R.string.Close);
                actionBarView.setTitle(getString(R.string.Select_Signer).toUpperCase());
            }
        };
    }
    /**
     * Matches case-insensitively on substrings, trying the name first, then the email, then the
     * phone number. For example, filter "ANN" matches the name "Joanna". A user with no name never
     * matches a non-empty filter. The phone number is consulted only when the email is present but
     * did not match, and it is compared as stored against the lower-cased filter.
     */
    protected boolean isMatched(UserObject userObject, String filter) {
        if (userObject == null) {
            return false;
        }
        if (TextUtils.isEmpty(filter)) {
            return true;
        }
        String name = userObject.getName();
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        String filterText = filter.toString().toLowerCase(Locale.ENGLISH);
        if (name.toLowerCase(Locale.ENGLISH).indexOf(filterText) != -1) {
            return true;
        } else {
            String email = userObject.getEmail();
            if (!TextUtils.isEmpty(email)) {
                if (email.toLowerCase(Locale.ENGLISH).indexOf(filterText) != -1) {
                    return true;
                }
            } else {
                return false;
            }
            String number = userObject.getPhoneNum();
            if (!TextUtils.isEmpty(number)) {
                return number.indexOf(filterText) != -1;
            } else {
                return false;
            }
        }
    }


    /**
     * btn_right_text closes the whole picker, while btn_left_text only pops this fragment off the
     * stack.
     */
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_right_text) {
            dismiss();
        }else if(id == R.id.btn_left_text){
            UIDevice.popFragment(getActivity());
        }else if(id == R.id.tx_cancel){
            searchField.setText(null);
            // The text is cleared before the keyboard is hidden, with the search field as the
            // focused view.
            AndroidUtils.hideSoftKeyboard(getActivity(), searchField);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle, because getArguments() is
        // dereferenced without a check.
        binderId = getArguments().getString("binder_id");
        // The file is optional. Without a BinderFileVO, signatureFile stays null and null is what
        // reaches presenter.setSignatureFile.
        BinderFileVO vo = Parcels.unwrap(getArguments().getParcelable("BinderFileVO"));
        if(vo!=null){
            signatureFile = vo.toSignatureFile();
        }
        binder = new BinderObject();
        binder.setObjectId(binderId);
        presenter = new ChooseSignerPresenterImpl();
        presenter.initialize(binder);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.choose_signer_list, container, false);

        // The header is inflated once with no parent and kept for the fragment's life. applySearch
        // attaches and detaches this same view and rewrites its text for each query.
        headerView = inflater.inflate(R.layout.row_type_email, null);
        BrandingTextView tvInvite = headerView.findViewById(R.id.invite_text);
        tvInvite.setText(ApplicationDelegate.getString(R.string.SelectAndInvite));

        return mRootView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) {
            presenter.cleanup();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Because ListView counts header rows in its positions, position 0 is the header only
        // while it is shown. Otherwise it is the first user.
        if (position == 0 && headerView != null && headerShown) {
            final TextView tvName = view.findViewById(R.id.tv_title);
            final String email = tvName.getText().toString().trim();
            // Only text that matches the email pattern is accepted. For example, "ann" is ignored
            // and the picker stays open.
            if (Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                tvName.setTag(email);
                onSelectClick(tvName.getText());
            }
        } else {
            // getItemAtPosition goes through the list's adapter, so when a header is attached the
            // position is mapped past it to the right SignerAdapter entry.
            UserObject userVO = (UserObject) parent.getItemAtPosition(position);
            if (userVO instanceof BinderMember) {
                BinderMember member = (BinderMember) userVO;
                // Team rows are shown but cannot be chosen directly, so a tap on one returns
                // without posting or closing.
                if (member.isTeam()) {
                    return;
                }
            }
            if (userVO != null) {
                presenter.postData(userVO);
                dismiss();
            }
        }
    }

    /**
     * Reached from both the header row and its invite text. Empty text does nothing, and any other
     * text is posted as an email before the picker closes.
     */
    public void onSelectClick(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            presenter.postEmail(text.toString());
            dismiss();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        searchField = (ClearableEditText) view.findViewById(R.id.search_query);
        // The same flag controls whether applySearch shows the invite header, so the hint mentions
        // invites only when inviting is possible.
        if(Flaggr.getInstance().isEnabled(R.bool.enable_add_contact)){
            searchField.setHint(getString(R.string.Search_or_type_email_to_invite));
        }else{
            searchField.setHint(getString(R.string.Search));
        }
        searchField.setOnEventListener(new ClearableEditText.OnEventListener() {
            public void onTextChanged(String text) {
                applySearch(text);
                // The cancel control is visible only while there is query text to clear.
                if(TextUtils.isEmpty(text)){
                    cancelView.setVisibility(View.GONE);
                }else{
                    cancelView.setVisibility(View.VISIBLE);
                }
            }

            public void onTextCleared() {

            }
        });
        cancelView = (TextView) view.findViewById(R.id.tx_cancel);
        cancelView.setOnClickListener(this);
        adapter = new SignerAdapter();
        listView = (ListView) view.findViewById(R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The signature file is given to the presenter before the view is handed over with
        // onViewCreate.
        presenter.setSignatureFile(signatureFile);
        presenter.onViewCreate(this);
    }

    @Override
    public void showUsers(List<UserObject> users) {
        // The privileges are read before the rows are rebuilt, so bind and isEnabled see the
        // current value when the list redraws.
        memberPrivileges = presenter.getBinderMemberPrivileges();
        // Both the full and the filtered lists are cleared; addItems then appends to both.
        adapter.clearItems();
        adapter.addItems(users);
        adapter.notifyDataSetChanged();
    }

    /**
     * Tears down the adaptive UI hosting this picker through UIDevice rather than popping the
     * fragment, which the left bar button does instead.
     */
    private void dismiss() {
        UIDevice.destroyAdaptiveUI(getActivity());

    }

    /**
     * True for BizGroupMember or TeamMember entries. bind gives these a spacer and a possible
     * external indicator.
     */
    private boolean isGroupOrTeamMember(UserObject userObject) {
        return userObject instanceof BizGroupMember || userObject instanceof TeamMember;
    }
    /**
     * True only for a BinderMember whose isTeam or isOrg is set. Such rows show the team name and
     * avatar and are matched through their team's members when filtering.
     */
    private boolean isTeamOrOrgMember(UserObject userObject) {
        if (userObject instanceof BinderMember) {
            BinderMember member = (BinderMember) userObject;
            if (member.isTeam() || member.isOrg())
                return true;
            else
                return false;
        } else {
            return false;
        }
    }

    private void applySearch(String filter) {

        // Text changes that arrive before onViewCreated has found the list are ignored.
        if (listView == null) {
            return;
        }

        // An empty query removes the invite header. The adapter filter below then restores the
        // full list.
        if (TextUtils.isEmpty(filter)) {
            if (headerView != null) {
                listView.removeHeaderView(headerView);
                headerShown = false;
            }
        } else {
            // Without the add-contact flag no header is ever attached, and typing only filters the
            // list.
            if (headerView != null && Flaggr.getInstance().isEnabled(R.bool.enable_add_contact)) {
                TextView tvName = headerView.findViewById(R.id.tv_title);
                tvName.setText(filter);
                TextView inviteTextView = headerView.findViewById(R.id.invite_text);
                inviteTextView.setEnabled(Patterns.EMAIL_ADDRESS.matcher(filter).matches());
                inviteTextView.setTag(filter);
                // The click handler is attached each time the header goes from hidden to shown,
                // not on every keystroke.
                if (!headerShown) {
                    inviteTextView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onSelectClick((CharSequence) v.getTag());
                        }
                    });
                }

                if (!headerShown) {
                    // Before KitKat a header could only be added while the list had no adapter, so
                    // the adapter is detached, the header added and the adapter set again.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        listView.addHeaderView(headerView);
                    } else {
                        if (listView.getAdapter() != null) {
                            listView.setAdapter(null);
                        }
                        listView.addHeaderView(headerView);
                        listView.setAdapter(adapter);
                    }
                    headerShown = true;
                }
            }
        }

        if (adapter != null) {
            // Filtering runs asynchronously through SignerFilter and swaps in a new filteredItems
            // list when it finishes.
            adapter.getFilter().filter(filter.toString());
        }
    }

    /**
     * allItems keeps every user accepted by addItems, and filteredItems is what the list shows.
     * SignerFilter always builds its result from allItems and replaces filteredItems with it.
     */
    private class SignerAdapter extends BaseAdapter implements Filterable {

        private List<UserObject> allItems = new ArrayList<>();
        private List<UserObject> filteredItems = new ArrayList<>();

        public int getCount() {
            return this.filteredItems.size();
        }

        @Override
        public Filter getFilter() {
            return new SignerFilter();
        }

        public Object getItem(int position) {
            return this.filteredItems == null ? null : this.filteredItems.get(position);
        }

        public long getItemId(int position) {
            return (long) position;
        }

        public int getItemViewType(int position) {
            return ChooseSignerListFragment.rowViewType;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            SignerViewHolder holder;
            // A recycled view is reused only if it carries a SignerViewHolder tag. Any other view
            // is replaced by a newly inflated row.
            if (convertView != null && convertView.getTag() instanceof SignerViewHolder) {
                holder = (SignerViewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_signee_select_list, null);
                holder = new SignerViewHolder(convertView);
                convertView.setTag(holder);
            }
            if (getItemViewType(position) == ChooseSignerListFragment.rowViewType) {
                holder.bind((UserObject) getItem(position));
            }
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }
        @Override
        public boolean isEnabled(int position) {
            UserObject userObject = (UserObject) getItem(position);
            if(presenter!=null)
                memberPrivileges = presenter.getBinderMemberPrivileges();
            final BinderMember member;
            if (userObject instanceof BinderMember) {
                member = (BinderMember) userObject;
            } else if (userObject instanceof TeamMember) {
                member = BinderUtil.toBinderMember(binder, userObject);
            } else {
                return true;
            }
            if (member != null && member.isViewer() && memberPrivileges != null && !memberPrivileges.canSignFile()) {
                return false;
            }
            return true;
        }

        public void clearItems() {
            allItems.clear();
            filteredItems.clear();
        }

        /**
         * A null list adds nothing. A BinderMember with status 10 is skipped, and every other user
         * is appended to both lists.
         */
        public void addItems(List<UserObject> users) {
            if (users != null) {
                for (UserObject user: users) {
                    if (user instanceof BinderMember) {
                        // status 10: invited member still pending
                        if (((BinderMember) user).getStatus() != 10) {
                            allItems.add(user);
                            filteredItems.add(user);
                        }
                    } else {
                        allItems.add(user);
                        filteredItems.add(user);
                    }
                }
            }
        }

        private class SignerFilter extends Filter {

            /**
             * Runs on the Filter's worker thread. A team or org row is kept if any one of its team
             * members matches, and break adds it only once. For example, filter "bob" keeps a team
             * row whose member Bob matches, even though the team name does not.
             */
            protected FilterResults performFiltering(CharSequence charSequence) {
                FilterResults result = new FilterResults();
                List<UserObject> results;
                // An empty filter republishes a copy of the full list.
                if (TextUtils.isEmpty(charSequence)) {
                    results = new ArrayList<>(allItems);
                } else {
                    results = new ArrayList<>();
                    for (UserObject userObject : allItems) {
                        if (isTeamOrOrgMember(userObject)) {
                            BinderMember member = (BinderMember) userObject;
                            UserTeam team = member.getTeam();
                            if (team != null) {
                                List<TeamMember> members = team.getMembers();
                                if (members != null) {
                                    for (TeamMember teamMember : members) {
                                        if (teamMember != null && isMatched(teamMember, charSequence.toString())) {
                                            results.add(userObject);
                                            break;
                                        }
                                    }
                                }
                            }
                        } else if (isMatched(userObject, charSequence.toString())) {
                            results.add(userObject);
                        }
                    }
                }
                result.values = results;
                result.count = results.size();
                return result;
            }

            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread. filteredItems is replaced with the new list rather than
                // changed in place. An empty result invalidates the data set, and any other result
                // only notifies a change.
                filteredItems = (List<UserObject>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }

    private class SignerViewHolder {
        public MXAvatarImageView avatar;
        public TextView titleView;
        public TextView subtitleView;
        public Space spacer;
        public TextView statusView;
        public ImageView externalIndicator;

        /**
         * Looks up every child view once per inflated row so that getView can rebind recycled rows
         * without searching again.
         */
        public SignerViewHolder(View view) {
            avatar = (MXAvatarImageView) view.findViewById(R.id.iv_avatar);
            avatar.setBorder(1, 0xFFDDDDDD);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            subtitleView = (TextView) view.findViewById(R.id.tv_subtitle);
            spacer = (Space) view.findViewById(R.id.spacer);
            statusView = (TextView) view.findViewById(R.id.tv_status);
            externalIndicator = (ImageView) view.findViewById(R.id.external_indicator);
        }

        public void bind(UserObject userObject) {
            String title = userObject.getName();

            // Team and org rows are titled with the team name instead of the user's name.
            if (isTeamOrOrgMember(userObject)) {
                BinderMember member = (BinderMember) userObject;
                title = member.getTeamName();
            }

            StringBuffer buffer = new StringBuffer(10);
            String imageURL = userObject.getPicture();
            boolean groupOrTeamMember = isGroupOrTeamMember(userObject);
            boolean teamMember = false;
            // For group or team members, the external indicator shows only when the flag is on,
            // the current user belongs to an org, and this user's org id differs from the current
            // user's.
            if (groupOrTeamMember) {
                spacer.setVisibility(View.VISIBLE);
                if(externalIndicator!=null)
                    externalIndicator.setVisibility(Flaggr.getInstance().isEnabled(R.bool.enable_external_indicator) && MyProfileInteractorImpl.getInstance().isOrgMember() && !TextUtils.equals(userObject.getOrgId(), MyProfileInteractorImpl.getInstance().getOrgId()) ? View.VISIBLE : View.GONE);
                avatar.setAvatarPicture(imageURL, ContactInfo.getInitials(userObject));
            } else {
                spacer.setVisibility(View.GONE);
                // Team and org rows use a fixed team avatar, and their subtitle becomes a
                // pluralised member count instead of getSubtitle.
                if (isTeamOrOrgMember(userObject)) {
                    avatar.setAvatarPictureResource(R.drawable.mx_team_avatar);
                    teamMember = true;
                } else {
                    if(externalIndicator!=null)
                        externalIndicator.setVisibility(Flaggr.getInstance().isEnabled(R.bool.enable_external_indicator) && MyProfileInteractorImpl.getInstance().isOrgMember() && !TextUtils.equals(userObject.getOrgId(), MyProfileInteractorImpl.getInstance().getOrgId()) ? View.VISIBLE : View.GONE);
                    avatar.setAvatarPicture(imageURL, ContactInfo.getInitials(userObject));
                }
            }
            titleView.setText(title);
            if (teamMember) {
                if (userObject instanceof BinderMember) {
                    UserTeam team = ((BinderMember) userObject).getTeam();
                    if (team != null) {
                        buffer.append(ApplicationDelegate.getQuantityString(R.plurals.team_members,
                                team.getMemberCount(),
                                team.getMemberCount()));
                    }
                }
            } else {
                buffer.append(userObject.getSubtitle());
            }
            subtitleView.setText(buffer.toString());

            // The member is resolved the same way as in isEnabled, so a row that is greyed out
            // here is also the one that cannot be clicked.
            BinderMember member = null;
            if (userObject instanceof BinderMember) {
                member = (BinderMember) userObject;
            } else if (userObject instanceof TeamMember) {
                member = BinderUtil.toBinderMember(binder, userObject);
            }

            // Every viewer is labelled READ_ONLY, but the grey text color is applied only when the
            // privileges are known and deny signing.
            if (member != null && member.isViewer()) {
                if(memberPrivileges != null && !memberPrivileges.canSignFile()){
                    // Downgrade to Viewer and visitor,mark grey
                    titleView.setTextColor(ContextCompat.getColor(getContext(),R.color.mxCommon5));
                    subtitleView.setTextColor(ContextCompat.getColor(getContext(),R.color.mxCommon5));
                }
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(R.string.READ_ONLY);
            } else if (member != null && member.getStatus() == 10) {
                statusView.setVisibility(View.VISIBLE);
                statusView.setText(R.string.Pending);
            } else {
                statusView.setVisibility(View.GONE);
            }
        }
    }
}
