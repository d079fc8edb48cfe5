/*
 * Answers two quotation requests by pricing service templates against the tariff rows that
 * TariffService.getMatchingTariffs returns. listServiceCharges prices each active service instance
 * of a subscription for its customer, at the instance's last service parameters. listQuotes prices
 * each requested bill code with no customer, at the request's attributes, for the first offer that
 * has tariff rows for it. Both take the first one-shot tariff as the connection amount and the
 * first recurring tariff, scaled to a year by its calendar, as the annual rental, and render both
 * with the application provider's rounding. Validation failures write the error code and message
 * onto the request before throwing, which is where storeRequest reads them when it records the
 * request and its answer.
 */
package com.valrara.service.quotation;

import com.valrara.commons.enums.ChargeTypeEnum;
import com.valrara.commons.enums.QuoteTypeEnum;
import com.valrara.commons.enums.customfields.ServiceParametersCFEnum;
import com.valrara.commons.enums.customtables.QuotationRequestCustomTableEnum;
import com.valrara.commons.enums.customtables.ValidTariffCustomTableEnum;
import com.valrara.service.billing.impl.SubscriptionService;
import com.valrara.service.commons.UtilService;
import com.valrara.service.rating.ServiceParameterService;
import com.valrara.service.tariff.TariffService;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.Stateless;
import javax.inject.Inject;
import javax.persistence.EntityManager;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.commons.DateUtils;
import org.cyberix.api.commons.Utils;
import org.cyberix.api.commons.ErrorEnum;
import org.cyberix.api.dto.BaseDto;
import org.cyberix.api.dto.quotation.PriceDto;
import org.cyberix.api.dto.quotation.QuoteDetailsDto;
import org.cyberix.api.dto.quotation.QuotePricingResultDto;
import org.cyberix.api.dto.quotation.QuotesRequestDto;
import org.cyberix.api.dto.quotation.QuotesResponseDto;
import org.cyberix.api.dto.quotation.ServiceChargeAttributeDto;
import org.cyberix.api.dto.quotation.ServiceChargesRequestDto;
import org.cyberix.api.dto.quotation.ServiceChargesResponseDto;
import org.cyberix.api.dto.quotation.SubscriberServiceChargesDto;
import org.cyberix.model.billing.InstanceStatusEnum;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.catalog.Calendar;
import org.cyberix.model.catalog.OfferTemplate;
import org.cyberix.model.catalog.ServiceTemplate;
import org.cyberix.model.crm.Customer;
import org.cyberix.model.crm.Provider;
import org.cyberix.service.catalog.impl.CalendarService;
import org.cyberix.service.custom.CustomTableService;
import org.cyberix.util.ApplicationProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Quotation: a subscriber's service charges and quotes for bill codes, priced from the matching tariffs.
 */
@Stateless
public class QuotationService {

    /**
     * Used only when storing a request fails.
     */
    private final Logger log = LoggerFactory.getLogger(getClass());

    @Inject
    private SubscriptionService subscriptionService;

    @Inject
    private ServiceParameterService serviceParameterService;

    @Inject
    private TariffService tariffService;

    @Inject
    private CalendarService calendarService;

    @Inject
    private CustomTableService customTableService;

    @Inject
    private UtilService utilService;

    /**
     * Its rounding scale and rounding mode decide how format renders every amount in both answers.
     */
    @Inject
    @ApplicationProvider
    private Provider appProvider;

    /**
     * One entry per active service instance of the subscription: its bill code, the one-shot and recurring charges of
     * its matching tariffs and its service parameters.
     */
    public ServiceChargesResponseDto listServiceCharges(ServiceChargesRequestDto request) {
        // This is checked before the lookup, so a blank id answers BAD_REQUEST_MISSING_PARAMETER
        // and never NOT_FOUND.
        if (StringUtils.isBlank(request.getServiceId())) {
            throw error(request, ErrorEnum.BAD_REQUEST_MISSING_PARAMETER, "Service_ID is missing");
        }
        Subscription subscription = subscriptionService.findByCode(request.getServiceId());
        if (subscription == null) {
            throw error(request, ErrorEnum.NOT_FOUND, "Subscription " + request.getServiceId() + " not found");
        }
        // The customer lets getMatchingTariffs pick the customer's own tariff plan for the offer.
        // Without such a plan it falls back to the offer's default plan.
        Customer customer = subscription.getUserAccount().getBillingAccount().getCustomerAccount().getCustomer();
        // One instant serves every instance, so all tariffs and rental calendars are evaluated at
        // the same date.
        Date date = new Date();
        // Only ACTIVE instances are listed, ordered by id, so entries come out in a stable order.
        List<ServiceInstance> serviceInstances = subscriptionService.getEntityManager()
                .createQuery("from ServiceInstance si where si.subscription = :subscription and si.status = :status order by si.id", ServiceInstance.class)
                .setParameter("subscription", subscription).setParameter("status", InstanceStatusEnum.ACTIVE).getResultList();

        ServiceChargesResponseDto response = new ServiceChargesResponseDto();
        for (ServiceInstance serviceInstance : serviceInstances) {
            Map<String, Object> parameters = serviceParameterService.getLastServiceParameters(serviceInstance);
            // An instance without parameters is still priced. Every attribute column of the tariff
            // must then be empty (the IS NULL criterion), and the entry has no attributes.
            parameters = parameters == null ? new HashMap<>() : parameters;
            // Both lookups share customer, offer, template, parameters and date; only the charge
            // type differs, O for the connection and R for the rental.
            Map<String, Object> oneShot = getTariff(customer, subscription.getOffer(), serviceInstance.getServiceTemplate(), ChargeTypeEnum.O, parameters, date);
            Map<String, Object> recurring = getTariff(customer, subscription.getOffer(), serviceInstance.getServiceTemplate(), ChargeTypeEnum.R, parameters, date);

            SubscriberServiceChargesDto serviceCharges = new SubscriberServiceChargesDto();
            serviceCharges.setServiceInstanceId(serviceInstance.getId());
            serviceCharges.setBillCode(serviceInstance.getServiceTemplate().getCode());
            // Without a matching tariff the description and amount stay unset; the recurring
            // branch below follows the same rule.
            if (oneShot != null) {
                serviceCharges.setOneShotChargeDescription((String) oneShot.get(ValidTariffCustomTableEnum.DESCRIPTION.getLabel()));
                serviceCharges.setServiceConnectionAmount(format(connectionAmount(oneShot)));
            }
            if (recurring != null) {
                serviceCharges.setRecurringChargeDescription((String) recurring.get(ValidTariffCustomTableEnum.DESCRIPTION.getLabel()));
                serviceCharges.setAnnualServiceRental(format(annualRental(recurring, date)));
            }
            // A null parameter value gives an attribute with a null value, not the text "null".
            parameters.forEach((code, value) -> serviceCharges.addAttribute(new ServiceChargeAttributeDto(code, value == null ? null : value.toString())));
            response.getServiceCharges().add(serviceCharges);
        }
        return response;
    }

    /**
     * One quote per bill code with its prices at the request's attributes: one price (SINGLE), or one per bandwidth
     * (MULTIBW) or class of service (MULTICOS) that the bill code's tariffs name.
     */
    public QuotesResponseDto listQuotes(QuotesRequestDto request) {
        // An empty list or any blank bill code rejects the whole request before any lookup, so
        // there is never a partial answer.
        if (request.getBillCodes().isEmpty() || request.getBillCodes().stream().anyMatch(StringUtils::isBlank)) {
            throw error(request, ErrorEnum.BAD_REQUEST_MISSING_PARAMETER, "Bill_Code is missing");
        }
        QuoteTypeEnum quoteType;
        try {
            // A code that fromCode rejects with IllegalArgumentException becomes
            // BAD_REQUEST_INVALID_VALUE, carrying that exception's message.
            quoteType = QuoteTypeEnum.fromCode(request.getQuoteType());
        } catch (IllegalArgumentException e) {
            throw error(request, ErrorEnum.BAD_REQUEST_INVALID_VALUE, e.getMessage());
        }
        // Insertion order follows the attributes, and a repeated code keeps its last value. The
        // map is shared by every bill code, and in a variant quote its variant column is
        // overwritten for each variant.
        Map<String, Object> parameters = new LinkedHashMap<>();
        request.getAttributes().forEach(attribute -> parameters.put(attribute.getCode(), attribute.getValue()));
        // This label is also spliced into the native query below as a column name. Null means one
        // price at the attributes as given.
        String variantColumn = quoteType == QuoteTypeEnum.MULTIBW ? ServiceParametersCFEnum.BANDWIDTH.getLabel()
                : quoteType == QuoteTypeEnum.MULTICOS ? ServiceParametersCFEnum.CLASS_OF_SERVICE.getLabel() : null;
        EntityManager entityManager = customTableService.getEntityManager();
        Date date = new Date();

        QuotesResponseDto response = new QuotesResponseDto();
        for (String billCode : request.getBillCodes()) {
            // A bill code is a service template code; an unknown one fails the whole request.
            ServiceTemplate serviceTemplate = utilService.findByCode(ServiceTemplate.class, billCode);
            if (serviceTemplate == null) {
                throw error(request, ErrorEnum.NOT_FOUND, "Bill code " + billCode + " not found");
            }
            // The bill code's offer: the first that has tariffs for it
            List<?> offerIds = entityManager.createNativeQuery("SELECT DISTINCT offer_id FROM " + ValidTariffCustomTableEnum.getCustomTableCode()
                    + " WHERE service_id = :serviceId ORDER BY offer_id").setParameter("serviceId", serviceTemplate.getId()).getResultList();
            QuoteDetailsDto quote = new QuoteDetailsDto();
            quote.setBillCode(billCode);
            // A bill code with no tariff rows still gets a quote, with an empty price list.
            if (!offerIds.isEmpty()) {
                // The lowest offer id wins: if rows exist for offers 12 and 7, offer 7 is used.
                // The id goes through Number.longValue, so whatever numeric type the native query
                // returns is accepted.
                OfferTemplate offer = entityManager.find(OfferTemplate.class, ((Number) offerIds.get(0)).longValue());
                if (variantColumn == null) {
                    quote.getPrice().addAll(priceQuote(offer, serviceTemplate, parameters, date).getPrices());
                } else {
                    // These are the distinct non-null values of the variant column among this
                    // offer's rows for the service, sorted; each is priced in turn.
                    List<?> variants = entityManager.createNativeQuery("SELECT DISTINCT " + variantColumn + " FROM " + ValidTariffCustomTableEnum.getCustomTableCode()
                            + " WHERE service_id = :serviceId AND offer_id = :offerId AND " + variantColumn + " IS NOT NULL ORDER BY 1")
                            .setParameter("serviceId", serviceTemplate.getId()).setParameter("offerId", offer.getId()).getResultList();
                    for (Object variant : variants) {
                        // The variant replaces any request value for that attribute, so
                        // getMatchingTariffs matches rows on exactly this variant.
                        parameters.put(variantColumn, variant);
                        // priceQuote yields at most one price, so a variant with no matching
                        // tariff adds nothing. For example, bandwidths 10M and 100M give at most
                        // two prices.
                        for (PriceDto price : priceQuote(offer, serviceTemplate, parameters, date).getPrices()) {
                            // Only the attribute being varied is filled; the other field is set to
                            // null.
                            price.setBandwidth(quoteType == QuoteTypeEnum.MULTIBW ? (String) variant : null);
                            price.setClassOfService(quoteType == QuoteTypeEnum.MULTICOS ? (String) variant : null);
                            quote.getPrice().add(price);
                        }
                    }
                }
            }
            response.getQuotes().add(quote);
        }
        return response;
    }

    /**
     * Keeps the request with its answer (null after a failure). A failure to store is logged, so that it never
     * replaces the request's own outcome.
     */
    public void storeRequest(BaseDto request, BaseDto response) {
        // Building the values sits inside the try as well, so an XML conversion failure is also
        // only logged.
        try {
            Map<String, Object> values = new HashMap<>();
            values.put(QuotationRequestCustomTableEnum.REQUEST_DATE.getLabel(), new Date());
            values.put(QuotationRequestCustomTableEnum.REQUEST.getLabel(), Utils.getXmlFromDto(request));
            values.put(QuotationRequestCustomTableEnum.RESPONSE.getLabel(), Utils.getXmlFromDto(response));
            // The error code is stored by its enum name; it is null when the request is null or
            // carries no error.
            values.put(QuotationRequestCustomTableEnum.ERROR_CODE.getLabel(), request == null || request.getErrorCode() == null ? null : request.getErrorCode().name());
            values.put(QuotationRequestCustomTableEnum.ERROR_MESSAGE.getLabel(), request == null ? null : request.getErrorMessage());
            customTableService.create(QuotationRequestCustomTableEnum.getCustomTableCode(), values);
        } catch (Exception e) {
            log.error("Cannot store the quotation request {}", request, e);
        }
    }

    /**
     * The connection amount and annual rental of the bill code at the attributes, and their price when a tariff
     * matches.
     */
    private QuotePricingResultDto priceQuote(OfferTemplate offer, ServiceTemplate serviceTemplate, Map<String, Object> parameters, Date date) {
        // When neither charge type matches, the empty result is returned and the caller adds no
        // price.
        QuotePricingResultDto result = new QuotePricingResultDto();
        // With a null customer, getMatchingTariffs skips the customer plan lookup and uses the
        // offer's default plan.
        Map<String, Object> oneShot = getTariff(null, offer, serviceTemplate, ChargeTypeEnum.O, parameters, date);
        Map<String, Object> recurring = getTariff(null, offer, serviceTemplate, ChargeTypeEnum.R, parameters, date);
        if (oneShot == null && recurring == null) {
            return result;
        }
        // One price holds both amounts, and either may stay unset. The result also keeps the
        // unformatted amounts.
        PriceDto price = new PriceDto();
        if (oneShot != null) {
            result.setConnectionAmount(connectionAmount(oneShot));
            price.setServiceConnectionAmount(format(result.getConnectionAmount()));
        }
        if (recurring != null) {
            result.setAnnualRental(annualRental(recurring, date));
            price.setAnnualServiceRental(format(result.getAnnualRental()));
        }
        result.getPrices().add(price);
        return result;
    }

    /** The best matching tariff of the charge type at the date, or null. */
    private Map<String, Object> getTariff(Customer customer, OfferTemplate offer, ServiceTemplate serviceTemplate, ChargeTypeEnum chargeType,
            Map<String, Object> parameters, Date date) {
        // The call uses quantity one, no period (validity is checked at the date) and no quantity
        // band. The first row is the latest-starting valid row with the lowest priority, which
        // matches getMatchingTariffs' ordering.
        List<Map<String, Object>> tariffs = tariffService.getMatchingTariffs(customer, offer, serviceTemplate, chargeType, BigDecimal.ONE, date, null, parameters, false);
        return tariffs.isEmpty() ? null : tariffs.get(0);
    }

    private BigDecimal connectionAmount(Map<String, Object> tariff) {
        // The price column is returned as stored; a null gives a null amount, which format turns
        // into null.
        return (BigDecimal) tariff.get(ValidTariffCustomTableEnum.PRICE.getLabel());
    }

    /** A recurring tariff's price is per period of its calendar: times the periods of a year from the date's one. */
    private BigDecimal annualRental(Map<String, Object> tariff, Date date) {
        BigDecimal price = (BigDecimal) tariff.get(ValidTariffCustomTableEnum.PRICE.getLabel());
        // Without a recurring calendar, the price is taken as already annual.
        BigInteger calendarId = (BigInteger) tariff.get(ValidTariffCustomTableEnum.REC_CALENDAR.getLabel());
        if (calendarId == null) {
            return price;
        }
        Calendar calendar = calendarService.findById(calendarId.longValue());
        // The year is counted from the start of the date's period. With monthly periods starting
        // on the 1st, 15 March gives periods starting 1 March through 1 February, which is 12, so
        // a price of 10 gives 120.
        Date periodStart = calendar.previousCalendarDate(date);
        Date yearEnd = DateUtils.addYearsToDate(periodStart, 1);
        int periods = 0;
        // A period that starts before yearEnd counts whole. Weekly periods from a Monday give 53,
        // because the 53rd starts on day 364 of a 365-day year.
        for (Date start = periodStart; start.before(yearEnd); start = calendar.nextCalendarDate(start)) {
            periods++;
        }
        return price.multiply(BigDecimal.valueOf(periods));
    }

    private String format(BigDecimal amount) {
        // For example, rounding 2 with HALF_UP renders 120.005 as "120.01"; toPlainString keeps
        // exponent notation out.
        return amount == null ? null : amount.setScale(appProvider.getRounding(), appProvider.getRoundingMode().getRoundingMode()).toPlainString();
    }

    /** Sets the error on the request, for the REST answer, and gives the exception to throw. */
    private BusinessException error(BaseDto request, ErrorEnum errorCode, String message) {
        // The request is changed in place so the stored request carries the error; the caller
        // throws the returned exception.
        request.setErrorCode(errorCode);
        request.setErrorMessage(message);
        return new BusinessException(message);
    }
}
