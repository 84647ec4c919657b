/*
 * Contact entry built on UserObject that adds a display name, plus a contact status and a deletion
 * flag read as properties.
 */
package com.belrazo.binder.model.entity;

public class UserContact extends UserObject {
    public UserContact() {
        super();
    }

    public UserContact(String objectId, String id) {
        super(objectId, id);
    }

    public UserContact(UserContact userContact) {
        // Copies only the object id and the id, so the new contact reads the same properties as
        // the source.
        this(userContact.getObjectId(), userContact.getId());
    }

    public String getDisplayName() {
        return getFirstName() + " " + getLastName();
    }

    public int getStatus() {
        return super.getPropertyIntValue("email_contact_status");
    }

    public boolean isDeleted() {
        return super.getPropertyBoolValue("is_deleted");
    }
}
