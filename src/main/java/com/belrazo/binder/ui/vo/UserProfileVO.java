/*
 * Holds a user's profile text (first name, last name, position, email and phone number) as a plain
 * mutable bean with no validation or conversion.
 */
package com.belrazo.binder.ui.vo;

public class UserProfileVO {

    /**
     * Every field starts as null and stays so until its setter is called; the getters return the
     * stored reference as is.
     */
    private String firstName;
    private String lastName;
    private String position;
    private String email;
    private String phoneNum;

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public String getPosition() {
        return position;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setPhoneNum(String phoneNum) {
        this.phoneNum = phoneNum;
    }

    public void setPosition(String position) {
        this.position = position;
    }
}
