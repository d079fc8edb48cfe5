package com.valrara.api.order;

import com.valrara.commons.enums.OrderProcessingTypeEnum;
import com.valrara.commons.enums.OrderingSystemEnum;
import com.valrara.commons.enums.customfields.OrderCFsEnum;
import com.valrara.service.commons.UtilService;
import com.valrara.service.order.impl.OrderService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.commons.ErrorEnum;
import org.cyberix.api.dto.order.OrderDto;
import org.cyberix.api.dto.order.OrdersResponseDto;
import org.cyberix.api.dto.order.ReleaseOrderDto;
import org.cyberix.api.dto.order.ReprocessOrderDto;
import org.cyberix.api.dto.response.PagingAndFiltering;
import org.cyberix.commons.utils.QueryBuilder;
import org.cyberix.model.order.Order;
import org.cyberix.model.order.OrderStatusEnum;

/**
 * Orders received by the API and the bulk files: validated at once, stored, then processed through the order queue
 * by the API of their ordering system.
 */
@Stateless
public class OrderApi {

	/** The priority of an order sent to the queue by the API. */
	private static final int DEFAULT_PRIORITY = 4;

	@Inject
	private OrderService orderService;

	@Inject
	private UtilService utilService;

	@Inject
	private WSLAMOrderApi wslamOrderApi;

	/** Self-reference obtained through the container: calls made on it get their transaction attributes. */
	@EJB
	private OrderApi orderApiForNewTx;

	/**
	 * Validates and stores an order and sends it to the order queue. A validation error is left on the returned order.
	 */
	public OrderDto createAsync(OrderDto orderDto) {
		try {
			if (store(orderDto) != null) {
				utilService.sendToOrderQueue(orderDto, DEFAULT_PRIORITY, 0);
				orderDto.setSuccessMessage("The order " + orderDto.getOrderCode() + " is created and scheduled for processing");
			}
		} catch (Exception e) {
			setError(orderDto, e);
		}
		return orderDto;
	}

	/**
	 * Validates, stores and processes an order of a bulk file at once; the processed order is stored, even when
	 * rejected.
	 *
	 * @throws BusinessException when the order is refused or rejected.
	 */
	public OrderDto processBulkOrder(OrderDto orderDto) throws BusinessException {
		orderApiForNewTx.storeAndProcess(orderDto);
		if (orderDto.getStatus() == OrderStatusEnum.REJECTED) {
			throw new BusinessException(orderDto.getErrorMessage());
		}
		return orderDto;
	}

	/**
	 * Validates, stores and processes an order, in a transaction of its own; a refused order is not stored.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void storeAndProcess(OrderDto orderDto) throws BusinessException {
		BaseOrderApi orderApi = store(orderDto);
		if (orderApi != null) {
			orderApi.processOrder(orderDto);
		}
	}

	/**
	 * Schedules a stored order for processing again, in a transaction of its own so that the orders of one request
	 * are scheduled or refused independently; a refusal is left on the returned order.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public OrderDto reprocessAsync(ReprocessOrderDto reprocessOrderDto) {
		return schedule(reprocessOrderDto.getOrderCode(), reprocessOrderDto.getOrderingSystem(), OrderProcessingTypeEnum.REPROCESS, null);
	}

	/**
	 * Schedules the release of a stored order, with its release status and descriptions; a refusal is left on the
	 * returned order.
	 */
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public OrderDto releaseAsync(ReleaseOrderDto releaseOrderDto) {
		return schedule(releaseOrderDto.getOrderCode(), releaseOrderDto.getOrderingSystem(), OrderProcessingTypeEnum.RELEASE, releaseOrderDto);
	}

	/**
	 * The stored orders, filtered on code and status, sorted (by code by default) and paged.
	 */
	@SuppressWarnings("unchecked")
	public OrdersResponseDto list(PagingAndFiltering pagingAndFiltering) throws BusinessException {
		PagingAndFiltering paging = pagingAndFiltering != null ? pagingAndFiltering : new PagingAndFiltering();
		QueryBuilder queryBuilder = new QueryBuilder(Order.class, "o", null);
		QueryBuilder countBuilder = new QueryBuilder("SELECT count(o) FROM Order o");
		if (paging.getFilters() != null) {
			for (Map.Entry<String, Object> filter : paging.getFilters().entrySet()) {
				Object value = filter.getValue();
				if ("status".equals(filter.getKey())) {
					value = OrderStatusEnum.valueOf(String.valueOf(value));
				} else if (!"code".equals(filter.getKey())) {
					throw new BusinessException("Orders can be filtered on code and status, not on " + filter.getKey());
				}
				queryBuilder.addCriterion("o." + filter.getKey(), "=", value, false);
				countBuilder.addCriterion("o." + filter.getKey(), "=", value, false);
			}
		}
		String sortBy = paging.getSortBy() != null ? paging.getSortBy() : "code";
		if (!"code".equals(sortBy) && !"status".equals(sortBy) && !"id".equals(sortBy)) {
			throw new BusinessException("Orders can be sorted by code, status or id, not by " + sortBy);
		}
		queryBuilder.addOrderCriterion("o." + sortBy, true);
		javax.persistence.Query query = queryBuilder.getQuery(orderService.getEntityManager());
		if (paging.getOffset() != null) {
			query.setFirstResult(paging.getOffset());
		}
		if (paging.getLimit() != null) {
			query.setMaxResults(paging.getLimit());
		}
		OrdersResponseDto response = new OrdersResponseDto();
		for (Order order : (List<Order>) query.getResultList()) {
			OrderDto orderDto;
			if (order.getCfValue(OrderCFsEnum.ORDER_ORIGINAL_MESSAGE.name()) != null) {
				orderDto = orderService.getOrderDto(order, null);
			} else {
				orderDto = new OrderDto();
				orderDto.setOrderId(order.getId());
				orderDto.setOrderCode(order.getCode());
				orderDto.setStatus(order.getStatus());
			}
			orderDto.setStatusMessage(order.getStatusMessage());
			response.getOrders().add(orderDto);
		}
		paging.setTotalNumberOfRecords((Long) countBuilder.getQuery(orderService.getEntityManager()).getSingleResult());
		response.setPaging(paging);
		return response;
	}

	/**
	 * The API of the order's ordering system; only WSLAM has one.
	 *
	 * @throws BusinessException for any other ordering system, recorded on the order.
	 */
	public BaseOrderApi getOrderApi(OrderDto orderDto) throws BusinessException {
		if (OrderingSystemEnum.WSLAM.getCode().equals(orderDto.getOrderingSystem())) {
			return wslamOrderApi;
		}
		String message = "No order API for the ordering system " + orderDto.getOrderingSystem();
		orderDto.setErrorCode(ErrorEnum.BAD_REQUEST_INVALID_VALUE);
		orderDto.setErrorMessage(message);
		throw new BusinessException(message);
	}

	/**
	 * Processes an order received from the order queue by the API of its ordering system.
	 */
	public void processQueuedOrder(OrderDto orderDto) throws BusinessException {
		getOrderApi(orderDto).processOrder(orderDto);
	}

	/**
	 * Validates a new order and stores it IN_PROGRESS, with its original message, service ids and reference order.
	 *
	 * @return the order's API, or null when the order is refused (its error on it).
	 */
	private BaseOrderApi store(OrderDto orderDto) throws BusinessException {
		BaseOrderApi orderApi = getOrderApi(orderDto);
		orderDto.setProcessingType(OrderProcessingTypeEnum.CREATE);
		orderApi.validate(orderDto);
		if (orderDto.hasBlockedError()) {
			return null;
		}
		orderApi.setInProgressStatus(orderDto);
		Order order = new Order();
		order.setCode(orderDto.getOrderCode());
		order.setStatus(orderDto.getStatus());
		order.setCfValue(OrderCFsEnum.ORDER_ORIGINAL_MESSAGE.name(), orderDto.getOriginalXmlOrder());
		order.setCfValue(OrderCFsEnum.SERVICE_IDS.name(), new ArrayList<>(orderService.extractValidServiceIds(orderDto.getOrderLines())));
		if (orderDto.getRefOrderCode() != null) {
			order.setCfValue(OrderCFsEnum.ORDER_REF_ID.name(), orderDto.getRefOrderCode());
		}
		orderService.create(order);
		orderDto.setOrderId(order.getId());
		return orderApi;
	}

	private OrderDto schedule(String orderCode, String orderingSystem, OrderProcessingTypeEnum processingType, ReleaseOrderDto release) {
		OrderDto orderDto = new OrderDto();
		orderDto.setOrderCode(orderCode);
		orderDto.setOrderingSystem(orderingSystem);
		try {
			orderDto = orderService.getOrderDto(orderCode);
			orderDto.setProcessingType(processingType);
			if (release != null) {
				orderDto.setReleaseStatus(release.getReleaseStatus());
				orderDto.setReleaseDescription(release.getReleaseDescription());
				orderDto.setCancelReasonCode(release.getCancelReasonCode());
				orderDto.setCancelDescription(release.getCancelDescription());
			}
			BaseOrderApi orderApi = getOrderApi(orderDto);
			orderApi.updateOrderStatus(orderApi::setInProgressStatus, orderDto);
			utilService.sendToOrderQueue(orderDto, DEFAULT_PRIORITY, 0);
			orderDto.setSuccessMessage("The order " + orderCode + " is scheduled");
		} catch (Exception e) {
			setError(orderDto, e);
		}
		return orderDto;
	}

	private void setError(OrderDto orderDto, Exception e) {
		if (!orderDto.hasBlockedError()) {
			orderDto.setErrorCode(e instanceof BusinessException ? ErrorEnum.BAD_REQUEST : ErrorEnum.GENERIC_API_EXCEPTION);
			orderDto.setErrorMessage(e.getMessage() != null ? e.getMessage() : e.toString());
		}
	}
}
