/*
 * Models an order read from a Wholesale_Billing XML root, adding a reference order code, a
 * transaction id, a status message and bill items to ReleaseOrderDto. It also keeps many
 * XmlTransient fields that are never read from or written to XML. Status starts as IN_CREATION,
 * and setError records an error code, status and message in one call. A supplementary data map
 * stores extra values under lower-cased keys, including composite keys of the form code_suffix,
 * where the suffix is a string or an enum constant name. Collections start empty, and their
 * setters replace them by reference.
 */
package org.cyberix.api.dto.order;

import com.valrara.commons.enums.OrderProcessingTypeEnum;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import org.cyberix.api.commons.ErrorEnum;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.order.OrderStatusEnum;

@XmlRootElement(name="Wholesale_Billing")
@XmlAccessorType(XmlAccessType.FIELD)
public class OrderDto extends ReleaseOrderDto {

    private static final long serialVersionUID = -2510086889557547061L;
    
    @XmlElement(name="Ref_Order_Id",required=true)
    private String refOrderCode;
    
    @XmlElement(name="Transaction_Id",required=true)
    private String transactionId;
    
    /**
     * Left out of XML but named orderStatus in JSON. It defaults to IN_CREATION, so a new order
     * already has a status before anything sets one.
     */
    @XmlTransient
	@JsonProperty("orderStatus")
    private OrderStatusEnum status = OrderStatusEnum.IN_CREATION;
    
    @XmlElement(name="Status_Message")
    private String statusMessage;

    /**
     * With no wrapper element, each order line is written as a repeated Bill_Item element directly
     * under the root.
     */
    @XmlElement(name="Bill_Item")
    private List<OrderLineDto> orderLines = new ArrayList<>();
    
    @XmlTransient
    private Long orderId;

    @XmlTransient
    private ComplimentaryOrderDto complimentaryOrderDto;

    /**
     * Holds another OrderDto, so orders can be chained. The field is XmlTransient, so no part of
     * the chain is marshalled.
     */
    @XmlTransient
    private OrderDto nextQueueOrderDto;

    @XmlTransient
    private Set<String> subscriptionCodes=new HashSet<>();

    @XmlTransient
    private Set<String> refSubscriptionCodes=new HashSet<>();

    /**
     * Starts as an empty string rather than null, so reading it gives an empty string until it is
     * set.
     */
    @XmlTransient
    private String dataDiscrepancies = "";

    @XmlTransient
    private String originalXmlOrder;

    /**
     * Backs the overriding getProcessingType and setProcessingType below, so those calls on an
     * OrderDto read and write this field rather than any field kept by a superclass.
     */
    @XmlTransient
    private OrderProcessingTypeEnum processingType;

    @XmlTransient
    private String releaseDescription;
    
    @XmlTransient
    private Set<String> provideMainSubscriptionCodes=new HashSet<>();
    
    /**
     * A LinkedHashMap keeps entries in insertion order, so iterating over service instances
     * follows the order in which they were added. The template map below does the same.
     */
    @XmlTransient
    private Map<Long, OrderLineDto> serviceInstances = new LinkedHashMap<>();
    
    @XmlTransient
    private Map<String, String> serviceOfferTemplates = new LinkedHashMap<>();

    @XmlTransient
    private String heldBy;

    @XmlTransient
    private boolean hasADummySubscription;
    
    @XmlTransient
	private Map<String, Object> supplementaryData = new HashMap<>();
    
    @XmlTransient
    private boolean ugData;

    @XmlTransient
    private Map<String, Object> entities = new HashMap<>();

    /**
     * Returns a one-entry map keyed by the order code, whose value joins the ordering system,
     * reference order code and transaction id with pipes. For code A1, system S, reference R and
     * transaction T it gives {A1=S|R|T}. A null part appears as the text null.
     */
    public Map<String, String> getOrderDetails(){
        Map<String, String> orderDetails = new HashMap<>();
        orderDetails.put(getOrderCode(), getOrderingSystem() +"|"+refOrderCode+"|"+transactionId);
        return orderDetails;
    }

    /**
     * Records a failure in one call. The error code and message go through inherited setters,
     * while the status replaces the current value, such as IN_CREATION.
     */
    public void setError(ErrorEnum errorEnum, OrderStatusEnum orderStatus, String errorMessage){
        this.setErrorCode(errorEnum);
        this.setStatus(orderStatus);
        this.setErrorMessage(errorMessage);
    }


	/**
	 * Blank codes are ignored. Keys are lower-cased with the default locale, so Speed and SPEED
	 * write the same entry and the later value wins.
	 */
	public void putSupplementaryData(String code, Object value) {
		if(StringUtils.isBlank(code))
			return;
		supplementaryData.put(code.toLowerCase(), value);
	}
	
	/**
	 * Looks up with the same lower-casing, so a stored code is found in any case. A blank code, an
	 * absent code and a stored null all give null.
	 */
	public Object getSupplementaryData(String code) {
		if(StringUtils.isBlank(code))
			return null;
		return supplementaryData.get(code.toLowerCase());
	}
	
	/**
	 * The key is the code, an underscore and the suffix, lower-cased. The call is skipped only
	 * when both parts are blank, so code Port with a null suffix stores under port_null.
	 */
	public void putSupplementaryData(String code, String keySuffix, Object value) {
		if(StringUtils.isBlank(code) && StringUtils.isBlank(keySuffix))
			return;
		supplementaryData.put(
			(code+"_"+keySuffix).toLowerCase(),
			value
		);
	}
	
	/**
	 * Unlike the single-code lookup, this has no blank check and builds the code_suffix key even
	 * from null parts. Code Port with suffix Speed reads the key port_speed.
	 */
	public Object getSupplementaryData(String code, String keySuffix) {
		return supplementaryData.get(
			(code+"_"+keySuffix).toLowerCase()
		);
	}
	
	/**
	 * Uses the enum constant's name as the suffix, so a constant named SPEED with code Port maps
	 * to port_speed. A null suffix throws NullPointerException when name() is called.
	 */
	public void putSupplementaryData(String code, Enum<?> suffix, Object value) {
		putSupplementaryData(code, suffix.name(), value);
	}
	
	public Object getSupplementaryData(String code, Enum<?> suffix) {
		return getSupplementaryData(code, suffix.name());
	}

	/**
	 * Checks the same lower-cased key that the setters write and returns false for a blank key. It
	 * returns true for a stored null value.
	 */
	public boolean isSupplementaryDataContainsKey(String key) {
    	if (StringUtils.isBlank(key)) {
    		return false;
    	}
    	final String normalizedKey = key.toLowerCase();
    	return supplementaryData.containsKey(normalizedKey);
	}
    

    public String getRefOrderCode() {
        return refOrderCode;
    }

    public void setRefOrderCode(String refOrderCode) {
        this.refOrderCode = refOrderCode;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public OrderStatusEnum getStatus() {
        return status;
    }

    public void setStatus(OrderStatusEnum status) {
        this.status = status;
    }

    public List<OrderLineDto> getOrderLines() {
        return orderLines;
    }

    public void setOrderLines(List<OrderLineDto> orderLines) {
        this.orderLines = orderLines;
    }

	public Long getOrderId() {
		return orderId;
	}

	public void setOrderId(Long orderId) {
		this.orderId = orderId;
	}

    public ComplimentaryOrderDto getComplimentaryOrderDto() {
        return complimentaryOrderDto;
    }

    public void setComplimentaryOrderDto(ComplimentaryOrderDto complimentaryOrderDto) {
        this.complimentaryOrderDto = complimentaryOrderDto;
    }

    public OrderDto getNextQueueOrderDto() {
        return nextQueueOrderDto;
    }

    public void setNextQueueOrderDto(OrderDto nextQueueOrderDto) {
        this.nextQueueOrderDto = nextQueueOrderDto;
    }

    public Set<String> getSubscriptionCodes() {
        return subscriptionCodes;
    }

    public void setSubscriptionCodes(Set<String> subscriptionCodes) {
        this.subscriptionCodes = subscriptionCodes;
    }

    public Set<String> getRefSubscriptionCodes() {
        return refSubscriptionCodes;
    }

    public void setRefSubscriptionCodes(Set<String> refSubscriptionCodes) {
        this.refSubscriptionCodes = refSubscriptionCodes;
    }

    public String getDataDiscrepancies() {
        return dataDiscrepancies;
    }

    public void setDataDiscrepancies(String dataDiscrepancies) {
        this.dataDiscrepancies = dataDiscrepancies;
    }

    public String getOriginalXmlOrder() {
        return originalXmlOrder;
    }

    public void setOriginalXmlOrder(String originalXmlOrder) {
        this.originalXmlOrder = originalXmlOrder;
    }

    @Override
    public OrderProcessingTypeEnum getProcessingType() {
        return processingType;
    }

    @Override
    public void setProcessingType(OrderProcessingTypeEnum processingType) {
        this.processingType = processingType;
    }

    @Override
    public String getReleaseDescription() {
        return releaseDescription;
    }

    @Override
    public void setReleaseDescription(String releaseDescription) {
        this.releaseDescription = releaseDescription;
    }

	public Set<String> getProvideMainSubscriptionCodes() {
		return provideMainSubscriptionCodes;
	}

	public void setProvideMainSubscriptionCodes(Set<String> provideMainSubscriptionCodes) {
		this.provideMainSubscriptionCodes = provideMainSubscriptionCodes;
	}

	public Map<Long, OrderLineDto> getServiceInstances() {
		return serviceInstances;
	}

	public void setServiceInstances(Map<Long, OrderLineDto> serviceInstances) {
		this.serviceInstances = serviceInstances;
	}

	public Map<String, String> getServiceOfferTemplates() {
		return serviceOfferTemplates;
	}

	public void setServiceOfferTemplates(Map<String, String> serviceOfferTemplates) {
		this.serviceOfferTemplates = serviceOfferTemplates;
	}

	public String getHeldBy() {
		return heldBy;
	}

	public void setHeldBy(String heldBy) {
		this.heldBy = heldBy;
	}

	public boolean isHasADummySubscription() {
		return hasADummySubscription;
	}

	public void setHasADummySubscription(boolean hasADummySubscription) {
		this.hasADummySubscription = hasADummySubscription;
	}

	public Map<String, Object> getEntities() {
		return entities;
	}

	public void setEntities(Map<String, Object> entities) {
		this.entities = entities;
	}

	/**
	 * Private, so code outside the class reaches the map only through the keyed methods.
	 * setSupplementaryData replaces the whole map by reference without lower-casing its keys, so a
	 * mixed-case key in such a map cannot be found by the keyed getters.
	 */
	private Map<String, Object> getSupplementaryData() {
		return supplementaryData;
	}

	public void setSupplementaryData(Map<String, Object> supplementaryData) {
		this.supplementaryData = supplementaryData;
	}

	public boolean isUgData() {
		return ugData;
	}

	public void setUgData(boolean ugData) {
		this.ugData = ugData;
	}

	
}
