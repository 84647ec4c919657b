/*
 * Supplies a UserObject whose overridden getters answer from constructor fields and constants
 * instead of property reads. Name, email and org id come from the constructor, and the other
 * overridden getters return fixed values. The shorter constructors fill any missing email,
 * division and department with empty strings.
 */
package com.belrazo.binder.model.entity;

import java.util.UUID;

public class MockUserObject extends UserObject {
    private final String firstName;
    private final String email;
    private final String orgId;
    private final String division;
    private final String department;

    public MockUserObject(String orgId, String firstName) {
        this(orgId, firstName, "");
    }

    public MockUserObject(String orgId, String firstName, String email) {
        this(orgId, firstName, email, "", "");
    }

    public MockUserObject(String orgId, String firstName, String email, String division, String department) {
        this.orgId = orgId;
        this.firstName = firstName;
        this.email = email;
        this.division = division;
        this.department = department;
    }

    /**
     * Completes at once on the caller's thread with a fresh random id and a null path; a null
     * listener makes it a no-op.
     */
    @Override
    public void downloadPicture(OnDownloadListener listener) {
        if (listener != null) {
            listener.onComplete(UUID.randomUUID().toString(), null);
        }
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getFirstName() {
        return firstName;
    }

    @Override
    public String getJobTitle() {
        return "";
    }

    @Override
    public String getLastName() {
        return "";
    }

    @Override
    public String getOrgId() {
        return orgId;
    }

    @Override
    public String getPicture() {
        return null;
    }

    /**
     * The first name doubles as the unique id, so two mocks with the same first name share it.
     */
    @Override
    public String getUniqueId() {
        return firstName;
    }

    @Override
    public String getUserId() {
        return "";
    }

    @Override
    public boolean isMyself() {
        return false;
    }

    @Override
    public boolean isOnline() {
        return false;
    }
}
