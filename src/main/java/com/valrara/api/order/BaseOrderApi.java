package com.valrara.api.order;

import com.valrara.commons.enums.BillItemTagEnum;
import com.valrara.commons.enums.OrderProcessingTypeEnum;
import com.valrara.commons.enums.customfields.ChargeInstanceCodeSuffixEnum;
import com.valrara.commons.enums.customtables.ValidTariffCustomTableEnum;
import com.valrara.service.commons.UtilService;
import com.valrara.service.order.impl.OrderService;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Map;
import java.util.function.Consumer;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.commons.ErrorEnum;
import org.cyberix.api.commons.Utils;
import org.cyberix.api.dto.order.OrderDto;
import org.cyberix.api.dto.order.OrderLineDto;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.catalog.ServiceTemplate;
import org.cyberix.model.order.Order;
import org.cyberix.model.order.OrderStatusEnum;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base of the order APIs of the ordering systems. An order is initialised, validated and executed in a transaction of
 * its own; its status and error are then saved. An order that fails in processing ends REJECTED with its message.
 */
public abstract class BaseOrderApi {

	/** The property holding the largest number of bill items an order may have. */
	public static final String ORDER_MAX_LINES_PROPERTY = "order.max.lines";

	protected Logger log = LoggerFactory.getLogger(getClass());

	@Inject
	protected OrderService orderService;

	@Inject
	protected UtilService utilService;

	@Inject
	protected ParamBeanFactory paramBeanFactory;

	protected abstract void validateOrderLinePrerequisites(OrderDto orderDto, OrderLineDto orderLineDto) throws BusinessException;

	protected abstract void validateOrderLine(OrderDto orderDto, OrderLineDto orderLineDto) throws BusinessException;

	protected abstract void validateOrder(OrderDto orderDto) throws BusinessException;

	protected abstract void executeOrder(OrderDto orderDto) throws BusinessException;

	protected abstract boolean isService(OrderLineDto orderLineDto);

	protected abstract ServiceInstance createServiceInstance(OrderDto orderDto, OrderLineDto orderLineDto) throws BusinessException;

	protected abstract Map<String, Object> getEndPoint(OrderDto orderDto, OrderLineDto orderLineDto) throws BusinessException;

	protected abstract void sortOrderLines(OrderDto orderDto);

	protected abstract void init(OrderDto orderDto);

	/**
	 * @return this API as the container hands it out, so that calls on it get their transaction attributes.
	 */
	protected abstract BaseOrderApi getSelfForNewTx();

	/**
	 * Initialises and validates an order; the first error found is left on the order.
	 */
	public void validate(OrderDto orderDto) throws BusinessException {
		init(orderDto);
		validateOrder(orderDto);
	}

	/**
	 * Processes a queued order: a release to CANCELLED cancels it; any other order is validated and executed in a
	 * transaction of its own, rolled back when it fails. The order's status and error are then saved.
	 */
	public void processOrder(OrderDto orderDto) {
		if (orderDto.getProcessingType() == OrderProcessingTypeEnum.RELEASE && orderDto.getReleaseStatus() == OrderStatusEnum.CANCELLED) {
			orderDto.setStatus(OrderStatusEnum.CANCELLED);
			orderDto.setStatusMessage(orderDto.getCancelReasonCode() == null ? orderDto.getCancelDescription() : orderDto.getCancelReasonCode() + ": " + orderDto.getCancelDescription());
		} else {
			try {
				getSelfForNewTx().execute(orderDto);
			} catch (Exception e) {
				log.error("Order {} failed: {}", orderDto.getOrderCode(), e.getMessage(), e);
				orderDto.setError(orderDto.getErrorCode() != null ? orderDto.getErrorCode() : ErrorEnum.GENERIC_API_EXCEPTION, OrderStatusEnum.REJECTED,
						e.getMessage() != null ? e.getMessage() : e.toString());
			}
			if (orderDto.getErrorCode() != null) {
				orderDto.setStatus(OrderStatusEnum.REJECTED);
			}
			orderDto.setStatusMessage(orderDto.getErrorMessage());
		}
		updateOrderStatus(dto -> {
		}, orderDto);
	}

	/**
	 * Initialises, validates and executes the order, in a transaction of its own.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void execute(OrderDto orderDto) throws BusinessException {
		validate(orderDto);
		executeOrder(orderDto);
	}

	/**
	 * Applies the status setter to the order and saves the order's status and status message.
	 */
	public void updateOrderStatus(Consumer<OrderDto> statusSetter, OrderDto orderDto) throws BusinessException {
		statusSetter.accept(orderDto);
		Order order = orderDto.getOrderId() != null ? orderService.findById(orderDto.getOrderId()) : orderService.findByCode(orderDto.getOrderCode());
		if (order == null) {
			throw new BusinessException("The order " + orderDto.getOrderCode() + " is not found");
		}
		order.setStatus(orderDto.getStatus());
		order.setStatusMessage(orderDto.getStatusMessage());
		orderService.update(order);
	}

	public void setInProgressStatus(OrderDto orderDto) {
		orderDto.setStatus(OrderStatusEnum.IN_PROGRESS);
		orderDto.setStatusMessage(null);
	}

	/**
	 * Clears the errors of a previous run, so that the order is validated afresh.
	 */
	protected void resetOrder(OrderDto orderDto) {
		orderDto.setErrorCode(null);
		orderDto.setErrorMessage(null);
	}

	/**
	 * Checks a field: mandatory, at most maxSize characters, of the type (String, Integer or Date) and equal to the
	 * fixed value when one is given. The first failure is recorded on the order.
	 *
	 * @return false when the field fails.
	 */
	protected boolean validateField(OrderDto orderDto, String tagName, Object value, String fixedValue, Class<?> type, Integer maxSize, boolean mandatory) {
		if (StringUtils.isBlank(value)) {
			if (mandatory) {
				setBadRequestError(orderDto, ErrorEnum.BAD_REQUEST_MISSING_PARAMETER, tagName);
				return false;
			}
			return true;
		}
		String text = value.toString().trim();
		if (maxSize != null && value instanceof String && text.length() > maxSize) {
			setBadRequestError(orderDto, ErrorEnum.BAD_REQUEST_INVALID_SIZE, tagName);
			return false;
		}
		boolean validType = type == Integer.class ? text.matches("[-+]?\\d+") : type != Date.class || value instanceof Date;
		if (!validType || (fixedValue != null && !fixedValue.equals(text))) {
			setBadRequestError(orderDto, ErrorEnum.BAD_REQUEST_INVALID_VALUE, tagName);
			return false;
		}
		return true;
	}

	/**
	 * Records a request error on the tag; the order is rejected.
	 */
	protected void setBadRequestError(OrderDto orderDto, ErrorEnum errorEnum, String tagName) {
		String message;
		if (errorEnum == ErrorEnum.BAD_REQUEST_MISSING_PARAMETER) {
			message = "The parameter " + tagName + " is missing";
		} else if (errorEnum == ErrorEnum.BAD_REQUEST_INVALID_SIZE) {
			message = "The parameter " + tagName + " exceeds its maximum size";
		} else {
			message = "The parameter " + tagName + " has an invalid value";
		}
		orderDto.setError(errorEnum, OrderStatusEnum.REJECTED, message);
	}

	/**
	 * @return true, with ORDER_TOO_LARGE recorded, when the order has more bill items than the property
	 *         order.max.lines allows (1000 by default).
	 */
	protected boolean isOrderTooLarge(OrderDto orderDto) {
		long maxLines = Utils.toLong(paramBeanFactory.getInstance().getProperty(ORDER_MAX_LINES_PROPERTY, "1000"), 1000L);
		int lines = orderDto.getOrderLines() == null ? 0 : orderDto.getOrderLines().size();
		if (lines > maxLines) {
			orderDto.setError(ErrorEnum.ORDER_TOO_LARGE, OrderStatusEnum.REJECTED, "The order has " + lines + " bill items, more than " + maxLines);
			return true;
		}
		return false;
	}

	/**
	 * @return true, with ORDER_ALREADY_EXISTS recorded, when an order of that code is stored.
	 */
	protected boolean isOrderAlreadyExists(OrderDto orderDto) {
		if (orderService.findByCode(orderDto.getOrderCode()) != null) {
			orderDto.setError(ErrorEnum.ORDER_ALREADY_EXISTS, OrderStatusEnum.REJECTED, "The order " + orderDto.getOrderCode() + " already exists");
			return true;
		}
		return false;
	}

	/**
	 * Charges a line once: a wallet operation and its rated transaction on the billing account that the line's
	 * Master_Account_Number (else UAN) names, coded after its Bill_Code (a service template), for the line's quantity
	 * at its Special_Connect (else Special_Rental) amount, else at the price of the matching tariff of the subscription
	 * its Service_Id names; a rebate credits the account. An unknown billing account or bill code, or a line without
	 * price, is recorded on the order.
	 *
	 * @return the wallet operation, or null when the line is in error.
	 */
	protected WalletOperation miscCharge(OrderDto orderDto, OrderLineDto orderLineDto) throws BusinessException {
		boolean byMasterAccount = StringUtils.isNotBlank(orderLineDto.getMasterAccountNumber());
		String accountCode = byMasterAccount ? orderLineDto.getMasterAccountNumber() : orderLineDto.getUan();
		BillingAccount billingAccount = utilService.findByCode(BillingAccount.class, accountCode);
		if (billingAccount == null) {
			String tagName = (byMasterAccount ? BillItemTagEnum.MASTER_ACCOUNT_NUMBER : BillItemTagEnum.UAN).getTagName();
			orderDto.setError(ErrorEnum.BAD_REQUEST_INVALID_VALUE, OrderStatusEnum.REJECTED, "The billing account " + accountCode + " (" + tagName + ") is not found");
			return null;
		}
		ServiceTemplate serviceTemplate = utilService.findByCode(ServiceTemplate.class, orderLineDto.getBillCode());
		if (serviceTemplate == null) {
			orderDto.setError(ErrorEnum.BAD_REQUEST_INVALID_VALUE, OrderStatusEnum.REJECTED, "The bill code " + orderLineDto.getBillCode() + " (" + BillItemTagEnum.BILL_CODE.getTagName() + ") is not found");
			return null;
		}
		Date effectDate = orderLineDto.getBillEffectDate() != null ? orderLineDto.getBillEffectDate() : new Date();
		Subscription subscription = utilService.findByCode(Subscription.class, orderLineDto.getSubscriptionCode());
		String amount = StringUtils.isNotBlank(orderLineDto.getSpecialConnect()) ? orderLineDto.getSpecialConnect() : orderLineDto.getSpecialRental();
		BigDecimal unitAmount = Utils.toBigDecimal(amount);
		if (unitAmount == null && subscription != null) {
			unitAmount = (BigDecimal) utilService.getMatchingTariff(billingAccount.getId(), subscription.getId(), effectDate).get(ValidTariffCustomTableEnum.PRICE.getLabel());
		}
		if (unitAmount == null) {
			orderDto.setError(ErrorEnum.BAD_REQUEST_INVALID_VALUE, OrderStatusEnum.REJECTED, "The bill code " + orderLineDto.getBillCode() + " (" + BillItemTagEnum.BILL_CODE.getTagName() + ") has no price: no Special_Connect or Special_Rental and no matching tariff");
			return null;
		}
		BigDecimal quantity = Utils.toBigDecimal(orderLineDto.getBillQuantity(), BigDecimal.ONE);
		if (orderLineDto.isRebate()) {
			unitAmount = unitAmount.abs().negate();
		}

		WalletOperation walletOperation = new WalletOperation();
		walletOperation.setCode(serviceTemplate.getCode() + ChargeInstanceCodeSuffixEnum._NRC.name());
		walletOperation.setBillingAccount(billingAccount);
		walletOperation.setSubscription(subscription);
		walletOperation.setOperationDate(effectDate);
		walletOperation.setStartDate(effectDate);
		walletOperation.setEndDate(effectDate);
		walletOperation.setQuantity(quantity);
		walletOperation.setUnitAmountWithoutTax(unitAmount);
		walletOperation.setTaxPercent(BigDecimal.ZERO);
		String description = serviceTemplate.getDescription() != null ? serviceTemplate.getDescription() : serviceTemplate.getCode();
		utilService.updateWOAndRT(walletOperation, description, unitAmount.multiply(quantity));
		return walletOperation;
	}

	/**
	 * Keeps the order's Wholesale_Billing XML on it: the XML it was loaded from, or the order marshalled.
	 */
	protected void setOriginalXmlOrder(OrderDto orderDto) {
		if (StringUtils.isNotBlank(orderDto.getOriginalXmlOrder())) {
			return;
		}
		orderDto.setOriginalXmlOrder(Utils.getXmlFromDto(orderDto));
	}
}
