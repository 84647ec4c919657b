package com.belrazo.binder.model.vo;

/**
 * A contact to add, by email and name.
 */
public class UserContactVO {
    private final String email;
    private final String firstName;
    private final String lastName;

    public UserContactVO(String email, String firstName, String lastName) {
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }
}
