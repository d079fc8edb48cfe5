/*
 * Holds one order line as exchanged in XML, together with the logic that interprets its action
 * code and some per-line working data. Fields marked with XmlElement are bound directly by JAXB
 * under their element names; the XmlTransient ones hold values filled in during processing and
 * never pass through XML. Attribute lookups go through a code-to-attribute map that is built
 * lazily over the attributes list, and setAttribute keeps the list and the map in step. The raw
 * bill action code drives getOrderAction, getOriginalOrderAction and the is... predicates, and
 * getDetails flattens the line into one pipe-separated string.
 */
package org.cyberix.api.dto.order;

import com.valrara.commons.enums.BillActionEnum;
import com.valrara.commons.enums.ServiceTypeEnum;
import com.valrara.commons.enums.customfields.ServiceInstanceIdentifierAttributesCFsEnum;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.cyberix.api.commons.DateUtils;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.billing.SubscriptionTerminationReason;

/**
 * Field access means JAXB reads and writes the fields themselves, so getters and setters play no
 * part in marshalling, and even package-private fields such as billEffectDate are bound.
 */
@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
public class OrderLineDto implements Serializable {

	private static final long serialVersionUID = 5057667346724418958L;
	
	
	 /**
	  * The element names in these annotations are the XML contract: renaming a Java field is
	  * harmless, but changing a name attribute changes the wire format.
	  */
	 @XmlElement(name = "Item_Id", required = true)
	 private String itemId;	
	
	 @XmlElement(name = "Operator_Id", required = true)
     private String operatorId;
    
     @XmlElement(name = "Item_Component_Id")
     private String itemComponentId;
     
     @XmlElement(name = "Item_Version")
     private String itemVersion;
     
     @XmlElement(name = "Item_Type")
     private String itemType;
     
     @XmlElement(name = "Agent_Code")
     private String agentCode;
     
     @XmlElement(name = "UAN")
     private String uan;
     
     @XmlElement(name = "Master_Account_Number")
     private String masterAccountNumber;     
     
     /**
      * Bound as Service_Id although held as subscriptionCode; the Ref_ and Xref_ fields below
      * follow the same pairing.
      */
     @XmlElement(name = "Service_Id")
     private String subscriptionCode;
     
     @XmlElement(name = "Ref_Service_Id")
     private String refSubscriptionCode;
     
     @XmlElement(name = "Xref_Service_Id")
     private String xRefSubscriptionCode;
     
     @XmlElement(name = "Bill_Code", required = true)
     private String billCode;
     
     /**
      * Raw action code such as P, C, COS or TNS. Every action helper below reads this field, so
      * its exact spelling decides their results: getOrderAction matches case-sensitively, while
      * the is... predicates ignore case.
      */
     @XmlElement(name = "Action", required = true)
     private String billAction;
     
     @XmlElement(name = "Action_Qualifier")
     private String billActionQualifier;
     
     /**
      * Kept as the text received; nothing in this class parses it.
      */
     @XmlElement(name = "Quantity", required = true)
     private String billQuantity;
     
     @XmlElement(name = "Effect_Date", required = true)
     @XmlJavaTypeAdapter(DateTimeAdapter.class)
     Date billEffectDate;

     @XmlElement(name = "Special_Connect")
     private String specialConnect;
     
     @XmlElement(name = "Special_Rental")
     private String specialRental;
     
     @XmlElement(name = "Operator_Order_Number")
     private String operatorOrderNumber;
     
     @XmlElement(name = "Main_Service_Bill_Code")
     private String mainServiceBillCode;

     /**
      * Starts as an empty list, so a line without Attribute elements still has a list that
      * setAttribute can append to.
      */
     @XmlElement(name = "Attribute")
     private List<AttributeDto> attributes = new ArrayList<AttributeDto>();
     
     @XmlElement(name = "End_Point")
     private List<EndPointDto> endPoints = new ArrayList<>();
     
     @XmlElement(name = "Association")
     private List<AssociationDto> associations = new ArrayList<>();
     
     /**
      * The XmlTransient fields from here on are neither written to nor read from XML; they carry
      * values set while the order is processed.
      */
     @XmlTransient
     private String offerTemplateCode;
     
     @XmlTransient
     private String billingAccountCode;
    
     @XmlTransient
     private String serviceType;
     
     @XmlTransient
     private String chargeTypes;

     @XmlTransient
     private String migrationCode;
     
     @XmlTransient
     private Date ceaseEffectDate;     
     
     @XmlTransient
     private Date rentalLiabilityDate; 
     
     @XmlTransient
     private Date slaPremiumLiabilityDate;
     
     @XmlTransient
     private String originalSubscriptionCode;  
     
     @XmlTransient
     private String originalBillCode;
     
     @XmlTransient
     String chargeType;
     
     @XmlTransient
     BigDecimal deltaQuantity;
      
     @XmlTransient  
     OrderLineDto refOrderLine;
     
     /**
      * Index of attributes by code. It stays null until the first lookup builds it; see
      * getAttributesMap.
      */
     @XmlTransient
     private Map<String, AttributeDto> attributesMap;
     
     @XmlTransient
     ServiceInstanceIdentifierAttributesCFsEnum serviceInstanceIdentifierAttributes;
     
     @XmlTransient
     private Long serviceInstanceId;

     @XmlTransient
     private String orderClassification;
     
     @XmlTransient
     private String orderClassificationStartDate;
     
     @XmlTransient
     private SubscriptionTerminationReason terminationReason;
     
	/**
	 * Additional data keyed by lower-cased code
	 */
	@XmlTransient
	private Map<String, Object> supplementaryData = new HashMap<String, Object>();
	
	@XmlTransient
	private Long offerTemplateId;
	
	@XmlTransient
	private Long subscriptionId;
         
	public Long getServiceInstanceId() {
		return serviceInstanceId;
	}
	
	public void setServiceInstanceId(Long serviceInstanceId) {
		this.serviceInstanceId = serviceInstanceId;
	}
	
	public Long getOfferTemplateId() {
		return offerTemplateId;
	}

	public void setOfferTemplateId(Long offerTemplateId) {
		this.offerTemplateId = offerTemplateId;
	}

	public Long getSubscriptionId() {
		return subscriptionId;
	}

	public void setSubscriptionId(Long subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

	/**
	 * Joins 22 values with '|' in a fixed order, so anything that splits this string depends on
	 * that order. itemId is not included, and null fields appear as the text null. The action
	 * column holds the normalised code and the last column the readable label; for example,
	 * billAction TOS gives ...|C|... and ends with |TRANSFER.
	 */
	public String getDetails() {
        StringBuilder sb = new StringBuilder();
        String action = getOriginalOrderAction();
        String orderAction = getOrderAction();
        sb.append(operatorId).append("|")
                .append(itemComponentId).append("|")
                .append(itemVersion).append("|")
                .append(itemType).append("|")
                .append(agentCode).append("|")
                .append(uan).append("|")
                .append(masterAccountNumber).append("|")
                .append(subscriptionCode).append("|")
                .append(refSubscriptionCode).append("|")
                .append(xRefSubscriptionCode).append("|")
                .append(billCode).append("|")
                .append(action).append("|")
                .append(billActionQualifier).append("|")
                .append(billQuantity).append("|")
                .append(DateUtils.formatDateWithPattern(billEffectDate, DateUtils.DATE_TIME_PATTERN)).append("|")
                .append(serviceType).append("|")
                .append(offerTemplateCode).append("|")
                .append(operatorOrderNumber).append("|")
                .append(offerTemplateId).append("|")
                .append(subscriptionId).append("|")
                .append(billingAccountCode).append("|")
                .append(orderAction);
        
		return sb.toString();
    }

    // COS/TOS are treated as a cease, CNS/TNS as a provide
    public String getOriginalOrderAction() {
		// Any other code, null included, passes through unchanged and keeps its case, so 'p' stays
		// 'p'.
		String action = billAction;
		if("COS".equalsIgnoreCase(action) || "TOS".equalsIgnoreCase(action))
			action = "C";

		if("CNS".equalsIgnoreCase(action) || "TNS".equalsIgnoreCase(action))
			action = "P";

		return action;
	}

    public String getOrderAction() {
        // Matching here is exact and case-sensitive, unlike getOriginalOrderAction. Null is turned
        // into "" first because a switch on a null String throws NullPointerException. Unknown or
        // lower-case codes give "", and both COS and CH give CHANGE.
        switch (billAction == null ? "" : billAction) {
            case "P":
                return "PROVIDE";
            case "C":
                return "CEASE";
            case "CN":
                return "CHANGE NUMBER";
            case "CU":
                return "CHANGE UAN";
            case "COS":
            case "CNS":
                return "CHANGE";
            case "TOS":
            case "TNS":
                return "TRANSFER";
            case "RB":
                return "REBATE";
            case "M":
                return "MISC";
            case "SN":
                return "SWAP";
            case "CH":
                return "CHANGE";
        }
        return "";
    }
	
	/**
	 * Built once, on first use, from the attributes list as it stands at that moment; after that,
	 * only setAttribute changes it. Null entries and entries with blank codes are skipped, and
	 * when codes repeat the later entry in the list wins, because put overwrites.
	 */
	private Map<String, AttributeDto> getAttributesMap() {
        if(attributesMap == null ) {
            attributesMap = new HashMap<>();
            if(attributes != null && !attributes.isEmpty())
                for (AttributeDto attributeDto: attributes) {
                    if (attributeDto != null && !StringUtils.isBlank(attributeDto.getCode()))
                        attributesMap.put(attributeDto.getCode(), attributeDto);
                }
        }
        return attributesMap;
    }
	
	private AttributeDto getAttributeDto(String code) {
		return getAttributesMap().get(code);
	}
	
	/**
	 * A null result means either that no attribute has this code or that the attribute's value is
	 * null; hasAttribute tells the two cases apart.
	 */
	public String getAttribute(String code) {
		AttributeDto attributeDto = getAttributeDto(code);
		if(attributeDto != null) return attributeDto.getValue();
		else return null;		
	}

	public String getUnitAttribute(String code) {
		AttributeDto attributeDto = getAttributeDto(code);
		if(attributeDto != null) return attributeDto.getUnit();
		else return null;		
	}

	/**
	 * When the code is already known, this updates that AttributeDto in place, so the list and the
	 * map share one instance. Otherwise it appends a new AttributeDto to the list. The code is not
	 * checked for blankness here.
	 */
	public void setAttribute(String code, String value) {
		AttributeDto attributeDto = getAttributeDto(code);
	    if(attributeDto == null) {
	    	attributeDto = new AttributeDto();
	    	attributeDto.setCode(code);
	    	attributes.add(attributeDto);
	    }   
	    attributeDto.setValue(value);	    
		// getAttributeDto above has already built attributesMap, so it is non-null here. This put
		// is what makes a newly added attribute visible, because the map is never rebuilt from the
		// list.
		attributesMap.put(code, attributeDto);
	}

	/**
	 * Compares serviceType with the enum label, ignoring case; a null serviceType gives false.
	 * isAncillary below works the same way.
	 */
	public boolean isMain() {
		if(ServiceTypeEnum.MAIN.getLabel().equalsIgnoreCase(serviceType)) 
			return true;		
		return false;		
	}
	
	public boolean isAncillary() {
		if(ServiceTypeEnum.ANCILLARY.getLabel().equalsIgnoreCase(serviceType)) 
			return true;		
		return false;		
	}

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }

    public String getItemComponentId() {
        return itemComponentId;
    }

    public void setItemComponentId(String itemComponentId) {
        this.itemComponentId = itemComponentId;
    }

    public String getItemVersion() {
        return itemVersion;
    }

    public void setItemVersion(String itemVersion) {
        this.itemVersion = itemVersion;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getAgentCode() {
        return agentCode;
    }

    public void setAgentCode(String agentCode) {
        this.agentCode = agentCode;
    }

    public String getUan() {
        return uan;
    }

    public void setUan(String uan) {
        this.uan = uan;
    }

    public String getMasterAccountNumber() {
        return masterAccountNumber;
    }

    public void setMasterAccountNumber(String masterAccountNumber) {
        this.masterAccountNumber = masterAccountNumber;
    }

    public String getSubscriptionCode() {
        return subscriptionCode;
    }

    public void setSubscriptionCode(String subscriptionCode) {
        this.subscriptionCode = subscriptionCode;
    }

    public String getRefSubscriptionCode() {
        return refSubscriptionCode;
    }

    public void setRefSubscriptionCode(String refSubscriptionCode) {
        this.refSubscriptionCode = refSubscriptionCode;
    }

    public String getXRefSubscriptionCode() {
        return xRefSubscriptionCode;
    }

    public void setXRefSubscriptionCode(String xRefSubscriptionCode) {
        this.xRefSubscriptionCode = xRefSubscriptionCode;
    }

    public String getBillCode() {
        return billCode;
    }

    public void setBillCode(String billCode) {
        this.billCode = billCode;
    }

    public String getBillAction() {
        return billAction;
    }

    public void setBillAction(String billAction) {
        this.billAction = billAction;
    }

    public String getBillActionQualifier() {
        return billActionQualifier;
    }

    public void setBillActionQualifier(String billActionQualifier) {
        this.billActionQualifier = billActionQualifier;
    }

    public String getBillQuantity() {
        return billQuantity;
    }

    public void setBillQuantity(String billQuantity) {
        this.billQuantity = billQuantity;
    }

    public Date getBillEffectDate() {
        return billEffectDate;
    }

    public void setBillEffectDate(Date billEffectDate) {
        this.billEffectDate = billEffectDate;
    }

    public String getSpecialConnect() {
        return specialConnect;
    }

    public void setSpecialConnect(String specialConnect) {
        this.specialConnect = specialConnect;
    }

    public String getSpecialRental() {
        return specialRental;
    }

    public void setSpecialRental(String specialRental) {
        this.specialRental = specialRental;
    }

    public String getOperatorOrderNumber() {
        return operatorOrderNumber;
    }

    public void setOperatorOrderNumber(String operatorOrderNumber) {
        this.operatorOrderNumber = operatorOrderNumber;
    }

    public String getMainServiceBillCode() {
		return mainServiceBillCode;
	}

	public void setMainServiceBillCode(String mainServiceBillCode) {
		this.mainServiceBillCode = mainServiceBillCode;
	}

	public List<AttributeDto> getAttributes() {
        return attributes;
    }

    public void setAttributes(List<AttributeDto> attributes) {
        this.attributes = attributes;
    }

	public List<EndPointDto> getEndPoints() {
		return endPoints;
	}

	public void setEndPoints(List<EndPointDto> endPoints) {
		this.endPoints = endPoints;
	}

	public List<AssociationDto> getAssociations() {
		return associations;
	}

	public void setAssociations(List<AssociationDto> associations) {
		this.associations = associations;
	}

	public String getOfferTemplateCode() {
		return offerTemplateCode;
	}

	public void setOfferTemplateCode(String offerTemplateCode) {
		this.offerTemplateCode = offerTemplateCode;
	}

	public String getBillingAccountCode() {
		return billingAccountCode;
	}

	public void setBillingAccountCode(String billingAccountCode) {
		this.billingAccountCode = billingAccountCode;
	}

	public String getServiceType() {
		return serviceType;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

	public String getChargeTypes() {
		return chargeTypes;
	}

	public void setChargeTypes(String chargeTypes) {
		this.chargeTypes = chargeTypes;
	}

	public String getMigrationCode() {
		return migrationCode;
	}

	public void setMigrationCode(String migrationCode) {
		this.migrationCode = migrationCode;
	}

	public Date getCeaseEffectDate() {
		return ceaseEffectDate;
	}

	public void setCeaseEffectDate(Date ceaseEffectDate) {
		this.ceaseEffectDate = ceaseEffectDate;
	}

	public Date getRentalLiabilityDate() {
		return rentalLiabilityDate;
	}

	public void setRentalLiabilityDate(Date rentalLiabilityDate) {
		this.rentalLiabilityDate = rentalLiabilityDate;
	}

	public Date getSlaPremiumLiabilityDate() {
		return slaPremiumLiabilityDate;
	}

	public void setSlaPremiumLiabilityDate(Date slaPremiumLiabilityDate) {
		this.slaPremiumLiabilityDate = slaPremiumLiabilityDate;
	}

	public String getOriginalSubscriptionCode() {
		return originalSubscriptionCode;
	}

	public void setOriginalSubscriptionCode(String originalSubscriptionCode) {
		this.originalSubscriptionCode = originalSubscriptionCode;
	}

	public String getOriginalBillCode() {
		return originalBillCode;
	}

	public void setOriginalBillCode(String originalBillCode) {
		this.originalBillCode = originalBillCode;
	}

	public String getChargeType() {
		return chargeType;
	}

	public void setChargeType(String chargeType) {
		this.chargeType = chargeType;
	}

	public BigDecimal getDeltaQuantity() {
		return deltaQuantity;
	}

	public void setDeltaQuantity(BigDecimal deltaQuantity) {
		this.deltaQuantity = deltaQuantity;
	}

	public OrderLineDto getRefOrderLine() {
		return refOrderLine;
	}

	public void setRefOrderLine(OrderLineDto refOrderLine) {
		this.refOrderLine = refOrderLine;
	}

	public String getOrderClassification() {
		return orderClassification;
	}

	public void setOrderClassification(String orderClassification) {
		this.orderClassification = orderClassification;
	}

	public String getOrderClassificationStartDate() {
		return orderClassificationStartDate;
	}

	public void setOrderClassificationStartDate(String orderClassificationStartDate) {
		this.orderClassificationStartDate = orderClassificationStartDate;
	}

	/**
	 * Uses the same lazily built map as getAttribute, so it sees entries from the list at first
	 * lookup plus those added by setAttribute.
	 */
	public boolean hasAttribute(String code) {
		return getAttributesMap().containsKey(code);
	}
	
	public SubscriptionTerminationReason getTerminationReason() {
		return terminationReason;
	}

	public void setTerminationReason(SubscriptionTerminationReason terminationReason) {
		this.terminationReason = terminationReason;
	}
	
	/**
	 * Blank codes are ignored without error. The key is lower-cased, so 'Fee' and 'FEE' address
	 * the same entry and a later put replaces the earlier value.
	 */
	public void putSupplementaryData(String code, Object value) {
		if(StringUtils.isBlank(code))
			return;
		supplementaryData.put(code.toLowerCase(), value);
	}
	
	/**
	 * The lookup lower-cases the code as well, so it matches whatever case was used on put; a
	 * blank code returns null.
	 */
	public Object getSupplementaryData(String code) {
		if(StringUtils.isBlank(code))
			return null;
		return supplementaryData.get(code.toLowerCase());
	}
	
	/**
	 * The key is code + '_' + suffix, lower-cased; for example ('Fee', 'Rate') gives 'fee_rate'.
	 * The put is skipped only when both parts are blank, and a null part becomes the text null, so
	 * ('Fee', null) is stored under 'fee_null'.
	 */
	public void putSupplementaryData(String code, String keySuffix, Object value) {
		if(StringUtils.isBlank(code) && StringUtils.isBlank(keySuffix))
			return;
		supplementaryData.put((code+ "_" + keySuffix).toLowerCase(), value);
	}
	
	/**
	 * There is no blank check here, so this builds exactly the key the three-argument put builds,
	 * null parts included, and returns null when that key is absent.
	 */
	public Object getSupplementaryData(String code, String keySuffix) {
		return supplementaryData.get((code+ "_" + keySuffix).toLowerCase());
	}
	
	/**
	 * The enum constant's name() is used as the suffix, so the suffix must not be null. These
	 * overloads share keys with the String versions: (code, X) and (code, "X") reach the same
	 * entry.
	 */
	public void putSupplementaryData(String code, Enum<?> suffix, Object value) {
		putSupplementaryData(code, suffix.name(), value);
	}
	
	public Object getSupplementaryData(String code, Enum<?> suffix) {
		return getSupplementaryData(code, suffix.name());
	}
	
	/**
	 * Takes a complete key, so a composite entry must be checked as code_suffix; case does not
	 * matter.
	 */
	public boolean isSupplementaryDataContainsKey(String key) {
		if(StringUtils.isBlank(key))
			return false;
		key = key.toLowerCase();
		return supplementaryData.containsKey(key);
	}

	/**
	 * Compares the enum name with the normalised action, so COS and TOS count as C and CNS and TNS
	 * count as P. hasAction below compares with the raw code instead. Both ignore case and return
	 * false when either value is null.
	 */
	private boolean hasOriginalAction(BillActionEnum action) {
		if(action == null)
			return false;
		String orderAction = getOriginalOrderAction();
		if(orderAction == null)
			return false;
		return action.name().equalsIgnoreCase(orderAction);
	}

    private boolean hasAction(BillActionEnum action) {
        if(action == null)
            return false;
        String orderAction = getBillAction();
        if(orderAction == null)
            return false;
        return action.name().equalsIgnoreCase(orderAction);
    }

    /**
     * Uses the normalised action, so TNS and CNS lines count as provides. isCease uses the raw
     * code, so COS and TOS lines do not count as ceases.
     */
    public boolean isProvide() {
		return hasOriginalAction(BillActionEnum.P);
	}

    public boolean isMigration() {
        return hasAction(BillActionEnum.MI);
    }

    /**
     * True for either cancellation code, CX or T; the two predicates that follow tell them apart.
     */
    public boolean isCancellation() {
        return hasAction(BillActionEnum.CX) || hasAction(BillActionEnum.T);
    }
	
	public boolean isCancellationX() {
		return hasAction(BillActionEnum.CX);
	}

    public boolean isCancellationT() {
        return hasAction(BillActionEnum.T);
    }
	
	public boolean isChange() {
		return hasAction(BillActionEnum.CH);
	}
	
  	public boolean isMiscellaneous() {
	   return hasAction(BillActionEnum.M);
	}
  	
  	public boolean isRebate() {
  		return hasAction(BillActionEnum.RB);
  	}

  	public boolean isCease() {
	    return hasAction(BillActionEnum.C);
    }

    /**
     * Each predicate from here on matches exactly one raw code. For example, a TOS line satisfies
     * isTransferOfService, is not a cease, and through the normalised action is not a provide
     * either.
     */
    public boolean isChangeNumber() {
        return hasAction(BillActionEnum.CN);
    }

    public boolean isChangeUAN() {
        return hasAction(BillActionEnum.CU);
    }

    public boolean isTransferOfService() {
        return hasAction(BillActionEnum.TOS);
    }

    public boolean isTransferNumberSwap() {
        return hasAction(BillActionEnum.TNS);
    }

    public boolean isChangeOfService() {
        return hasAction(BillActionEnum.COS);
    }

    public boolean isChangeWithNumberSwap() {
        return hasAction(BillActionEnum.CNS);
    }

    public boolean isChangePoleAccess() {
        return hasAction(BillActionEnum.CA);
    }
}
