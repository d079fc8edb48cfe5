/*
 * JAXB-mapped bean for one bill code's service charges, read and written as a
 * Subscriber_Service_Charges element with field access. The public name constants feed the
 * XmlElement annotations, so one string fixes both the element name and any code that refers to
 * it. serviceInstanceId is XmlTransient and stays out of the XML. Attribute entries build up
 * through addAttribute or are replaced wholesale through setAttributes, which swaps a null
 * argument for an empty list, while addAttribute ignores nulls.
 */
package org.cyberix.api.dto.quotation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.cyberix.api.dto.BaseDto;

/**
 * Service Charges
 */
@XmlRootElement(name = "Subscriber_Service_Charges")
@XmlAccessorType(XmlAccessType.FIELD)
public class SubscriberServiceChargesDto  extends BaseDto implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Constant for Bill Code
     */
    public static final String BILL_CODE = "Bill_Code";
    /**
     * Each constant is the XML element name of the field with the matching name; renaming one
     * changes the wire format of that element.
     */
    public static final String ONE_SHOT_CHARGE_DESCRIPTION = "One_Shot_Charge_Description";
    public static final String RECURRING_CHARGE_DESCRIPTION = "Recurring_Charge_Description";
    public static final String SERVICE_CONNECTION_AMOUNT = "Service_Connection_Amount";
    public static final String ANNUAL_SERVICE_RENTAL = "Annual_Service_Rental";
    public static final String ATTRIBUTE = "Attribute";


    /**
     * Bill code
     */
    @XmlElement(name = BILL_CODE, required = true)
    private String billCode;

    /**
     * One shot charge description
     */
    @XmlElement(name = ONE_SHOT_CHARGE_DESCRIPTION)
    private String oneShotChargeDescription;

    /**
     * Recurring charge Description
     */
    @XmlElement(name = RECURRING_CHARGE_DESCRIPTION)
    private String recurringChargeDescription;

    /**
     * Service Connection Amount
     */
    @XmlElement(name = SERVICE_CONNECTION_AMOUNT)
    private String serviceConnectionAmount;

    /**
     * Annual Service Rental
     */
    @XmlElement(name = ANNUAL_SERVICE_RENTAL)
    private String annualServiceRental;

    /**
     * Attribute
     */
    @XmlElement(name = ATTRIBUTE)
    private List<ServiceChargeAttributeDto> attributes = new ArrayList<>();

    /**
     * Database id of the {@code ServiceInstance} this bill code relates to.
     * Not exposed in the XML payload.
     */
    @XmlTransient
    private Long serviceInstanceId;

    /**
     * Because the field is XmlTransient, this id never appears in marshalled XML, so after
     * unmarshalling it is null until code sets it.
     */
    public Long getServiceInstanceId() {
        return serviceInstanceId;
    }

    public void setServiceInstanceId(Long serviceInstanceId) {
        this.serviceInstanceId = serviceInstanceId;
    }

    public String getBillCode() {
        return billCode;
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public String getOneShotChargeDescription() {
        return oneShotChargeDescription;
    }

    public void setOneShotChargeDescription(String oneShotChargeDescription) {
        this.oneShotChargeDescription = oneShotChargeDescription;
    }

    public String getRecurringChargeDescription() {
        return recurringChargeDescription;
    }

    public void setRecurringChargeDescription(String recurringChargeDescription) {
        this.recurringChargeDescription = recurringChargeDescription;
    }

    /**
     * The amounts are kept as text, so no numeric parsing or rounding happens here; converting
     * them, for example to BigDecimal, is left to the callers.
     */
    public String getServiceConnectionAmount() {
        return serviceConnectionAmount;
    }

    public void setServiceConnectionAmount(String serviceConnectionAmount) {
        this.serviceConnectionAmount = serviceConnectionAmount;
    }

    public String getAnnualServiceRental() {
        return annualServiceRental;
    }

    public void setAnnualServiceRental(String annualServiceRental) {
        this.annualServiceRental = annualServiceRental;
    }

    public List<ServiceChargeAttributeDto> getAttributes() {
        return attributes;
    }

    /**
     * A null argument becomes a new empty list, so getAttributes and addAttribute never meet null
     * after this call; a non-null list is kept by reference, not copied.
     */
    public void setAttributes(List<ServiceChargeAttributeDto> attributes) {
        this.attributes = attributes != null ? attributes : new ArrayList<>();
    }

    /**
     * Null attributes are skipped without notice, and duplicates are not checked, so adding the
     * same attribute twice lists it twice in the XML.
     */
    public void addAttribute(ServiceChargeAttributeDto attribute) {
        if (attribute != null) {
            this.attributes.add(attribute);
        }
    }

    /**
     * Prints the attribute count instead of the entries, and reports 0 if the list is null.
     */
    @Override
    public String toString() {
        return "SubscriberServiceChargesDto{"
                + "billCode='" + billCode + '\''
                + ", oneShotChargeDescription='" + oneShotChargeDescription + '\''
                + ", recurringChargeDescription='" + recurringChargeDescription + '\''
                + ", serviceConnectionAmount='" + serviceConnectionAmount + '\''
                + ", annualServiceRental='" + annualServiceRental + '\''
                + ", attributesCount=" + (attributes != null ? attributes.size() : 0)
                + ", serviceInstanceId=" + serviceInstanceId
                + '}';
    }
}
