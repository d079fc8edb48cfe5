/*
 * Holds a list of billing account profile strings that JAXB writes as repeated
 * Billing_Account_Profile elements, with no wrapper element around them.
 */
package org.cyberix.api.dto.billing;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class BillingAccountProfilesDto implements Serializable {

    private static final long serialVersionUID = -5525105611511649636L;

    /**
     * The field starts as an empty list, so the getter returns null only after
     * setBillingAccountProfiles(null); the setter keeps the caller's list itself rather than a
     * copy.
     */
    @XmlElement(name = "Billing_Account_Profile")
    List<String> billingAccountProfiles = new ArrayList<>();

    public List<String> getBillingAccountProfiles() {
        return billingAccountProfiles;
    }

    public void setBillingAccountProfiles(List<String> billingAccountProfiles) {
        this.billingAccountProfiles = billingAccountProfiles;
    }
}
