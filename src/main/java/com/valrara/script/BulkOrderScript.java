/*
 * Builds one OrderDto from a parsed bulk-order record and passes it to OrderApi.processBulkOrder.
 * execute takes the "record" map, mapRecordFields copies header fields from wb_record, and each
 * bill_item of each items_group becomes an OrderLineDto. Every line of a group receives that
 * group's end points and associations, while its attributes go only on the group's last line. The
 * validate methods throw BusinessException when a required part is missing, and execute logs any
 * failure and rethrows it as a BusinessException.
 */
package com.valrara.script;

import com.valrara.api.order.OrderApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.apache.commons.collections4.MapUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.commons.DateUtils;
import org.cyberix.api.dto.order.AssociationDto;
import org.cyberix.api.dto.order.AttributeDto;
import org.cyberix.api.dto.order.EndPointDto;
import org.cyberix.api.dto.order.OrderDto;
import org.cyberix.api.dto.order.OrderLineDto;
import org.cyberix.service.script.Script;

@Stateless
public class BulkOrderScript extends Script {

    @Inject
    private OrderApi orderApi;

    /**
     * NOT_SUPPORTED makes the container suspend any caller transaction while this method runs, so
     * processBulkOrder is called without one.
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void execute(Map<String, Object> initContext) {
        try {
            Map<String, Object> orderGroup = (Map<String, Object>) initContext.get("record");
            // Covers both a missing and an empty record map.
            if (MapUtils.isEmpty(orderGroup)) {
                throw new BusinessException("Parameter 'record' is missing.");
            }

            OrderDto orderDto = mapRecordFields(orderGroup);

            executeOrder(orderDto);

        } catch (Exception e) {
            log.error("Error while processing bulk order", e.getMessage(), e);
            // A BusinessException is rethrown unchanged to keep its message; any other exception
            // is wrapped.
            if (e instanceof BusinessException) {
                throw (BusinessException) e;
            } else {
                throw new BusinessException(e);
            }
        }
    }

  private OrderDto mapRecordFields(Map<String, Object> orderGroup) {

    OrderDto orderDto = new OrderDto();
    // wb_record holds the header fields and must be a non-empty map, or validateWbRecord throws.
    final Map<String, Object> wbRecord = (Map<String, Object>) orderGroup.get("wb_record");
    validateWbRecord(wbRecord);

    orderDto.setTransactionId((String) wbRecord.get("Transaction_Id"));
    orderDto.setOrderingSystem((String) wbRecord.get("Ordering_System"));
    orderDto.setOrderCode((String) wbRecord.get("Order_Id"));
    orderDto.setRefOrderCode((String) wbRecord.get("Ref_Order_Id"));

    final List<Map<String, Object>> itemsGroups = (List<Map<String, Object>>) orderGroup.get("items_group");
    validateItemsGroups(itemsGroups);

    // groupIndex is kept so error messages can name the group 1-based, for example "items_group
    // #2" for index 1.
    for (int groupIndex = 0; groupIndex < itemsGroups.size(); groupIndex++) {
      Map<String, Object> itemGroup = itemsGroups.get(groupIndex);

      // Absent end_point, association or attribute lists come back null, and the map methods then
      // add nothing.
      final List<Map<String, Object>> billItems = (List<Map<String, Object>>) itemGroup.get("bill_item");
      final List<Map<String, Object>> endPoints = (List<Map<String, Object>>) itemGroup.get("end_point");
      final List<Map<String, Object>> associations = (List<Map<String, Object>>) itemGroup.get("association");
      final List<Map<String, Object>> attributes = (List<Map<String, Object>>) itemGroup.get("attribute");
      validateBillItems(billItems, groupIndex);
      for (int index = 0; index < billItems.size(); index++) {
        Map<String, Object> billItem = billItems.get(index);

        OrderLineDto orderLine = new OrderLineDto();

        orderLine.setItemId((String) billItem.get("Item_Id"));
        orderLine.setOperatorId((String) billItem.get("Operator_Id"));
        orderLine.setOperatorOrderNumber((String) billItem.get("Operator_Order_Number"));
        orderLine.setItemComponentId((String) billItem.get("Item_Component_Id"));
        orderLine.setItemVersion((String) billItem.get("Item_Version"));
        orderLine.setItemType((String) billItem.get("Item_Type"));
        orderLine.setAgentCode((String) billItem.get("Agent_Code"));

        orderLine.setUan((String) billItem.get("UAN"));
        orderLine.setMasterAccountNumber((String) billItem.get("Master_Account_Number"));

        // The record's service IDs fill the subscription-code fields of the line.
        orderLine.setSubscriptionCode((String) billItem.get("Service_Id"));
        orderLine.setRefSubscriptionCode((String) billItem.get("Ref_Service_Id"));
        orderLine.setXRefSubscriptionCode((String) billItem.get("Xref_Service_Id"));

        orderLine.setBillCode((String) billItem.get("Bill_Code"));
        orderLine.setBillAction((String) billItem.get("Action"));
        orderLine.setBillActionQualifier((String) billItem.get("Action_Qualifier"));
        orderLine.setMainServiceBillCode((String) billItem.get("Main_Service_Bill_Code"));
        orderLine.setBillQuantity((String) billItem.get("Quantity"));
        // Effect_Date is expected as day/month/year with 24-hour time and seconds.
        orderLine.setBillEffectDate(DateUtils.parseDateWithPattern((String) billItem.get("Effect_Date"), "dd/MM/yyyy HH:mm:ss"));

        // Each line of a group gets its own copies of the group's end points and associations: 3
        // bill items and 2 end points give 3 lines with 2 new EndPointDto each.
        mapEndPoints(endPoints, orderLine);
        mapAssociations(associations, orderLine);

        // With 3 bill items, only the line at index 2 carries attributes.
        if (index == billItems.size() - 1) {
          //attributes are only mapped on the last line of the group
          mapAttributes(attributes, orderLine);
        }

        // The line list is created on first use, so a returned order always has at least one line.
        if (orderDto.getOrderLines() == null) {
          orderDto.setOrderLines(new ArrayList<>());
        }
        orderDto.getOrderLines().add(orderLine);
      }
    }
    return orderDto;
  }

  /**
   * Both null and empty maps fall through to the exception.
   */
  private void validateWbRecord(Map<String, Object> wbRecord) {
      if (MapUtils.isNotEmpty(wbRecord)) {
        return;
      }
    throw new BusinessException("Invalid order file: missing wb_record (minOccurs=1)");
  }

  private void validateItemsGroups(List<Map<String, Object>> itemsGroups) {
    if (itemsGroups == null || itemsGroups.isEmpty()) {
      throw new BusinessException("Invalid order file: missing items_group (minOccurs=1)");
    }
  }

  private void validateBillItems(List<Map<String, Object>> billItems, int groupIndex) {
    if (billItems == null || billItems.isEmpty()) {
      throw new BusinessException(
          "Invalid order file: items_group #" + (groupIndex + 1) + " does not contain bill_item records (minOccurs=1)");
    }
  }

  /**
   * A null list leaves the line untouched; an empty list also leaves its end-point list null,
   * since it is created only when adding.
   */
  private void mapEndPoints(List<Map<String, Object>> endPoints, OrderLineDto orderLine) {
    if (endPoints == null) {
      return;
    }
    for (Map<String, Object> ep : endPoints) {
      EndPointDto endPoint = new EndPointDto();
      endPoint.setExchangeCode((String) ep.get("Exchange_Code"));
      endPoint.setCustomerName((String) ep.get("Customer_Name"));
      endPoint.setEnd((String) ep.get("End"));
      endPoint.setType((String) ep.get("End_Point_Type"));
      endPoint.setWorkplaceZone((String) ep.get("Workplace_Zone"));
      endPoint.setAddressId((String) ep.get("Address_Id"));

      if (orderLine.getEndPoints() == null) {
        orderLine.setEndPoints(new ArrayList<>());
      }
      orderLine.getEndPoints().add(endPoint);
    }
  }

  private void mapAssociations(List<Map<String, Object>> associations, OrderLineDto orderLine) {
    if (associations == null) {
      return;
    }
    for (Map<String, Object> assoc : associations) {
      AssociationDto association = new AssociationDto();
      association.setAssociatedCircuitId((String) assoc.get("Associated_Circuit_Id"));
      association.setAssociationEnd((String) assoc.get("Association_End"));

      if (orderLine.getAssociations() == null) {
        orderLine.setAssociations(new ArrayList<>());
      }
      orderLine.getAssociations().add(association);
    }
  }
  /**
   * Same lazy-list pattern as end points; called only for a group's last line.
   */
  private void mapAttributes(List<Map<String, Object>> attributes, OrderLineDto orderLine) {
    if (attributes == null) {
      return;
    }
    for (Map<String, Object> attr : attributes) {
      AttributeDto attribute = new AttributeDto();
      attribute.setCode((String) attr.get("Code"));
      attribute.setValue((String) attr.get("Value"));
      attribute.setUnit((String) attr.get("Unit"));
      attribute.setComponentId((String) attr.get("Component_Id"));
      attribute.setAttributeType((String) attr.get("Attribute_Type"));

      if (orderLine.getAttributes() == null) {
        orderLine.setAttributes(new ArrayList<>());
      }
      orderLine.getAttributes().add(attribute);
    }
  }


    /**
     * Delegates the built order to OrderApi unchanged; any exception it throws reaches execute's
     * catch.
     */
    public void executeOrder(OrderDto orderDto) throws BusinessException{
        orderApi.processBulkOrder(orderDto);
    }
}
