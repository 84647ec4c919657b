/*
 * Wraps a SignatureFile as an SDK SignFile and reads the signee list, current signee, owner, sign
 * state, decline reason and decline time once, in the constructor. Getters then return those
 * stored values. The per-signee queries search the file's ordered signees again on every call.
 * Parceling writes only two ids, and the CREATOR rebuilds an instance from a new SignatureFile
 * that carries just those ids.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.sdk.chat.model.SignFile;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SignFileImpl extends FileImpl implements SignFile {

    /**
     * One User per ordered signee, in the same order. A null entry appears where createUser
     * received a null signee. The getter returns this same mutable list instance.
     */
    private final List<User> allSignees;

    private final User currentSignee;

    private final String declineReason;

    /**
     * The updated time of the first signee with declined status, or -1 when no signee has
     * declined.
     */
    private final long declineTime;

    private final User owner;

    private final SignFile.SignFileState state;

    private final SignatureFile signatureFile;

    /**
     * The field signatureFile must be assigned before the helper calls that follow, because
     * createSigneeList and the decline helpers read the field rather than the parameter.
     */
    public SignFileImpl(SignatureFile signatureFile) {
        super(signatureFile);
        this.signatureFile = signatureFile;
        this.allSignees = createSigneeList();
        this.currentSignee = createUser(signatureFile.getCurrentSignee());
        this.owner = new UserImpl(signatureFile.getCreator());
        this.state = SignFile.SignFileState.valueOf(signatureFile.getSignStatus());
        this.declineReason = loadDeclineReason();
        this.declineTime = computeDeclineTime();
    }

    /**
     * Null in gives null out, so currentSignee is null when the file reports no current signee.
     */
    private User createUser(BinderSignee signee) {
        if (signee == null) {
            return null;
        }
        return new UserImpl(signee.getActor());
    }

    /**
     * Example: signee statuses [2, 3, 3] give the updated time of the second signee (the first
     * with status 3); statuses [1, 2] give -1.
     */
    private long computeDeclineTime() {
        BinderSignee signee = findDeclinedSignee();
        if (signee != null) {
            return signee.getUpdatedTime();
        }
        return -1;
    }

    /**
     * Returns the first match in signee order. Both decline helpers use it, so the reason and the
     * time always come from the same signee.
     */
    private BinderSignee findDeclinedSignee() {
        for (BinderSignee signee : signatureFile.getOrderedSignees()) {
            // status 3 marks a signee who declined
            if (signee.getStatus() == 3) {
                return signee;
            }
        }
        return null;
    }

    private List<User> createSigneeList() {
        List<User> signees = new ArrayList<>();
        for (BinderSignee signee : signatureFile.getOrderedSignees()) {
            signees.add(createUser(signee));
        }
        return signees;
    }

    @Override
    public List<User> getAllSignees() {
        return allSignees;
    }

    @Override
    public User getCurrentSignee() {
        return currentSignee;
    }

    @Override
    public String getDeclineReason() {
        return declineReason;
    }

    @Override
    public long getDeclineTime() {
        return declineTime;
    }

    @Override
    public User getOwner() {
        return owner;
    }

    public SignatureFile getSignatureFile() {
        return signatureFile;
    }

    @Override
    public SignFileState getState() {
        return state;
    }

    /**
     * Throws IllegalArgumentException when the user matches no signee. A null user fails with
     * NullPointerException inside findSignee.
     */
    @Override
    public FileSigneeState getStateForSignee(User signee) {
        BinderSignee binderSignee = findSignee(signee);
        if (binderSignee == null) {
            throw new IllegalArgumentException("User[UniqueId=" + signee.getUniqueId()
                    + ", OrgId=" + signee.getOrgId() + "] is not signee!");
        }
        return FileSigneeState.valueOf(binderSignee.getStatus());
    }

    @Override
    public long getUpdatedTimeForSignee(User signee) {
        BinderSignee binderSignee = findSignee(signee);
        if (binderSignee == null) {
            throw new IllegalArgumentException("User[UniqueId=" + signee.getUniqueId()
                    + ", OrgId=" + signee.getOrgId() + "] is not signee!");
        }
        return binderSignee.getUpdatedTime();
    }

    /**
     * Gives an empty string instead of null when nobody has declined.
     */
    private String loadDeclineReason() {
        BinderSignee signee = findDeclinedSignee();
        if (signee != null) {
            return signee.getDeclineReason();
        }
        return "";
    }

    /**
     * A match needs equal unique ids, then either both org ids empty or equal org ids. Example: a
     * user with unique id u1 and an empty org id skips an actor u1 with org o1. The same user with
     * org o1 matches that actor.
     */
    private BinderSignee findSignee(User signee) {
        List<BinderSignee> binderSignees = signatureFile.getOrderedSignees();
        String orgId = signee.getOrgId();
        for (BinderSignee binderSignee : binderSignees) {
            UserObject userObject = binderSignee.getActor();
            String userOrgId = userObject.getOrgId();
            String uniqueId = userObject.getUniqueId();
            if (!uniqueId.equals(signee.getUniqueId())) {
                continue;
            }
            if (StringUtils.isEmpty(orgId) && StringUtils.isEmpty(userOrgId)) {
                return binderSignee;
            }
            if (StringUtils.isEmpty(orgId)) {
                continue;
            }
            if (orgId.equals(userOrgId)) {
                return binderSignee;
            }
        }
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(signatureFile.getId());
        dest.writeString(signatureFile.getObjectId());
    }

    public static final Parcelable.Creator<SignFileImpl> CREATOR = new Parcelable.Creator<SignFileImpl>() {
        @Override
        public SignFileImpl createFromParcel(Parcel in) {
            String binderId = in.readString();
            String fileId = in.readString();
            SignatureFile signatureFile = new SignatureFile();
            signatureFile.setId(binderId);
            signatureFile.setObjectId(fileId);
            return new SignFileImpl(signatureFile);
        }

        @Override
        public SignFileImpl[] newArray(int size) {
            return new SignFileImpl[size];
        }
    };
}
