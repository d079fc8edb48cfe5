// Stand-in for the platform class org.cyberix.api.dto.account.BillingAccountDto: a billing account to create under its customer account.
package org.cyberix.api.dto.account;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "BillingAccount")
@XmlAccessorType(XmlAccessType.FIELD)
public class BillingAccountDto implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;

    private String description;

    private String customerAccount;

    private String billingCycle;

    public String getCode() { return code; }
    public String getDescription() { return description; }
    public String getCustomerAccount() { return customerAccount; }
    public String getBillingCycle() { return billingCycle; }
}
