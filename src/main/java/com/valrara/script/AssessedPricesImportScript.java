/*
 * Replaces the special assessed price on one service instance with the price from an imported
 * record. It reads the record from the context and finds the billing account and subscription by
 * code. It then picks exactly one service instance and the service-parameter value in force at the
 * effective date. That value must be open-ended, must already have started and must hold the
 * expected old price. The service parameter service then saves a new period from the effective
 * date with the new price, and any failed check throws BusinessException before that save.
 */
package com.valrara.script;

import com.valrara.commons.enums.customfields.ServiceInstanceCFsEnum;
import com.valrara.commons.enums.customfields.ServiceParametersCFEnum;
import com.valrara.service.commons.UtilService;
import com.valrara.service.rating.ServiceParameterService;

import java.math.BigDecimal;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.api.commons.DateUtils;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.Subscription;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.service.billing.impl.BillingAccountService;
import org.cyberix.service.billing.impl.SubscriptionService;
import org.cyberix.service.script.Script;

/**
 * Parse and process EIR-specific Assessed Prices file structure <br/>
 */
@Stateless
public class AssessedPricesImportScript extends Script {

    private static final long serialVersionUID = -3467788957890975126L;

    @Inject
    private BillingAccountService billingAccountService;

    @Inject
    private SubscriptionService subscriptionService;

    @Inject
    private UtilService utilService;

    @Inject
    private ServiceParameterService serviceParameterService;

    @Override
    public void execute(Map<String, Object> initContext) throws BusinessException {
        // The record fields must already have the types cast below (String, Date, BigDecimal); a
        // field of another type fails with ClassCastException here.
        Map<String, Object> assessedPriceLine = (Map<String, Object>) initContext.get(CONTEXT_RECORD);

        String billingAccountCode = (String) assessedPriceLine.get("billing_account_code");
        String subscriptionCode = (String) assessedPriceLine.get("subscription_code");
        String serviceId = (String) assessedPriceLine.get("service_id");
        String serviceCode = (String) assessedPriceLine.get("service_code");
        Date effectiveDate = (Date) assessedPriceLine.get("effective_date");
        BigDecimal oldPrice = (BigDecimal) assessedPriceLine.get("old_price");
        BigDecimal newPrice = (BigDecimal) assessedPriceLine.get("new_price");
        // A missing new price leaves the text null, and that null is what the final save stores
        // under the price label.
        String newPriceTxt = newPrice == null ? null : newPrice.toString();

        // Get Billing Account
        BillingAccount ba = billingAccountService.findByCode(billingAccountCode);
        // The billing account is only checked to exist; nothing below uses it.
        if (ba == null) {
            throw new BusinessException("BillingAccount '" + billingAccountCode + "' not found");
        }

        // Get subscription
        Subscription subscription = subscriptionService.findByCode(subscriptionCode);
        if (subscription == null) {
            throw new BusinessException("Subscription '" + subscriptionCode + "' not found");
        }

        // Get service
        ServiceInstance siMatched = null;
        // With a blank service ID, instances match on template code alone; otherwise the
        // unique-identifier custom field must match and the template code must then agree. A
        // second match throws either way, so two instances of the same code and no ID are
        // rejected.
        for (ServiceInstance serviceInstance : subscription.getServiceInstances()) {

            // Look up for a matching service ID
            if (StringUtils.isBlank(serviceId)) {

                if (serviceInstance.getServiceTemplate().getCode().equalsIgnoreCase(serviceCode)) {
                    if (siMatched != null) {
                        throw new BusinessException("Subscription '" + subscriptionCode + "' has more than one service of type '" + serviceCode + "'. Specify a service ID to be precise.");
                    }
                    siMatched = serviceInstance;
                }

            } else {

                // The identifier is compared case-insensitively; instances without this custom
                // field give null and never match.
                String serviceUniqueId = (String) serviceInstance.getCfValue(ServiceInstanceCFsEnum.SERVICE_UNIQUE_IDENTIFIER.name());

                if (serviceId.equalsIgnoreCase(serviceUniqueId)) {
                    if (!serviceInstance.getServiceTemplate().getCode().equalsIgnoreCase(serviceCode)) {
                        throw new BusinessException("Subscription '" + subscriptionCode + "' service by ID '" + serviceId + "' does not match service type '" + serviceCode + "'");
                    }
                    if (siMatched != null) {
                        throw new BusinessException("Subscription '" + subscriptionCode + "' has more than one service with ID '" + serviceId + "'");
                    }
                    siMatched = serviceInstance;
                }
            }
        }
        if (siMatched == null) {
            // Both the ID and the code appear in the message, because either rule may have been
            // the one in use.
            throw new BusinessException("Subscription '" + subscriptionCode + "' has no matching services by ID '" + serviceId + "' or code '" + serviceCode + "'");
        }

        // Get latest/current active service parameters for a given effective date
        @SuppressWarnings("unchecked")
        List<CustomFieldValue> cfValues = siMatched.getCfValuesNullSafe().getValuesByCode().get(ServiceInstanceCFsEnum.SERVICE_PARAMETERS.name());
        if (cfValues == null) {
            throw new BusinessException("Subscription '" + subscriptionCode + "' service '" + siMatched.getId() + "' has no service parameters");
        }
        // Candidates are values with no period, or whose period corresponds to the effective date
        // and has a duration; the one with the highest priority wins. For example, priorities 1
        // and 3 both covering the date select priority 3.
        Optional<CustomFieldValue> lastCfvOptional = cfValues.stream().filter(cfv -> (cfv.getPeriod() == null || (cfv.getPeriod().isCorrespondsToPeriod(effectiveDate, null, false) && !cfv.getPeriod().hasNoDuration()))).max(Comparator.comparing(CustomFieldValue::getPriority));

        // An empty result means no value covers the effective date, which the message reports as
        // terminated parameters.
        if (lastCfvOptional.isEmpty()) {
            throw new BusinessException("Subscription '" + subscriptionCode + "' service '" + siMatched.getId() + "' has terminated service parameters");
        }

        // Verify latest service parameters are open ended and starting before effective date
        CustomFieldValue lastCfv = lastCfvOptional.get();
        // Values without a period pass the filter, but they cannot be split at the effective date,
        // so they are refused here.
        if (lastCfv.getPeriod() == null) {
            throw new BusinessException("Subscription '" + subscriptionCode + "' service '" + siMatched.getId() + "' has service parameters without a period, which cannot be closed at the effective date");
        }
        // Only an open-ended period can be closed and followed by the new one; one with an end
        // date is refused.
        if (lastCfv.getPeriod().getTo() != null) {
            throw new BusinessException("Subscription '" + subscriptionCode + "' service '" + siMatched.getId() + "' has terminated service parameters");
        }

        // Checked again with the one-argument overload; a failure is reported as a period that
        // starts after the effective date.
        if (!lastCfv.getPeriod().isCorrespondsToPeriod(effectiveDate)) {
            throw new BusinessException("Subscription '" + subscriptionCode + "' service '" + siMatched.getId() + "' has service parameters which period '" + lastCfv.getPeriod() + "' is later than requested effective date '"
                    + DateUtils.formatAsDate(effectiveDate) + "'");
        }

        // Verify latest service parameters has a matching special assessed fee
        CustomFieldTemplate serviceParameterCFT = serviceParameterService.getServiceParametersCFT();
        // The chosen value is a map, and only its first entry is used: that String is deserialized
        // by the service-parameters template into a map keyed by label. An empty value map makes
        // next() throw NoSuchElementException.
        Map<String, Object> serviceParams = serviceParameterCFT.deserializeMultiValue((String) ((Map<String, Object>) lastCfv.getValue()).values().iterator().next(), null);
        if (StringUtils.isBlank((String) serviceParams.get(ServiceParametersCFEnum.AMT.getLabel()))) {
            throw new BusinessException("Subscription '" + subscriptionCode + "' service '" + siMatched.getId() + "' service parameters for period '" + lastCfv.getPeriod() + "' have no special assessed price specified");
        }

        // The stored price is text, and non-numeric text throws NumberFormatException here.
        BigDecimal oldPriceExisting = new BigDecimal((String) serviceParams.get(ServiceParametersCFEnum.AMT.getLabel()));
        // compareTo ignores scale, so 10.0 and 10.00 count as equal; a different old price stops
        // the update.
        if (oldPrice.compareTo(oldPriceExisting) != 0) {
            throw new BusinessException("Subscription '" + subscriptionCode + "' service '" + siMatched.getId() + "' service parameters for period '" + lastCfv.getPeriod() + "' have special assessed price '" + oldPriceExisting
                    + "' that is different from expected one '" + oldPrice + "'");
        }

        // Make changes to service parameters - adding new period with a new price
        serviceParameterService.saveOrUpdateServiceParameters(siMatched, effectiveDate, false, Collections.singletonMap(ServiceParametersCFEnum.AMT.getLabel(), newPriceTxt));
    }
}
