/*
 * Holds the signed-in user's id, email and name. Id and email are fixed when the object is built,
 * while the first and last names have setters, so a name change updates the same instance in
 * place.
 */
package com.garrotor.android.core.model;

/** The signed-in user as the content server returned it; the name can be changed locally. */
public class UserInfo {
    /**
     * Final: a different user needs a new instance.
     */
    private final String userId;
    private final String email;
    private String firstName;
    private String lastName;

    public UserInfo(String userId, String email, String firstName, String lastName) {
        this.userId = userId;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }
}
