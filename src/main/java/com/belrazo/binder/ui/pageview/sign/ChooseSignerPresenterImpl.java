/*
 * Builds the list of people a signer can be picked from for one binder and hands it to the view.
 * initialize stores the binder and creates the interactor, so it must run before onViewCreate.
 * onViewCreate shows progress, registers this presenter for binder callbacks and starts the load.
 * A successful load fetches the owner privileges; that fetch's result or error, or a failed load,
 * then rebuilds the list through refreshUsers and hides the progress. The list holds binder
 * members (bots filtered out) sorted by name, each team followed by its members, then any
 * signature-file signee actor not yet listed; picks are posted to the event bus.
 */
package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.UserTeam;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.util.FilterBotUtil;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ChooseSignerPresenterImpl extends MvpPresenterBase<ChooseSignerView, BinderObject>
        implements BinderInteractor.OnBinderCallback, ChooseSignerPresenter {

    /**
     * Orders members by name, ignoring case; a null name counts as "", so unnamed members sort
     * before named ones (for example "" against "alice" gives a negative result).
     */
    private static Comparator<BinderMember> memberNameComparator = new Comparator<BinderMember>() {

        @Override
        public int compare(BinderMember o1, BinderMember o2) {
            return compareByName(o1, o2);
        }

        public int compareByName(BinderMember x, BinderMember y) {

            String firstName = x.getName();
            String secondName = y.getName();

            firstName = firstName == null ? "" : firstName;
            secondName = secondName == null ? "" : secondName;

            return firstName.compareToIgnoreCase(secondName);
        }
    };

    /**
     * Stays null until the owner-capability fetch completes; set from the fetched map on success
     * or to a fixed fallback on error.
     */
    private BinderMemberPrivileges privileges;
    private BinderInteractorImpl interactor;
    private BinderObject binderObject;
    private SignatureFile signatureFile;

    @Override
    public BinderMemberPrivileges getBinderMemberPrivileges() {
        return this.privileges;
    }

    @Override
    public void onBinderLoadSuccess(boolean showTranslated) {
        // The progress indicator stays up until the privilege fetch started here reports back.
        loadOwnerPrivileges();
    }

    @Override
    public void onBinderLoadError(int errorCode, String errorMsg) {
        // When no view is attached, the error is ignored and the list is not rebuilt.
        if (mView != null) {
            hideProgress();
            refreshUsers();
        }
    }

    @Override
    public void onBinderLoadFailed(int errorCode, String errorMsg) {
        // A failed load is handled exactly like a load error.
        onBinderLoadError(errorCode, errorMsg);
    }

    @Override
    public void onBinderUpdated() {
    }

    @Override
    public void onBinderDeleted() {
    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {
        // Any change to binder membership rebuilds the whole list from the binder's current
        // members.
        refreshUsers();
    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {
        refreshUsers();
    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {
        refreshUsers();
    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long typingTime) {
    }

    @Override
    public void onBinderThumbnailUpdated() {
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
    }

    @Override
    public void onBinderUpToDate() {
    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String errorMsg) {
    }

    @Override
    public void postEmail(String email) {
        // Sends the typed email on the shared event bus with the invitee-email action, for
        // whichever screen is listening.
        ActionEvent event = new ActionEvent(email, ActionEvent.ACTION_INVITEE_EMAIL_TO_ASSIGN_FIELD);
        BusProvider.getInstance().post(event);
    }

    @Override
    public void postData(UserObject mUser) {
        // Sends the chosen user on the shared event bus with the invitee-members action.
        ActionEvent event = new ActionEvent(mUser, ActionEvent.ACTION_INVITEE_MEMBERS_TO_ASSIGN_FIELD);
        BusProvider.getInstance().post(event);
    }

    @Override
    public void setSignatureFile(SignatureFile signatureFile) {
        // Signees of this file are merged into the list on the next refreshUsers, so it should be
        // set before the binder finishes loading.
        this.signatureFile = signatureFile;
    }

    private void loadOwnerPrivileges() {
        if (interactor != null) {
            // Does nothing once cleanup has cleared the interactor; the completed result is
            // treated as a map of capabilities.
            interactor.fetchOwnerCap(new Interactor.Callback() {
                @Override
                public void onCompleted(Object result) {
                    handleOwnerPrivileges((Map) result);
                }

                @Override
                public void onError(int i, String s) {
                    // Falls back to a fixed privilege value so that getBinderMemberPrivileges
                    // returns a non-null object after a failed fetch.
                    privileges =
                            new BinderMemberPrivileges(12288L);
                    if(mView != null) {
                        refreshUsers();
                        hideProgress();
                    }
                }

                private void handleOwnerPrivileges(Map<String, Object> objectMap) {
                    // Without this key, privileges keeps its previous value, which may still be
                    // null.
                    if (objectMap.containsKey("board_viewer_privileges")) {
                        privileges =
                                (BinderMemberPrivileges) objectMap.get("board_viewer_privileges");
                    }

                    if(mView != null) {
                        hideProgress();
                        refreshUsers();
                    }
                }
            });

        }
    }

    /*************************************************************************************
     *
     * Start of MvpPresenter implementations
     *
     ************************************************************************************/
    @Override
    public void initialize(BinderObject md) {
        this.binderObject = md;
        // A new interactor per initialize; cleanup releases it, so initialize must run again
        // before the view is recreated.
        this.interactor = new BinderInteractorImpl();
    }

    @Override
    public void cleanup() {
        // Releases the interactor and clears it so late privilege callbacks skip the fetch path.
        super.cleanup();
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void onViewCreate(ChooseSignerView mvpView) {
        super.onViewCreate(mvpView);

        // The progress shown here is hidden in the privilege callbacks or when the binder load
        // fails.
        mView.showProgress();
        // Registering before load makes sure the load's success and error callbacks reach this
        // presenter.
        interactor.init(this);
        interactor.load(binderObject.getObjectId(), null);
    }

    private void refreshUsers() {
        List<UserObject> dataSource = new ArrayList<>();
        // Sorting and removals below act on the list returned by the bot filter.
        List<BinderMember> members = FilterBotUtil.filterBotMembers(binderObject.getMembers());

        // Sorting is skipped for empty or single-member lists, where order cannot change.
        if ((members != null) && (members.size() > 1)) {
            Collections.sort(members, memberNameComparator);
        }

        if (members != null) {
            // Teams are listed with their members; members with status 10 are dropped
            Iterator iterator = members.iterator();
            while (iterator.hasNext()) {
                BinderMember member = (BinderMember) iterator.next();
                // Null entries are removed from the member list and never shown.
                if (member == null) {
                    iterator.remove();
                    continue;
                }
                // A team is kept whatever its status and is followed directly by its non-null
                // members, so team members appear nested under their team.
                if (member.isTeam()) {
                    dataSource.add(member);

                    UserTeam team = member.getTeam();
                    if (team != null) {
                        List<TeamMember> teamMembers = team.getMembers();
                        if (teamMembers != null) {
                            for (TeamMember teamMember : teamMembers) {
                                if (teamMember == null) {
                                    continue;
                                }
                                dataSource.add(teamMember);
                            }
                        }
                    }
                } else {
                    // Individual members with status 10 are removed from the list and not offered.
                    if (member.getStatus() == 10) {
                        iterator.remove();
                        continue;
                    }

                    dataSource.add(member);
                }
            }
        }

        // Signee actors are appended in signing order, skipping null actors and any actor already
        // in the list by equals, so no one appears twice.
        if(signatureFile != null) {
            List<BinderSignee> signees = signatureFile.getOrderedSignees();
            if(signees != null && signees.size() > 0) {
                for(BinderSignee signee : signees) {
                    if(signee.getActor() != null && !dataSource.contains(signee.getActor())) {
                        dataSource.add(signee.getActor());
                    }
                }
            }
        }

        // The list is built even without a view but only shown when one is attached.
        if (mView != null) {
            mView.showUsers(dataSource);
        }
    }
}
