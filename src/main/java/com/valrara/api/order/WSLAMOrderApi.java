/*
 * Handles WSLAM wholesale orders. validateOrder resets the order, checks header fields, size and
 * duplicates, then validates each line's bill fields and attributes, stopping at the first failure
 * and keeping error state on the OrderDto itself. executeOrder does nothing once an error code is
 * set; otherwise it sends only rebate lines to miscCharge and marks the order COMPLETED unless it
 * is DEFERRED. Service creation, endpoints and line sorting are turned off, so lines keep their
 * received order and no service instance is created.
 */
package com.valrara.api.order;

import com.valrara.commons.enums.AttributeTagEnum;
import com.valrara.commons.enums.BillActionEnum;
import com.valrara.commons.enums.BillItemTagEnum;
import com.valrara.commons.enums.OrderingSystemEnum;
import com.valrara.commons.enums.WholesaleBillingTagEnum;

import java.util.Date;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.interceptor.Interceptors;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.exception.ValidationException;
import org.cyberix.api.commons.ErrorEnum;
import org.cyberix.api.dto.order.AttributeDto;
import org.cyberix.api.dto.order.OrderDto;
import org.cyberix.api.dto.order.OrderLineDto;
import org.cyberix.api.security.Interceptor.SecuredBusinessEntityMethodInterceptor;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.order.OrderStatusEnum;

@Stateless
@Interceptors(SecuredBusinessEntityMethodInterceptor.class)
public class WSLAMOrderApi extends BaseOrderApi {

	/**
	 * A container proxy of this same bean, injected so that getSelfForNewTx can hand back a
	 * reference whose calls go through EJB transaction and interceptor handling, which a plain
	 * this-call would bypass.
	 */
	@EJB WSLAMOrderApi wslamOrderApi;
	
	/**
	 * Left empty, so a WSLAM line has no prerequisites beyond the field checks in
	 * validateOrderLine.
	 */
	@Override
	protected void validateOrderLinePrerequisites (OrderDto orderDto, OrderLineDto orderLineDto) throws BusinessException {	
	
	}
	
	@Override
	protected void validateOrderLine (OrderDto orderDto, OrderLineDto orderLineDto) throws BusinessException {

		// Each validateField call passes the tag name, the value, a fourth argument left null for
		// line fields, the expected type, a maximum length and a mandatory flag; a false result
		// ends validation of the line at that field.
		if(!validateField(orderDto, BillItemTagEnum.ITEM_ID.getTagName(), orderLineDto.getItemId(), null, String.class, 50, true)) {
			return;
		}

		if(!validateField(orderDto, BillItemTagEnum.OPERATOR_ID.getTagName(), orderLineDto.getOperatorId(), null, String.class, 10, true)) {
			return;
		}

		if(!validateField(orderDto, BillItemTagEnum.OPERATOR_ORDER_NUMBER.getTagName(), orderLineDto.getOperatorOrderNumber(), null, String.class, 20, false)) {
			return;
		}

		if(!validateField(orderDto, BillItemTagEnum.ITEM_COMPONENT_ID.getTagName(), orderLineDto.getItemComponentId(), null, String.class, 15, false)) {
			return;
		}

		if(!validateField(orderDto, BillItemTagEnum.ITEM_VERSION.getTagName(), orderLineDto.getItemVersion(), null, String.class, 3, false)) {
			return;
		}

		if(!validateField(orderDto, BillItemTagEnum.AGENT_CODE.getTagName(), orderLineDto.getAgentCode(), null, String.class, 8, false)) {
			return;
		}

		if(!validateField(orderDto, BillItemTagEnum.UAN.getTagName(), orderLineDto.getUan(), null, String.class, 20, false)) {
			return;
		}

		if(!validateField(orderDto, BillItemTagEnum.MASTER_ACCOUNT_NUMBER.getTagName(), orderLineDto.getMasterAccountNumber(), null, String.class, 20, false)) {
			return;
		}

		// The SERVICE_ID tag is checked against the subscription code, and the REF and XREF
		// service tags against the matching reference subscription codes.
		if(!validateField(orderDto, BillItemTagEnum.SERVICE_ID.getTagName(), orderLineDto.getSubscriptionCode(), null, String.class, 30, false)) {
			return;
		}

		if(!validateField(orderDto, BillItemTagEnum.REF_SERVICE_ID.getTagName(), orderLineDto.getRefSubscriptionCode(), null, String.class, 30, false)) {
			return;
		}

		if(!validateField(orderDto, BillItemTagEnum.XREF_SERVICE_ID.getTagName(), orderLineDto.getXRefSubscriptionCode(), null, String.class, 30, false)) {
			return;
		}

		if(!validateField(orderDto, BillItemTagEnum.BILL_CODE.getTagName(), orderLineDto.getBillCode(), null, String.class, 100, true)) {
			return;
		}
		
		if(!validateField(orderDto, BillItemTagEnum.ACTION.getTagName(), orderLineDto.getBillAction(), null, String.class, 10, true)) {
			return;
		}
		
		// Runs only after the action passed the mandatory and 10-character check, so a present but
		// unknown value such as a misspelled action is reported as BAD_REQUEST_INVALID_VALUE under
		// the ACTION tag.
		if(!BillActionEnum.contains(orderLineDto.getBillAction())) {
			setBadRequestError(orderDto, ErrorEnum.BAD_REQUEST_INVALID_VALUE, BillItemTagEnum.ACTION.getTagName());
			return; 
		}
		
		if(!validateField(orderDto, BillItemTagEnum.ACTION_QUALIFIER.getTagName(), orderLineDto.getBillActionQualifier(), null, String.class, 50, false)) {
			return;
		}
		
		// Quantity is validated as an Integer with a limit of 5, and the effect date as a
		// mandatory Date with no length limit.
		if(!validateField(orderDto, BillItemTagEnum.QUANTITY.getTagName(), orderLineDto.getBillQuantity(), null, Integer.class, 5, true)) {
			return;
		}

		if(!validateField(orderDto, BillItemTagEnum.EFFECT_DATE.getTagName(), orderLineDto.getBillEffectDate(), null, Date.class, null, true)) {
			return;
		}

		if(!validateField(orderDto, BillItemTagEnum.SPECIAL_CONNECT.getTagName(), orderLineDto.getSpecialConnect(), null, Integer.class, 20, false)) {
			return;
		}

		if(!validateField(orderDto, BillItemTagEnum.SPECIAL_RENTAL.getTagName(), orderLineDto.getSpecialRental(), null, Integer.class, 20, false)) {
			return;
		}
		
		// Every attribute must have a code of at most 50 and a value of at most 80; unit,
		// component id and type are optional. The first failing attribute ends validation of the
		// whole line.
		if (orderLineDto.getAttributes() != null && !orderLineDto.getAttributes().isEmpty()) {
			for(AttributeDto attributeDto : orderLineDto.getAttributes()) {
				if(!validateField(orderDto, AttributeTagEnum.CODE.getTagName(), attributeDto.getCode(), null, String.class, 50, true)) {
					return;
				}
				if(!validateField(orderDto, AttributeTagEnum.VALUE.getTagName(), attributeDto.getValue(), null, String.class, 80, true)) {
					return;
				}
				if(!validateField(orderDto, AttributeTagEnum.UNIT.getTagName(), attributeDto.getUnit(), null, String.class, 10, false)) {
					return;
				}
				if(!validateField(orderDto, AttributeTagEnum.COMPONENT_ID.getTagName(), attributeDto.getComponentId(), null, String.class, 15, false)) {
					return;
				}
				if(!validateField(orderDto, AttributeTagEnum.ATTRIBUTE_TYPE.getTagName(), attributeDto.getAttributeType(), null, String.class, 50, false)) {
					return;
				}
			}
		}
		// Reached only when every field above passed.
		validateOrderLinePrerequisites(orderDto, orderLineDto);
	}
	

	@Override
	protected void validateOrder(OrderDto orderDto) throws BusinessException {

		// Reset runs first so that the error checks below start from a clean state.
		resetOrder(orderDto);

		if(!validateField(orderDto, WholesaleBillingTagEnum.TRANSACTION_ID.getTagName(), orderDto.getTransactionId(), null, String.class, 25, true)) {
			return;
		}

		// Only the ordering system check passes a non-null fourth argument, the WSLAM code,
		// alongside a 5-character mandatory limit.
		if(!validateField(orderDto, WholesaleBillingTagEnum.ORDERING_SYSTEM.getTagName(), orderDto.getOrderingSystem(), OrderingSystemEnum.WSLAM.getCode(), String.class, 5, true)) {
			return;
		}

		if(!validateField(orderDto, WholesaleBillingTagEnum.ORDER_ID.getTagName(), orderDto.getOrderCode(), null, String.class, 15, true)) {
			return;
		}

		if(!validateField(orderDto, WholesaleBillingTagEnum.REF_ORDER_ID.getTagName(), orderDto.getRefOrderCode(), null, String.class, 15, false)) {
			return;
		}

		// Size and duplicate checks run only after the header fields pass; the duplicate lookup
		// applies only to orders still IN_CREATION.
		if (isOrderTooLarge(orderDto)) {
			return;
		}

		if (orderDto.getStatus() == OrderStatusEnum.IN_CREATION && isOrderAlreadyExists(orderDto)) {
			return;
		}

		if (orderDto.getOrderLines() != null && !orderDto.getOrderLines().isEmpty()) {
			for (OrderLineDto orderLineDto : orderDto.getOrderLines()) {
				// Checked before each line, so once one line leaves an error code on the order,
				// the remaining lines are not validated.
				if(orderDto.getErrorCode()!=null) {
					return; 
				}	
				validateOrderLine(orderDto, orderLineDto);
			}
		}
		
	}

	private void processOrderLines(OrderDto orderDto) throws BusinessException {
		if (orderDto.getOrderLines() != null && !orderDto.getOrderLines().isEmpty()) {
			for (OrderLineDto orderLineDto : orderDto.getOrderLines()) {
				// Only rebate lines produce a charge here, and only while no error is set.
				if (orderDto.getErrorCode() == null && orderLineDto.isRebate()) {
					miscCharge(orderDto, orderLineDto);
				}
				// Checked after every line, so an error set by miscCharge or before the loop
				// aborts processing with a ValidationException carrying the order's error message.
				if(orderDto.getErrorCode()!=null) {
					throw new ValidationException(orderDto.getErrorMessage());
				}
			}
		}
	}


	@Override
	protected void executeOrder(OrderDto orderDto) throws BusinessException {
		
		// An order that failed validation is skipped here, with its error code left for the
		// caller.
		if(orderDto.getErrorCode()!=null) {
			return; 
		}
		processOrderLines(orderDto);
		
		// DEFERRED is kept as is; any other status becomes COMPLETED when processing ends without
		// an error code.
		if(orderDto.getErrorCode()==null && orderDto.getStatus() != OrderStatusEnum.DEFERRED) {
			orderDto.setStatus(OrderStatusEnum.COMPLETED);
		}
	
	
	}

	

	/**
	 * No WSLAM line is treated as a service, which goes with createServiceInstance and getEndPoint
	 * returning null.
	 */
	@Override
	protected boolean isService(OrderLineDto orderLineDto) {
		return false;
	}


	@Override
	protected ServiceInstance createServiceInstance(OrderDto orderDto, OrderLineDto orderLineDto) throws BusinessException {
		return null;
	}

	@Override
	protected Map<String, Object> getEndPoint(OrderDto orderDto, OrderLineDto orderLineDto) throws BusinessException {
		return null;
	}


	/**
	 * Intentionally empty, so init keeps lines in their received order.
	 */
	@Override
	protected void sortOrderLines(OrderDto orderDto) {
	}
	
	@Override
	protected void init(OrderDto orderDto) {
		// The original XML is stored before the sort hook runs.
		setOriginalXmlOrder(orderDto);
		sortOrderLines(orderDto);
	}
	
	@Override
	protected BaseOrderApi getSelfForNewTx() {
		// Returns the injected proxy rather than this, so work routed through it by the base class
		// gets container-managed transactions.
		return wslamOrderApi;
	}
	
}
