/*
 * Revisits orders held in WAITING state and decides, one by one, whether to release them. For each
 * order it collects the associated circuit ids from the order lines, then looks up the
 * subscriptions with those codes and the other waiting orders tied to them. It then either leaves
 * the order waiting, or rewrites the Effect_Date elements of its stored original XML message to a
 * chosen date and sends it, and any related waiting orders, back to the order queue. A list of
 * released order codes is shared across the whole run so that no order is released twice. Counts
 * and a text report are written into the job context.
 */
package com.valrara.script;

import com.valrara.api.order.BaseOrderApi;
import com.valrara.api.order.OrderApi;
import com.valrara.commons.enums.OrderProcessingTypeEnum;
import com.valrara.commons.enums.OrderingSystemEnum;
import com.valrara.commons.enums.customfields.OrderCFsEnum;
import com.valrara.service.commons.UtilService;
import com.valrara.service.order.impl.OrderService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.commons.DateUtils;
import org.cyberix.api.dto.order.AssociationDto;
import org.cyberix.api.dto.order.AttributeDto;
import org.cyberix.api.dto.order.OrderDto;
import org.cyberix.api.dto.order.OrderLineDto;
import org.cyberix.commons.utils.StringUtils;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.billing.SubscriptionStatusEnum;
import org.cyberix.model.order.Order;
import org.cyberix.model.order.OrderStatusEnum;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.script.Script;

@Stateless
public class ProcessWaitingOrdersScript extends Script {

	@Inject
	private OrderService orderService;
	
	@Inject
	private SubscriptionService subscriptionService;

	@Inject
	private UtilService utilService;
	
	@Inject
	private OrderApi orderApi;
	
	@Override
	public void execute(Map<String, Object> context) throws BusinessException {
	    log.debug("****** Starting ProcessWaitingOrdersScript ******");
	    
	    // The result may be null; the check below treats null the same as an empty list.
	    List<Order> waitingOrders = orderService.getWaitingOrders();
	    int failedOrders = 0;
	    StringBuilder reportBuilder = new StringBuilder();
	    List<String> reprocessedOrders = new ArrayList<>();
	    List<String> warningOrders = new ArrayList<>();
	    
	    if (waitingOrders != null && !waitingOrders.isEmpty()) {
	        // Process each waiting order
	    	for (Order order : waitingOrders) {
	    	    // A failure in one order does not stop the loop: its message goes into the report
	    	    // and it counts as KO.
	    	    try {
	    	        processWaitingOrder(order, reprocessedOrders, warningOrders);
	    	    } catch (Exception ex) {
	    	        log.error("Error while processing waiting order {}: {}", order.getCode(), ex.getMessage(), ex);
	    	        reportBuilder.append("Error : ")
	    	                     .append(order.getCode())
	    	                     .append(": ")
	    	                     .append(ex.getMessage())
	    	                     .append("\n");
	    	        failedOrders++;
	    	    }
	    	}

	    } else {
	        log.info("No waiting orders found to process.");
	    }
	    
	    // An order can be warned early in the run and later released as a related order of another
	    // waiting order. Removing released codes keeps it counted only as OK; for example, A is
	    // warned, then B's processing releases A, so A leaves the warning list.
	    warningOrders.removeAll(reprocessedOrders);
	    String finalReport = reportBuilder.append(buildWarningReport(warningOrders)).toString();
	    
	    // Set context values for job reporting
	    context.put("RESULT_NB_WARN", warningOrders.size());
	    context.put("RESULT_NB_OK", reprocessedOrders.size());
	    context.put("RESULT_NB_KO", failedOrders);
	    context.put("RESULT_REPORT", finalReport);
	    // The total uses the warning count after that removal, so each order counted here appears
	    // in exactly one bucket.
	    context.put("RESULT_TO_PROCESS", reprocessedOrders.size() + failedOrders + warningOrders.size());
	    
	    log.info("ProcessWaitingOrdersScript completed: {} OK, {} WARN, {} KO", reprocessedOrders.size(), warningOrders.size(),failedOrders);
	}
	
	/**
	 * Chooses one of four outcomes from the circuit subscriptions and related waiting orders. It
	 * may also release related orders, and it adds every released code to reprocessedOrders.
	 */
	private void processWaitingOrder(Order order, List<String> reprocessedOrders, List<String> warningOrders) throws BusinessException {
	    // Build order DTO and extract associated circuit IDs
	    OrderDto orderDto = orderService.getOrderDto(order, null);
	    List<String> associatedCircuitIds = getAssociatedCircuitIds(orderDto);
	    
	    boolean allSubscriptionsActive = false;
	    Date latestSubscriptionDate = null;
	    
	    // Fetch related waiting orders and subscriptions
	    List<Long> relatedWaitingOrderIds = orderService.findWaitingOrders(order.getCode(), associatedCircuitIds);
	    List<Subscription> subscriptions = subscriptionService.findByCodes(associatedCircuitIds);
	    
	    List<Subscription> activeSubscriptions = new ArrayList<>();
	    
	    if (subscriptions != null && !subscriptions.isEmpty()) {
	        // True only if one subscription was found per circuit id and, as the loop below
	        // checks, each is ACTIVE. For example, 3 circuit ids with 2 subscriptions found gives
	        // false, even if both are active.
	        allSubscriptionsActive = subscriptions.size() == associatedCircuitIds.size();
	        for (Subscription subscription : subscriptions) {
	            if (subscription != null && subscription.getStatus() == SubscriptionStatusEnum.ACTIVE) {
	                // Keeps the newest subscription date among active subscriptions; isAfter
	                // ignores null dates, and the first non-null date wins against the initial
	                // null.
	                if (isAfter(subscription.getSubscriptionDate(), latestSubscriptionDate)) {
	                    latestSubscriptionDate = subscription.getSubscriptionDate();
	                }
	                activeSubscriptions.add(subscription);
	            } else {
	                allSubscriptionsActive = false;
	            }
	        }
	    }
	    
	    // Ids whose lookup returns null are dropped rather than failing the order.
	    List<Order> relatedWaitingOrders = relatedWaitingOrderIds.stream()
	            .map(orderService::findById)
	            .filter(Objects::nonNull)
	            .collect(Collectors.toList());
	    
	    // 1 - If there is no corresponding order and not all subscriptions active
	    if (!allSubscriptionsActive && relatedWaitingOrders.isEmpty()) {
	        // Recorded as a warning only; the order itself is left untouched.
	        warningOrders.add(order.getCode());
	        log.debug("Order {} remains in WAITING: dependencies not met (no active subscriptions, no related orders).", order.getCode());
	        return;
	    }

	    // 2 - If all subscriptions are active
	    if (allSubscriptionsActive) {
	        Date lastEffectiveDate = getOrderBillingEffectiveDate(order);
	        // The date only moves forward. If the newest subscription date is not after the
	        // order's current Effect_Date, null is passed, the XML is kept as it is, and the order
	        // is simply released with priority 9 and no delay.
	        Date newEffectiveDate = isAfter(latestSubscriptionDate, lastEffectiveDate) ? latestSubscriptionDate : null;
	        updateEffectiveDateAndReprocess(order, newEffectiveDate, reprocessedOrders, 9, 0);
	        log.debug("Order {} released (all subscriptions active, effective date updated).", order.getCode());
	        return;
	    }

	    // 3 - No active subscriptions
	    if (activeSubscriptions.isEmpty()) {
	        // Reached when related waiting orders exist but no subscription is active. All orders
	        // are aligned on the latest Effect_Date among them. Related orders go first with
	        // priority 9 and no delay; the base order follows with priority 0 and delay 120000.
	        Date lastEffectiveDate = computeLatestEffectiveDate(order, relatedWaitingOrders);
	        updateEffectiveDate(relatedWaitingOrders, lastEffectiveDate, reprocessedOrders, 9, 0);
	        updateEffectiveDateAndReprocess(order, lastEffectiveDate, reprocessedOrders, 0, 120000);
	        log.debug("Order {} reprocessed (no active subscriptions, used latest related order effective date).", order.getCode());
	        return;
	    }

	    // 4 - Subscriptions and corresponding waiting orders
	    Date lastEffectiveDate = computeLatestEffectiveDate(order, relatedWaitingOrders);

	    if (isAfter(latestSubscriptionDate, lastEffectiveDate)) {
	        lastEffectiveDate = latestSubscriptionDate;
	    }

	    updateEffectiveDate(relatedWaitingOrders, lastEffectiveDate, reprocessedOrders, 9, 0);
	    updateEffectiveDateAndReprocess(order, lastEffectiveDate, reprocessedOrders, 0, 120000);
	    log.debug("Order {} reprocessed (mixed active subscriptions and related waiting orders).", order.getCode());
	}

	/**
	 * Builds a human-readable warning report for orders that remain in WAITING state.
	 */
	private String buildWarningReport(List<String> warningOrders) {
	    // Returning an empty string leaves the final report holding only the error lines.
	    if (warningOrders == null || warningOrders.isEmpty()) {
	        return "";
	    }

	    StringBuilder report = new StringBuilder();
	    for (String orderCode : warningOrders) {
	        // These lines end with the platform line separator, while error lines in execute end
	        // with "\n".
	        report.append("Warning Order : ")
	              .append(orderCode)
	              .append(": Associated circuits are not all active and no corresponding waiting order exists!")
	              .append(System.lineSeparator());
	    }
	    return report.toString();
	}

	/**
	 * Returns true if date1 is after date2. Null-safe helper.
	 */
	private boolean isAfter(Date date1, Date date2) {
	    // A null first date is never after anything, and a non-null date is after null. So
	    // isAfter(d, null) is true and isAfter(null, d) is false for any d.
	    if (date1 == null) {
	        return false;
	    }
	    if (date2 == null) {
	        return true;
	    }
	    return date1.after(date2);
	}

	/**
	 * Updates the effective date for a list of waiting orders and re-queues them.
	 */
	private void updateEffectiveDate(List<Order> waitingOrders, Date effectiveDate, List<String> reprocessedOrders, int priority, int delay) {
	    // The same priority and delay apply to every order in the list.
	    if (waitingOrders == null || waitingOrders.isEmpty()) {
	        log.debug("No waiting orders to update effective dates for.");
	        return;
	    }
	    for (Order order : waitingOrders) {
	        updateEffectiveDateAndReprocess(order, effectiveDate, reprocessedOrders, priority, delay);
	    }
	}
	
	/**
	 * Returns the latest Effect_Date found in the original messages of the base order and the related orders.
	 */
	private Date computeLatestEffectiveDate(Order baseOrder, List<Order> relatedOrders) {
	    // Starts from the base order's date; related orders whose date is null or unparsable never
	    // replace it.
	    Date latestDate = getOrderBillingEffectiveDate(baseOrder);

	    if (relatedOrders == null || relatedOrders.isEmpty()) {
	        return latestDate;
	    }

	    for (Order relatedOrder : relatedOrders) {
	        if (relatedOrder == null) continue;
	        Date relatedOrderDate = getOrderBillingEffectiveDate(relatedOrder);
	        if (isAfter(relatedOrderDate, latestDate)) {
	            latestDate = relatedOrderDate;
	        }
	    }

	    return latestDate;
	}

	/**
	 * @return the latest Effect_Date found in ORDER_ORIGINAL_MESSAGE of the given order,
	 *         or null if none can be parsed.
	 */
	private Date getOrderBillingEffectiveDate(Order order) {
	    if (order == null) {
	        log.debug("Skipping effective date extraction: order is null.");
	        return null;
	    }

	    String orderXml = (String) order.getCfValuesNullSafe().getValue(OrderCFsEnum.ORDER_ORIGINAL_MESSAGE.name());
	    if (StringUtils.isBlank(orderXml)) {
	        log.debug("No ORDER_ORIGINAL_MESSAGE found for order {}", order.getCode());
	        return null;
	    }

	    // Matches all Effect_Date elements
	    Pattern pattern = Pattern.compile("<Effect_Date>(.*?)</Effect_Date>", Pattern.DOTALL);
	    Matcher matcher = pattern.matcher(orderXml);

	    Date latestEffectiveDate = null;
	    while (matcher.find()) {
	        String dateStr = matcher.group(1).trim();
	        try {
	            // A value that fails to parse is logged and skipped, and the other Effect_Date
	            // elements are still considered; the result is null if none parse.
	            Date effectDate = DateUtils.parseDateWithPattern(dateStr, "dd/MM/yyyy HH:mm:ss");
	            if (isAfter(effectDate, latestEffectiveDate)) {
	                latestEffectiveDate = effectDate;
	            }
	        } catch (Exception e) {
	            log.warn("Failed to parse <Effect_Date> '{}' for order {}: {}", dateStr, order.getCode(), e.getMessage());
	        }
	    }

	    return latestEffectiveDate;
	}

	/**
	 * Updates the <Effect_Date> tags in the order XML, saves the order,
	 * marks it as in progress and re-queues it if not already done.
	 */
	private void updateEffectiveDateAndReprocess(Order order, Date newDate, List<String> reprocessedOrders, int priority, int delay) {
	    // Skips orders already released in this run, for example one released as a related order
	    // and met again in the outer loop, and any order no longer WAITING.
	    if (reprocessedOrders.contains(order.getCode()) || order.getStatus() != OrderStatusEnum.WAITING) {
	        return;
	    }
	    // A null date means release without touching the stored XML.
	    if (newDate != null) {
		    String xmlOrder = (String) order.getCfValue(OrderCFsEnum.ORDER_ORIGINAL_MESSAGE.name());
		    if (StringUtils.isBlank(xmlOrder)) {
		        throw new BusinessException("The ORDER_ORIGINAL_MESSAGE custom field is missing for order "
		                + order.getCode());
		    }
		    String formattedDate = DateUtils.formatDateWithPattern(newDate, "dd/MM/yyyy HH:mm:ss");
		    // Every Effect_Date element gets the same formatted date. That date holds no $ or
		    // backslash, so replaceAll inserts it literally.
		    xmlOrder = xmlOrder.replaceAll("<Effect_Date>.*?</Effect_Date>", "<Effect_Date>" + formattedDate + "</Effect_Date>");
		    order.getCfValuesNullSafe().setValue(OrderCFsEnum.ORDER_ORIGINAL_MESSAGE.name(), xmlOrder);
		    // Saved before releaseOrder, which reloads the order DTO by code.
		    orderService.update(order);
	    } 
	    releaseOrder(order, priority, delay);
	    // Added only after release succeeds. If release throws, the code is not recorded and the
	    // exception reaches the catch in execute.
	    reprocessedOrders.add(order.getCode());
	}
	
	/**
	 * Marks the order in progress with a RELEASE processing type, sets its release status to
	 * PENDING with a description, then queues the DTO with the given priority and delay.
	 */
	private void releaseOrder(Order order, int priority, int delay) {
	    // Get OrderDto
	    OrderDto orderDto = orderService.getOrderDto(order.getCode());
	    
	    // Get appropriate order API handler
	    BaseOrderApi baseOrderApi = orderApi.getOrderApi(orderDto);
	    
	    // Update order status to IN_PROGRESS
	    orderDto.setProcessingType(OrderProcessingTypeEnum.RELEASE);
	    baseOrderApi.updateOrderStatus(baseOrderApi::setInProgressStatus, orderDto);
	    
	    // Set release parameters
	    orderDto.setReleaseStatus(OrderStatusEnum.PENDING);
	    orderDto.setReleaseDescription("Released from Process Waiting Orders job");
	    
	    // Send to queue with parameters
	    utilService.sendToOrderQueue(orderDto, priority, delay);
	}
	
	
	/**
	 * UG orders take circuit ids from line associations, OMS orders take them from ASSOCCIRCID
	 * attributes, and any other ordering system yields an empty list. Blank values are dropped,
	 * and duplicates are kept.
	 */
	public List<String> getAssociatedCircuitIds(OrderDto orderDto) {
	    if (orderDto == null || orderDto.getOrderLines() == null) {
	        return Collections.emptyList();
	    }

	    List<String> associatedCircuitIds = new ArrayList<>();

	    if (OrderingSystemEnum.UG.getCode().equals(orderDto.getOrderingSystem())) {
	        for (OrderLineDto orderLine : orderDto.getOrderLines()) {
	            // Lines with a null or empty association list add nothing.
	            if (orderLine.getAssociations() != null && !orderLine.getAssociations().isEmpty()) {
	                for (AssociationDto association : orderLine.getAssociations()) {
	                    String circuitId = association.getAssociatedCircuitId();
	                    if (StringUtils.isNotBlank(circuitId)) {
	                        associatedCircuitIds.add(circuitId);
	                    }
	                }
	            }
	        }
	    } else if (OrderingSystemEnum.OMS.getCode().equals(orderDto.getOrderingSystem())) {
	        associatedCircuitIds = orderDto.getOrderLines().stream()
	            .filter(line -> line.getAttributes() != null)
	            .flatMap(line -> line.getAttributes().stream())
	            .filter(attr -> "ASSOCCIRCID".equals(attr.getCode()))
	            .map(AttributeDto::getValue)
	            .filter(StringUtils::isNotBlank)
	            .collect(Collectors.toList());
	    }

	    return associatedCircuitIds;
	}
}
