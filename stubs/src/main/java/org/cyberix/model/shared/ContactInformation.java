// Stand-in for the platform class org.cyberix.model.shared.ContactInformation: the contact details of an account (e-mail, address lines).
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

    @Column(name = "address_1")
    private String address1;

    @Column(name = "address_2")
    private String address2;

    @Column(name = "address_3")
    private String address3;

    @Column(name = "address_4")
    private String address4;

    @Column(name = "address_5")
    private String address5;

    public String getAddress1() { return address1; }
    public String getAddress2() { return address2; }
    public String getAddress3() { return address3; }
    public String getAddress4() { return address4; }
    public String getAddress5() { return address5; }
}
