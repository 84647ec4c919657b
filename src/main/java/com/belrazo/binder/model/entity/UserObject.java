/*
 * Represents a user as a set of keyed properties held by the base entity, with typed getters that
 * map each accessor to a property key. The three download methods each start an asynchronous fetch
 * of one picture size. Each uses its own request id to ignore further calls while that fetch is
 * pending, and clears the id once a response reports the request done. Equality accepts base
 * equality, a shared non-empty email, or a shared unique id with matching org ids. Name, org name
 * and subtitle are built from several properties, and org name prefers the current user's profile
 * when the org ids match.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.isdk.protocol.JsonResponse;

import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class UserObject extends EntityBase {

    /**
     * Each id is non-empty only while a download of that picture size is outstanding; it is set
     * before the request goes out and reset to null from the response callback once the request is
     * done.
     */
    private String pictureRequestId;
    private String picture2xRequestId;
    private String picture4xRequestId;

    public UserObject() {
    }

    public UserObject(String id, String objectId) {
        super(id, objectId);
    }

    /**
     * Download picture asynchronously.
     *
     * @param listener The callback to notify the caller when the picture is downloaded.
     */
    public void downloadPicture(OnDownloadListener listener) {
        // A call made while a download of this size is pending is ignored entirely, including its
        // listener, so only the first caller's listener is attached to that request.
        if (StringUtils.isEmpty(pictureRequestId)) {
            String reqId = UUID.randomUUID().toString();
            // Stored before getPropertyValueAsync is called so that any call arriving after this
            // point sees the download as pending.
            this.pictureRequestId = reqId;
            getPropertyValueAsync("picture", reqId, new DownloadAdapter("picture", listener) {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    // The adapter's own handling runs first; the pending id is released only after
                    // it.
                    super.onResponse(response, requestId);
                    // Responses not marked done leave the id set, so the guard above keeps
                    // blocking new requests until the final response.
                    if (response.isRequestDone()) {
                        pictureRequestId = null;
                    }
                }
            });
        }
    }

    /**
     * Download 2x picture asynchronously.
     *
     * @param listener The callback to notify the caller when the picture is downloaded.
     */
    public void downloadPicture2x(OnDownloadListener listener) {
        // Same single-pending-request scheme as downloadPicture, tracked by its own id so the
        // three sizes do not block one another.
        if (StringUtils.isEmpty(picture2xRequestId)) {
            String reqId = UUID.randomUUID().toString();
            this.picture2xRequestId = reqId;
            getPropertyValueAsync("picture2x", reqId, new DownloadAdapter("picture2x", listener) {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    super.onResponse(response, requestId);
                    if (response.isRequestDone()) {
                        picture2xRequestId = null;
                    }
                }
            });
        }
    }

    /**
     * Download 4x picture asynchronously.
     *
     * @param listener The callback to notify the caller when the picture is downloaded.
     */
    public void downloadPicture4x(OnDownloadListener listener) {
        // Same scheme again for the picture4x property, independent of the other two sizes.
        if (StringUtils.isEmpty(picture4xRequestId)) {
            String reqId = UUID.randomUUID().toString();
            this.picture4xRequestId = reqId;
            getPropertyValueAsync("picture4x", reqId, new DownloadAdapter("picture4x", listener) {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    super.onResponse(response, requestId);
                    if (response.isRequestDone()) {
                        picture4xRequestId = null;
                    }
                }
            });
        }
    }

    @Override
    public boolean equals(Object o) {
        // Base equality is tried first; the checks below only widen it, so objects equal by the
        // base rule stay equal.
        if (super.equals(o))
            return true;
        if (o != null && o instanceof UserObject) {
            UserObject other = (UserObject) o;

            // Email
            String email = this.getEmail();
            String otherEmail = other.getEmail();
            // A matching email is enough on its own, whatever the unique and org ids are; an empty
            // email on either side never matches here.
            if (StringUtils.isNotEmpty(email) && StringUtils.isNotEmpty(otherEmail) && email.equals(otherEmail)) {
                return true;
            }

            // Unique id equality alone is not enough: the org ids must also agree through one of
            // the two checks below.
            if (!TextUtils.isEmpty(this.getUniqueId())
                    && !TextUtils.isEmpty(other.getUniqueId())
                    && this.getUniqueId().equals(other.getUniqueId())) {
                // Both org ids empty counts as the same organization.
                if ((TextUtils.isEmpty(this.getOrgId())
                        && TextUtils.isEmpty(other.getOrgId())))
                    return true;
                // Otherwise both org ids must be non-empty and equal; for example, unique ids "u1"
                // and "u1" with org ids "g1" and empty fail both checks and fall through to false.
                if ((!TextUtils.isEmpty(this.getOrgId())
                        && !TextUtils.isEmpty(other.getOrgId()))
                        && this.getOrgId().equals(other.getOrgId()))
                    return true;
            }
        }
        return false;
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public String getDepartment() {
        return super.getProperty("department");
    }

    public String getDivision() {
        return super.getProperty("division");
    }

    public String getEmail() {
        return super.getProperty("email");
    }

    public String getExtPhoneNum() {
        return super.getProperty("extension_phone_number");
    }

    public String getFacebookId() {
        return super.getProperty("facebook_id");
    }

    public String getFirstName() {
        return super.getProperty("first_name");
    }

    public String getJobTitle() {
        return super.getProperty("title");
    }

    public String getLastName() {
        return super.getProperty("last_name");
    }

    /**
     * Reads user_type, a different key from the member_type read by getType.
     */
    public int getLoginType() {
        return super.getPropertyIntValue("user_type");
    }

    public String getName() {
        // Passes first name, last name, email and the raw name property to
        // CoreStringUtil.getFullName, which decides how they form the result.
        return CoreStringUtil.getFullName(getFirstName(), getLastName(), getEmail(), super.getProperty("name"));
    }

    public String getOrgId() {
        return super.getProperty("group_id");
    }

    public String getOrgName() {
        // A user with no org id is never treated as being in the current user's organization.
        if (getOrgId() != null && getOrgId().equals(MyProfileInteractorImpl.getInstance().getOrgId())) {
            // same organization as the current user: use the profile's organization name
            return MyProfileInteractorImpl.getInstance().getOrgName();
        }
        // Reached when the org id is null or differs from the profile's, so the stored group_name
        // is used.
        return super.getProperty("group_name");
    }

    public String getPhoneNum() {
        return super.getProperty("phone_number");
    }

    public String getPicture() {
        return super.getProperty("picture");
    }

    public String getPicture2x() {
        return super.getProperty("picture2x");
    }

    public String getPicture4x() {
        return super.getProperty("picture4x");
    }

    /**
     * Joins org name and job title with " | " and falls back to email; for example, org "Acme"
     * with title "Engineer" gives "Acme | Engineer", title alone gives "Engineer", and neither
     * gives the email.
     */
    public String getSubtitle() {
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(getOrgName())) {
            builder.append(getOrgName());
        }
        if (!TextUtils.isEmpty(getJobTitle())) {
            // The separator is added only when an org name was already written, so the result
            // never starts with it.
            if (!TextUtils.isEmpty(builder))
                builder.append(" | ");
            builder.append(getJobTitle());
        }
        // Email is used only when both org name and title are empty.
        if (TextUtils.isEmpty(builder)) {
            builder.append(getEmail());
        }
        return builder.toString();
    }

    public String getTimezone() {
        return super.getProperty("timezone");
    }

    public int getType() {
        return super.getPropertyIntValue("member_type");
    }

    public String getUniqueId() {
        return super.getProperty("unique_id");
    }

    /**
     * Get all units the user belongs to
     *
     * @return the list of all units
     */
    public List<String> getUnits() {
        return super.getPropertyStringArrayValue("user_all_units");
    }

    public String getUserId() {
        return super.getProperty("user_id");
    }

    public String getWorkPhoneNum() {
        return super.getProperty("work_phone_number");
    }

    public boolean isDisabled() {
        return super.getPropertyBoolValue("is_disabled");
    }

    public boolean isEmailVerified() {
        return super.getPropertyBoolValue("is_email_verified");
    }

    public boolean isBelrazoUser() {
        return super.getPropertyBoolValue("is_belrazo_user");
    }

    public boolean isMyself() {
        return super.getPropertyBoolValue("is_myself");
    }


    /**
     * Indicate whether the user is online.
     *
     * @return always false at this level.
     */
    public boolean isOnline() {
        return false;
    }

    @Override
    public String toString() {
        // The label reads EntityBase, and the name part calls getName, so it reflects the current
        // first name, last name, email and name properties.
        return "EntityBase{" +
                "mId='" + mId + "', " +
                "mObjectId='" + mObjectId + "', " +
                "name='" + getName() + "'" +
                '}';
    }
}
