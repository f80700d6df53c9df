/*
 * Holds a contact's email and phone. setNickname and setWebsite accept values but store nothing,
 * so those values cannot be read back.
 */
package br.usp.entreartes.model;

public class Contact {

    private String email;
    private String phone;

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public void setNickname(String nickname) {
      }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setWebsite(String website) {
      }
}
