// Stand-in for the platform class org.cyberix.model.shared.ContactInformation: the contact details of an account.
package org.cyberix.model.shared;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class ContactInformation implements Serializable {

    private static final long serialVersionUID = 1L;

    @Column(name = "email")
    private String email;

    public String getEmail() { return email; }
}
