// Stand-in for the chat service SDK, which can't be had here.
package com.quickblox.users.model;

/**
 * Keeps only five fields; the SDK user also has phone, website, tags and custom data, among
 * others.
 */
public class QBUser {
    private Integer id;
    private String login, email, password, fullName;

    public Integer getId() { return id; }
    public void setId(Integer id) { this.id = id; }
    public String getLogin() { return login; }
    public void setLogin(String login) { this.login = login; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getPassword() { return password; }
    public void setPassword(String password) { this.password = password; }
    public String getFullName() { return fullName; }
    public void setFullName(String fullName) { this.fullName = fullName; }
}
