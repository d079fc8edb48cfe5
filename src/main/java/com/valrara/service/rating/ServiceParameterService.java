/*
 * Turns a service's dated SERVICE_PARAMETERS custom field versions into rating periods and SLA
 * periods, and writes newly computed parameter values back onto a service or charge instance. Each
 * version holds its whole parameter set as one serialized string, which is read and written
 * through a single cached custom field template. For rating and SLA, versions are first cloned,
 * then shifted from the technical termination day onto the business liability date, then rebuilt
 * into a start-sorted timeline. Rating periods merge neighbours with equal parameters, while SLA
 * periods merge runs that share an SLA indicator. Writing either edits the selected version in
 * place or splits it at the value date.
 */
package com.valrara.service.rating;

import com.valrara.commons.enums.customfields.ServiceInstanceCFsEnum;
import com.valrara.commons.enums.customfields.ServiceParametersCFEnum;
import com.valrara.exception.ServiceParameterAddedException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.exception.NoChargeException;
import org.cyberix.api.commons.DateUtils;
import org.cyberix.api.dto.rating.LiabilityTerminationDates;
import org.cyberix.api.dto.rating.RatingGroupContextDto;
import org.cyberix.api.dto.rating.RatingProcessingContextDto;
import org.cyberix.api.dto.rating.SLAParametersDto;
import org.cyberix.api.dto.rating.ServiceRatingParametersDto;
import org.cyberix.model.BusinessEntity;
import org.cyberix.model.DatePeriod;
import org.cyberix.model.IAuditable;
import org.cyberix.model.ICustomFieldEntity;
import org.cyberix.model.billing.ServiceInstance;
import org.cyberix.model.billing.WalletOperation;
import org.cyberix.model.crm.CustomFieldTemplate;
import org.cyberix.model.crm.custom.CustomFieldValue;
import org.cyberix.service.crm.impl.CustomFieldTemplateService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
public class ServiceParameterService {

    /**
     * Filled once by getServiceParametersCFT and never reset in this class; being static, it is
     * shared by every pooled instance of this bean.
     */
    private static CustomFieldTemplate serviceParamsCFT = null;

    @Inject
    private CustomFieldTemplateService cftService;

    private final Logger log = LoggerFactory.getLogger(getClass());

    /*
     * split the rating periods based on the service parameters date period
     */
    public List<ServiceRatingParametersDto> splitRatingServiceParameters(Date minDateFrom, Date maxDateTo, List<CustomFieldValue> serviceParameters) {

    	// The rental liability date decides which timeline day is moved to the business
    	// termination date.
    	List<CustomFieldValue> serviceParameterTimeline =
    			buildServiceParameterTimeline(serviceParameters, ServiceParametersCFEnum.RENTAL_LIABILITY_DATE);
    	
        return buildRatingPeriods(minDateFrom, maxDateTo, serviceParameterTimeline);
        
    }

    /*
     * split the sla periods based on the service parameters date period
     */
	public List<SLAParametersDto> splitSlaServiceParameters(Date minDateFrom, Date maxDateTo,
			List<CustomFieldValue> serviceParameters) {

		// These are the same timeline steps as for rating, but termination days are shifted using
		// the SLA premium liability date instead of the rental one.
		List<CustomFieldValue> serviceParameterTimeline =
	    		buildServiceParameterTimeline(serviceParameters, ServiceParametersCFEnum.RENTAL_SLA_PREMIUM_LIABILITY_DATE);
	    
	    return buildSlaPeriods(minDateFrom, maxDateTo, serviceParameterTimeline);
	    
	}

	/*
	 * Normalizes and rebuilds service parameter CF values into a clean timeline.
	 *
	 * This method clones the provided CF versions, adjusts them based on 
	 * business liability/termination logic, and rebuilds a continuous 
	 * non-overlapping timeline of service parameters.
	 */
	public List<CustomFieldValue> buildServiceParameterTimeline(List<CustomFieldValue> versions, ServiceParametersCFEnum liabilityDateField) {
		// Cloning comes first because normalization rewrites period dates with setFrom/setTo, and
		// working on copies leaves the caller's entity versions untouched.
		List<CustomFieldValue> timeline = cloneServiceParameters(versions);
		timeline = normalizeTerminationVersion(timeline, liabilityDateField);
		// The rebuild runs after normalization so that the shifted dates take part when starts and
		// ends are re-sorted and paired.
		timeline = rebuildServiceParameterTimeline(timeline);
		return timeline;
	}

	/**
	 * Walks the timeline from newest to oldest, growing a period backwards while parameters stay
	 * equal (QUANTITY ignored) and emitting it when they change. The newest period ends at the
	 * earlier of its own end and maxDateTo, and the oldest emitted period starts at minDateFrom.
	 * Example: A [d1,d32) and B [d32,open) with different values and range d15–d60 give B
	 * [d32,d60), then A [d15,d32), which are sorted back into date order.
	 */
	private List<ServiceRatingParametersDto> buildRatingPeriods(Date minDateFrom, Date maxDateTo, List<CustomFieldValue> serviceParameters) {
		
        if (serviceParameters == null || serviceParameters.isEmpty()) {
            return Collections.emptyList();
        }

        List<ServiceRatingParametersDto> ratingPeriods = new LinkedList<ServiceRatingParametersDto>();

        int size = serviceParameters.size();
        // This relies on the list being sorted by start date, as the rebuilt timeline is, so the
        // last element is the newest version.
        CustomFieldValue currentVersion = serviceParameters.get(size - 1);
        Date currentStart = currentVersion.getPeriod().getFrom();
        Date currentEnd = currentVersion.getPeriod().getTo() != null && maxDateTo.compareTo(currentVersion.getPeriod().getTo()) > 0 ? currentVersion.getPeriod().getTo() : maxDateTo;
        // Only the newest version's map is checked here; older versions are deserialized below
        // without this guard.
        if(currentVersion.getMapValue()==null || currentVersion.getMapValue().isEmpty()){
        	throw new NoChargeException("Unable to determine service attributes for dates " + DateUtils.formatDateWithPattern(minDateFrom, "yyyy-MM-dd") + " - " + DateUtils.formatDateWithPattern(maxDateTo, "yyyy-MM-dd"));
        }
        // Only the first map value is read, since each version carries its parameters as one
        // serialized string.
        Map<String, Object> currentParameters = getServiceParametersCFT().deserializeMultiValue((String) currentVersion.getMapValue().values().iterator().next(), null);

        for (int i = size - 2; i >= 0; i--) {

            CustomFieldValue previousVersion = serviceParameters.get(i);
            Map<String, Object> previousParameters = getServiceParametersCFT().deserializeMultiValue((String) previousVersion.getMapValue().values().iterator().next(), null);

            // Equal neighbours are merged: the end is kept and only the start moves back, so one
            // period can span several versions.
            if (!isServiceParametersEquals(currentParameters, previousParameters)) {

                // A version starting on or after the current end, for example beyond maxDateTo,
                // yields no period, yet its start still becomes the next end.
                if (currentStart.compareTo(currentEnd) < 0) {
                    ratingPeriods.add(new ServiceRatingParametersDto(currentStart, currentEnd, currentVersion.getPriority(), currentParameters));
                }

                // The next, older period ends where this one starts, which keeps the emitted
                // periods contiguous.
                currentEnd = currentStart;
            }

            currentParameters = previousParameters;
            currentStart = previousVersion.getPeriod().getFrom();
            currentVersion = previousVersion;
        }

        // The oldest run is clamped to minDateFrom rather than to its own start; if minDateFrom is
        // not before the end, nothing is added.
        if (minDateFrom.compareTo(currentEnd) < 0) {
            // The priority comes from the oldest version of the merged run, the same as for
            // periods emitted in the loop.
            ratingPeriods.add(new ServiceRatingParametersDto(minDateFrom, currentEnd, currentVersion.getPriority(), currentParameters));
        }

        // Periods were collected newest first, so they are sorted back into ascending start order.
        ratingPeriods.sort(Comparator.comparing(p -> p.getPeriod().getFrom()));
        return ratingPeriods;
    }

	/**
	 * Walks the timeline from oldest to newest, merging consecutive versions that share a trimmed
	 * SLA indicator into one period clipped to [ratingStart, ratingEnd]. A blank or missing
	 * indicator closes the open run and starts none. Example: 'G' [d1,d32), 'G' [d32,d60), then
	 * none [d60,open), with rating d15–d90, give one 'G' period [d15,d60).
	 */
	private List<SLAParametersDto> buildSlaPeriods(Date ratingStart, Date ratingEnd, List<CustomFieldValue> serviceParameters) {
        List<SLAParametersDto> slaPeriods = new ArrayList<>();

        String currentSlaIndicator = null;
        Date currentPeriodStart = null;
        Date currentPeriodEnd = null;

        for (CustomFieldValue serviceParameter : serviceParameters) {
            Map<String, Object> parameters = deserializeServiceParameters(serviceParameter);

            // trimToNull makes blank and whitespace-only indicators equal to a missing one.
            String slaIndicator = StringUtils.trimToNull((String) parameters.get(ServiceParametersCFEnum.SLA.getLabel()));

            if (!StringUtils.equals(currentSlaIndicator, slaIndicator)) {
                if (currentSlaIndicator != null) {
                    slaPeriods.add(new SLAParametersDto(new DatePeriod(currentPeriodStart, currentPeriodEnd), currentSlaIndicator));
                }

                if (slaIndicator != null) {
                    currentSlaIndicator = slaIndicator;
                    // Only the first version of a run sets its start, which is raised to
                    // ratingStart if it is earlier.
                    currentPeriodStart = serviceParameter.getPeriod().getFrom().before(ratingStart) ? ratingStart : serviceParameter.getPeriod().getFrom();
                    currentPeriodEnd = resolvePeriodEnd(serviceParameter.getPeriod().getTo(), ratingEnd);
                } else {
                    currentSlaIndicator = null;
                    currentPeriodStart = null;
                    currentPeriodEnd = null;
                }
            } else if (slaIndicator != null) {
                // With the same indicator, the run keeps its start and only its end moves to this
                // version's clipped end.
                currentPeriodEnd = resolvePeriodEnd(serviceParameter.getPeriod().getTo(), ratingEnd);
            }
        }

        // This flushes the run still open after the last version.
        if (currentSlaIndicator != null) {
            slaPeriods.add(new SLAParametersDto(new DatePeriod(currentPeriodStart, currentPeriodEnd), currentSlaIndicator));
        }

        return slaPeriods;
    }

	/**
	 * Finds the first version, in list order, whose liability field holds a non-blank date that
	 * parses with pattern dd/MM/yyyy HH:mm:ss. That version's start becomes the technical date and
	 * the parsed value becomes the business date. Every period bound on the technical date's
	 * calendar day is then set to the business date, in place. Example: a version starting on day
	 * 10 with liability day 3 now starts on day 3, and its predecessor ending on day 10 now ends
	 * on day 3.
	 */
	private List<CustomFieldValue> normalizeTerminationVersion(List<CustomFieldValue> versions, ServiceParametersCFEnum liabilityDateParameter) {
		if (versions == null || versions.isEmpty()) {
			return Collections.emptyList();
		}

		Date technicalTerminationDate = null;
		Date businessTerminationDate = null;

		//Tries to fetch the technical and business date from the service parameter
		for (CustomFieldValue version : versions) {

			if (version.getMapValue() == null || version.getMapValue().isEmpty()) {
				continue;
			}

			Map<String, Object> parameters = getServiceParametersCFT().deserializeMultiValue((String) version.getMapValue().values().iterator().next(), null);
			if (parameters == null) {
				continue;
			}

			String liabilityDate = (String) parameters.get(liabilityDateParameter.getLabel());
			if (StringUtils.isBlank(liabilityDate)) {
				continue;
			}

			businessTerminationDate = DateUtils.parseDateWithPattern(liabilityDate, "dd/MM/yyyy HH:mm:ss");
			// A null parse result leaves the search running with the next version.
			if (businessTerminationDate != null) {
				technicalTerminationDate = version.getPeriod().getFrom();
				break;
			}
		}

		//If no business date found, the versions are returned unchanged
		if (technicalTerminationDate == null) {
			// With nothing to shift, the same list instance is returned.
			return versions;
		}

		//Replace start/end dates falling on the technical date's day with the business date
		for (CustomFieldValue version : versions) {
			DatePeriod period = version.getPeriod();
			if (period == null) {
				continue;
			}

			// Bounds are matched by calendar day, not exact time, so a bound at any time of that
			// day is moved.
			if (period.getFrom() != null && DateUtils.isSameDay(period.getFrom(), technicalTerminationDate)) {
				period.setFrom(businessTerminationDate);
			}

			if (period.getTo() != null && DateUtils.isSameDay(period.getTo(), technicalTerminationDate)) {
				period.setTo(businessTerminationDate);
			}
		}

		return versions;
	}
	

	/*
	 * Create a clone of the parameters service
	 */
	private List<CustomFieldValue> cloneServiceParameters(List<CustomFieldValue> versions) {
		
		// Empty input gives an immutable empty list, which the later steps only read.
		if (versions == null || versions.isEmpty()) {
			return Collections.emptyList();
		}

		List<CustomFieldValue> clonedServiceParameters = new ArrayList<>(versions.size());

		// Each clone gets its own map copy and its own DatePeriod, so later period edits and map
		// puts never reach the originals; the map values themselves are not copied.
		for (CustomFieldValue original : versions) {
			CustomFieldValue clone = new CustomFieldValue();
			clone.setPriority(original.getPriority());

			if (original.getMapValue() != null) {
				clone.setMapValue(new HashMap<>(original.getMapValue()));
			}

			if (original.getPeriod() != null) {
				DatePeriod clonedPeriod = new DatePeriod();
				clonedPeriod.setFrom(original.getPeriod().getFrom());
				clonedPeriod.setTo(original.getPeriod().getTo());
				clone.setPeriod(clonedPeriod);
			}

			clonedServiceParameters.add(clone);
		}
		return clonedServiceParameters;
	}
	
	/*
	 * Rebuild the timeline
	 */
	private List<CustomFieldValue> rebuildServiceParameterTimeline(List<CustomFieldValue> versions) {
		if (versions == null || versions.isEmpty()) {
			return Collections.emptyList();
		}

		Map<Date, CustomFieldValue> versionsByStartDate = new HashMap<>();
		List<Date> startDates = new ArrayList<>();
		List<Date> endDates = new ArrayList<>();
		List<Date> openStartDates = new ArrayList<>();

		boolean hasOpenEndedVersion = false;
		Date maxEndDate = null;
		
		for (CustomFieldValue version : versions) {
			Date start = version.getPeriod().getFrom();
			// Versions that share a start date collapse to whichever comes later in list order.
			versionsByStartDate.put(start, version);
			startDates.add(start);

			Date end = version.getPeriod().getTo();
			if (end == null) {
				hasOpenEndedVersion = true;
				openStartDates.add(start);
			} else {
				endDates.add(end);
				if (maxEndDate == null || end.after(maxEndDate)) {
					maxEndDate = end;
				}

			}
		}

		Collections.sort(startDates);
		// A version without end date that a later one without end date follows ends at the next start
		Collections.sort(openStartDates);
		// subList leaves out the latest open start, and indexOf finds the first occurrence in the
		// sorted starts, so the element after it is the following start.
		for (Date openStart : openStartDates.subList(0, Math.max(0, openStartDates.size() - 1))) {
			endDates.add(startDates.get(startDates.indexOf(openStart) + 1));
		}
		// Sorting happens before the null is appended, because natural-order sorting of Date fails
		// on a null element.
		Collections.sort(endDates);

		// With k open-ended versions among n, the list now holds n−k closed ends plus k−1 derived
		// ends, so appending null makes n.
		if (hasOpenEndedVersion) {
			endDates.add(null);
		} else {
			endDates.add(maxEndDate);
		}

		List<CustomFieldValue> rebuiltTimeline = new ArrayList<>(startDates.size());
		
		for (int i = 0; i < startDates.size(); i++) {
			Date startDate = startDates.get(i);
			Date endDate = endDates.get(i);

			CustomFieldValue source = versionsByStartDate.get(startDate);

			CustomFieldValue rebuilt = new CustomFieldValue();
			rebuilt.setPriority(source.getPriority());
			rebuilt.setMapValue(new HashMap<>(source.getMapValue()));

			DatePeriod period = new DatePeriod();
			period.setFrom(startDate);
			period.setTo(endDate);
			rebuilt.setPeriod(period);

			rebuiltTimeline.add(rebuilt);
		}
		
        // For each version after the first whose parameters carry a rental liability date, AMT and
        // AMTOOC are copied from the previous rebuilt version. Because that previous version may
        // already have been updated, the values carry forward along consecutive liability
        // versions. A missing AMT on the previous version sets the key to null.
        for (int i = 1; i < rebuiltTimeline.size(); i++) {

            CustomFieldValue current = rebuiltTimeline.get(i);
            
            Map<String, Object> currentParameters  = deserializeServiceParameters(current);
            
            if(currentParameters==null || currentParameters.get(ServiceParametersCFEnum.RENTAL_LIABILITY_DATE.getLabel())==null) {
            	continue;
            }
            
            Map<String, Object> previousParameters = deserializeServiceParameters(rebuiltTimeline.get(i-1));

            if(previousParameters==null) {
            	continue;
            }
            
            currentParameters.put(ServiceParametersCFEnum.AMT.getLabel(), previousParameters.get(ServiceParametersCFEnum.AMT.getLabel()));
            currentParameters.put(ServiceParametersCFEnum.AMTOOC.getLabel(), previousParameters.get(ServiceParametersCFEnum.AMTOOC.getLabel()));
            // The re-serialized parameters replace the first map entry of the rebuilt copy, not of
            // the input version.
            current.getMapValue().put(current.getMapValue().keySet().iterator().next(), getServiceParametersCFT().serializeMultiValue(currentParameters));

        }

		return rebuiltTimeline;
	}
	
	/**
	 * Compares with no extra ignored fields; the overload still skips QUANTITY.
	 */
	private boolean isServiceParametersEquals(Map<String, Object> currentServiceParameters, Map<String, Object> cfServiceParameters) {
		
    	return isServiceParametersEquals(currentServiceParameters, cfServiceParameters, Collections.emptySet());
    
    }

    /**
     * Keys from both maps are compared, and a key absent on one side counts as null there, so
     * {X:null} equals {}.
     */
    private boolean isServiceParametersEquals(Map<String, Object> left, Map<String, Object> right, Set<String> ignoredFields) {
    	
    	if (left == right) {
            return true;
        }
        if (left == null || right == null) {
            return false;
        }

        Set<String> parameterCodes = new HashSet<>();
        parameterCodes.addAll(left.keySet());
        parameterCodes.addAll(right.keySet());
        parameterCodes.remove(ServiceParametersCFEnum.QUANTITY.getLabel());

        if (ignoredFields != null && !ignoredFields.isEmpty()) {
            parameterCodes.removeAll(ignoredFields);
        }

        for (String parameterCode : parameterCodes) {
            Object leftValue = left.get(parameterCode);
            Object rightValue = right.get(parameterCode);

            if (!Objects.equals(leftValue, rightValue)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the earlier of the two dates; a null service end means open-ended, so the rating end
     * is used.
     */
    private Date resolvePeriodEnd(Date serviceParameterEndDate, Date ratingEndDate) {
        if (serviceParameterEndDate == null) {
            return ratingEndDate;
        }

        return serviceParameterEndDate.before(ratingEndDate) ? serviceParameterEndDate : ratingEndDate;
    }

    /**
     * Looks up the version whose start falls on the termination day and parses its rental and SLA
     * liability dates with the dd/MM/yyyy HH:mm:ss pattern. Returns null when there is no
     * termination date, no such version, or no serialized string to read.
     */
    public LiabilityTerminationDates resolveTerminationDates(ServiceInstance serviceInstance) {
        if (serviceInstance == null || serviceInstance.getTerminationDate() == null) {
            return null;
        }

        CustomFieldValue terminationParameters = getServiceParameters(serviceInstance, serviceInstance.getTerminationDate());
        if (terminationParameters == null || terminationParameters.getMapValue() == null || terminationParameters.getMapValue().isEmpty()) {
            return null;
        }

        Object serializedParameters = terminationParameters.getMapValue().values().iterator().next();
        if (!(serializedParameters instanceof String)) {
            return null;
        }

        Map<String, Object> serviceParameters = getServiceParametersCFT().deserializeMultiValue((String) serializedParameters, null);
        if (serviceParameters == null) {
            return null;
        }

        String rentalLiabilityDate = (String) serviceParameters.get(ServiceParametersCFEnum.RENTAL_LIABILITY_DATE.getLabel());
        String slaLiabilityDate = (String) serviceParameters.get(ServiceParametersCFEnum.RENTAL_SLA_PREMIUM_LIABILITY_DATE.getLabel());

        Date rentalLiabilityDateValue = DateUtils.parseDateWithPattern(rentalLiabilityDate, "dd/MM/yyyy HH:mm:ss");
        Date slaLiabilityDateValue = DateUtils.parseDateWithPattern(slaLiabilityDate, "dd/MM/yyyy HH:mm:ss");

        return new LiabilityTerminationDates(
            serviceInstance.getTerminationDate(),
            rentalLiabilityDateValue,
            slaLiabilityDateValue
        );
    }
    
    /**
     * Scans versions in stored order and returns the first whose start is on the same calendar day
     * as startDate, whatever its time or end.
     */
    public CustomFieldValue getServiceParameters(ICustomFieldEntity serviceOrChargeInstance, Date startDate) {
        if (serviceOrChargeInstance == null || startDate == null) {
            return null;
        }

        List<CustomFieldValue> serviceParameterValues = serviceOrChargeInstance.getCfValues().getValuesByCode()
                .get(ServiceInstanceCFsEnum.SERVICE_PARAMETERS.name());
        if (serviceParameterValues == null || serviceParameterValues.isEmpty()) {
            return null;
        }

        for (CustomFieldValue serviceParameterValue : serviceParameterValues) {
            if (serviceParameterValue == null || serviceParameterValue.getPeriod() == null || serviceParameterValue.getPeriod().getFrom() == null) {
                continue;
            }

            if (DateUtils.isSameDay(startDate, serviceParameterValue.getPeriod().getFrom())) {
                return serviceParameterValue;
            }
        }

        return null;
    }
	
	/**
	 * Callers must pass a version with a non-empty map whose first value is the serialized
	 * parameter String.
	 */
	public Map<String, Object> deserializeServiceParameters(CustomFieldValue customFieldValue) {
		return getServiceParametersCFT().deserializeMultiValue((String) customFieldValue.getMapValue().values().iterator().next(), null);
	}

    /**
     * Returns versions that have no period, or whose period corresponds to startDate–endDate per
     * isCorrespondsToPeriod and has nonzero duration, sorted by ascending priority. With
     * ignoreLastCFPeriod, the last result is replaced by an open-ended clone; if nothing matched,
     * the greatest-period version of the whole history is used instead. If the result is still
     * empty and useLastKnownValue is set, the second-to-last stored version is returned
     * open-ended. A null history is returned as null.
     */
    public List<CustomFieldValue> getServiceParameters(ICustomFieldEntity serviceOrChargeInstance, Date startDate, Date endDate, boolean ignoreLastCFPeriod, boolean useLastKnownValue, String serviceOrChargeInstanceCode) {
        List<CustomFieldValue> cfValues = serviceOrChargeInstance.getCfValues().getValuesByCode()
                .get(ServiceInstanceCFsEnum.SERVICE_PARAMETERS.name());
        if (cfValues != null && !cfValues.isEmpty()) {
            cfValues = cfValues.stream()
                    .filter(cfv -> cfv.getPeriod() == null || cfv.getPeriod().isCorrespondsToPeriod(startDate, endDate, false) && !cfv.getPeriod().hasNoDuration())
                    .sorted(Comparator.comparing(CustomFieldValue::getPriority))
                    .collect(Collectors.toList());

            if (ignoreLastCFPeriod) {
                if (!cfValues.isEmpty()) {
                    int lastIndex = cfValues.size() - 1;
                    // The clone drops the end while leaving the stored version unchanged.
                    cfValues.set(lastIndex, cloneAsOpenEnded(cfValues.get(lastIndex)));
                } else {
                    cfValues = serviceOrChargeInstance.getCfValues().getValuesByCode()
                            .get(ServiceInstanceCFsEnum.SERVICE_PARAMETERS.name());
                    cfValues = cfValues.stream()
                            .filter(cfv -> cfv.getPeriod() == null || !cfv.getPeriod().hasNoDuration())
                            .sorted(Comparator.comparing(CustomFieldValue::getPeriod, Comparator.nullsFirst(Comparator.naturalOrder())))
                            .collect(Collectors.toList());

                    if (!cfValues.isEmpty()) {
                        int lastIndex = cfValues.size() - 1;
                        // List.of makes this result immutable.
                        cfValues = List.of(cloneAsOpenEnded(cfValues.get(lastIndex)));
                    }
                }
            }

            if (cfValues.isEmpty() && useLastKnownValue) {
                cfValues = serviceOrChargeInstance.getCfValues().getValuesByCode()
                        .get(ServiceInstanceCFsEnum.SERVICE_PARAMETERS.name());
                if (cfValues != null && !cfValues.isEmpty()) {
                    cfValues = resolveLastKnownServiceParameterValue(cfValues, serviceOrChargeInstanceCode);
                }
            }

            return cfValues;
        } else {
            return cfValues;
        }
    }

    /**
     * Copies the value via clone() and gives the copy a new period with the same start and no end;
     * a null period stays null.
     */
    private CustomFieldValue cloneAsOpenEnded(CustomFieldValue cfValue) {
        CustomFieldValue cfValueClone = cfValue.clone();
        cfValueClone.setPeriod(cfValue.getPeriod() == null ? null : new DatePeriod(cfValue.getPeriod().getFrom(), null));
        return cfValueClone;
    }

    /**
     * Takes the element just before the last in stored order, so a single-version history throws;
     * for example, three versions give index 1.
     */
    private List<CustomFieldValue> resolveLastKnownServiceParameterValue(List<CustomFieldValue> completeHistory, String serviceOrChargeInstanceCode) {
        int lastIndex = completeHistory.size() - 2;
        if (lastIndex < 0) {
            throw new BusinessException("service attributes for service " + serviceOrChargeInstanceCode + " can not be created because duplicate record already exists");
        }
        return List.of(cloneAsOpenEnded(completeHistory.get(lastIndex)));
    }

    /**
     * Picks the non-null version with the highest priority and deserializes its first map value.
     * Returns null wherever the entity, history, value map or serialized string is missing or of
     * another type.
     */
    public Map<String, Object> getLastServiceParameters(ICustomFieldEntity serviceOrChargeInstance) {
		if (serviceOrChargeInstance == null || serviceOrChargeInstance.getCfValues() == null) {
			return null;
		}

		List<CustomFieldValue> serviceParameterValues = serviceOrChargeInstance.getCfValues()
				.getValuesByCode().get(ServiceInstanceCFsEnum.SERVICE_PARAMETERS.name());
		if (serviceParameterValues == null || serviceParameterValues.isEmpty()) {
			return null;
		}

		Optional<CustomFieldValue> latestValue = serviceParameterValues.stream().filter(Objects::nonNull)
				.max(Comparator.comparing(CustomFieldValue::getPriority));

		if (latestValue.isEmpty()) {
			return null;
		}

		CustomFieldValue customFieldValue = latestValue.get();

		Object value = customFieldValue.getValue();
		if (!(value instanceof Map)) {
			return null;
		}

		Map<?, ?> serializedValues = (Map<?, ?>) value;
		if (serializedValues.isEmpty()) {
			return null;
		}

		Object serializedParameters = serializedValues.values().iterator().next();
		if (!(serializedParameters instanceof String)) {
			return null;
		}

		return getServiceParametersCFT().deserializeMultiValue((String) serializedParameters, null);
	}
    
    /**
     * Compares each new value with the one in the current rating period. A blank current value is
     * filled in memory and marks an in-place update, while a differing non-blank value marks an
     * insert. An insert wins and persists all new values by splitting at the current parameter's
     * start; on success it throws ServiceParameterAddedException carrying the period and split
     * date. Example: current {A:'1', B:''} and new {A:'2', B:'x'} set B in memory, then split with
     * both A and B.
     */
    public void compareAndSetServiceParameter(RatingGroupContextDto ratingContext, RatingProcessingContextDto processingContext,
            Map<String, Object> parameterAndValues) throws ServiceParameterAddedException {
    	
        boolean requiresUpdate = false;
        boolean requiresInsert = false;
        
        List<ServiceRatingParametersDto> parameters = ratingContext.getRatingGroup().getParameters();
        int index = processingContext.getCurrentParameterIndex();
        
        Date valueDate = processingContext.getCurrentServiceParameter().getPeriod().getFrom();
        WalletOperation walletOperation = ratingContext.getWalletOperationToRate();
        ServiceRatingParametersDto currentParameterConfig = parameters.get(index);
        
        Map<String, Object> valuesToUpdate = new HashMap<>();

        for (Map.Entry<String, Object> parameterAndValue : parameterAndValues.entrySet()) {
            String parameterCode = parameterAndValue.getKey();
            Object paramaterNewValue = parameterAndValue.getValue();
            valuesToUpdate.put(parameterCode, paramaterNewValue);
            
            // Stored values must be Strings for this cast, and the String.equals check below
            // treats any non-String new value as different.
            String currentParamValue = (String) currentParameterConfig.getParameters().get(parameterCode);

            if (StringUtils.isBlank(currentParamValue)) {
                requiresUpdate = true;
                currentParameterConfig.getParameters().put(parameterCode, paramaterNewValue);
            } else {
                if (!currentParamValue.equals(paramaterNewValue)) {
                    requiresInsert = true;
                }
            }
        }

        if (requiresInsert) {
            if (updateServiceParameters(walletOperation, valueDate, false, valuesToUpdate)) {
                throw new ServiceParameterAddedException(currentParameterConfig.getPeriod(), valueDate);
            } else {
                // When nothing could be persisted, the new values are still applied to the
                // in-memory period.
                currentParameterConfig.getParameters().putAll(valuesToUpdate);
            }

        } else if (requiresUpdate) {
            // The boolean result is not used, because the in-memory values were already set in the
            // loop.
            updateServiceParameters(walletOperation, valueDate, true, valuesToUpdate);
        }
    }

    /**
     * Writes to the wallet operation's service instance when it has one, and otherwise to its
     * charge instance.
     */
    private boolean updateServiceParameters(WalletOperation wo, Date valueDate, boolean isUpdate, Map<String, Object> newValues) {
        ICustomFieldEntity serviceOrChargeInstance;
        if (wo.getServiceInstance() != null) {
            serviceOrChargeInstance = wo.getServiceInstance();
        } else {
            serviceOrChargeInstance = wo.getChargeInstance();
        }

        return saveOrUpdateServiceParameters(serviceOrChargeInstance, valueDate, isUpdate, newValues);
    }

    /**
     * Among versions with no period, or matching an open range from valueDate with nonzero
     * duration, selects the lowest-priority one, merges newValues into its parameters and
     * re-serializes them. In update mode the string replaces the entry in that version's own map;
     * otherwise the version is cut to end at valueDate and a new version [valueDate, old end) is
     * added. Example: [d1,open) with AMT 10, valueDate d60 and AMT 12 give [d1,d60) at 10 and
     * [d60,open) at 12.
     */
    public boolean saveOrUpdateServiceParameters(ICustomFieldEntity serviceOrChargeInstance, Date valueDate, boolean isUpdate, Map<String, Object> newValues) {
        List<CustomFieldValue> cfValues = serviceOrChargeInstance.getCfValues().getValuesByCode()
                .get(ServiceInstanceCFsEnum.SERVICE_PARAMETERS.name());

        if (cfValues == null) {
            cfValues = Collections.emptyList();
        }

        cfValues = cfValues.stream()
                .filter(cfv -> cfv.getPeriod() == null  || cfv.getPeriod().isCorrespondsToPeriod(valueDate, null, false) && !cfv.getPeriod().hasNoDuration())
                .sorted(Comparator.comparing(CustomFieldValue::getPriority))
                .collect(Collectors.toList());

        if (cfValues.isEmpty()) {
            log.error("No valid updatable service parameters found for service or charge instance {} and date {}. New calculated service parameters {} will not be persisted.",
                    ((BusinessEntity) serviceOrChargeInstance).getCode(), valueDate, newValues);
            return false;
        }

        CustomFieldValue cfValue = cfValues.get(0);
        // Splitting needs a period to cut, while an in-place update does not.
        if (!isUpdate && cfValue.getPeriod() == null) {
            log.error("Cannot split service parameters for service or charge instance {} at date {} because the selected SERVICE_PARAMETERS record has no period. New calculated service parameters {} will not be persisted.",
                    ((BusinessEntity) serviceOrChargeInstance).getCode(), valueDate, newValues);
            return false;
        }

        // The value is cast to a map of Strings, and only its first entry is read and rewritten.
        Map<String, String> serviceParameterMap = (Map<String, String>) cfValue.getValue();
        Map.Entry<String, String> serviceParameterRecord = serviceParameterMap.entrySet().iterator().next();
        String serviceParameterMatrixValueKey = serviceParameterRecord.getKey();
        String serviceParameterMatrixValuesAsString = serviceParameterRecord.getValue();
        Map<String, Object> serviceParameterMatrixValuesAsMap = getServiceParametersCFT().deserializeMultiValue(serviceParameterMatrixValuesAsString, null);
        serviceParameterMatrixValuesAsMap.putAll(newValues);
        String updatedServiceParameterMatrixValuesAsString = getServiceParametersCFT().serializeMultiValue(serviceParameterMatrixValuesAsMap);

        if (isUpdate) {
            serviceParameterMap.put(serviceParameterMatrixValueKey, updatedServiceParameterMatrixValuesAsString);
        } else {	
            Date oldCFPeriodTo = cfValue.getPeriod().getTo();
            cfValue.getPeriod().setTo(valueDate);
            // The new version gets a copied map, so the truncated version keeps its old serialized
            // string.
            Map<String, String> serviceParameterMapClone = new LinkedHashMap<>(serviceParameterMap);
            serviceParameterMapClone.put(serviceParameterMatrixValueKey, updatedServiceParameterMatrixValuesAsString);
            serviceOrChargeInstance.setCfValue(ServiceInstanceCFsEnum.SERVICE_PARAMETERS.name(),
                    new DatePeriod(valueDate, oldCFPeriodTo), -1, serviceParameterMapClone);
        }

        ((IAuditable) serviceOrChargeInstance).getAuditable().setUpdated(new Date());

        return true;
    }

    /**
     * Loads the SERVICE_PARAMETERS template on first use, detaches it from the persistence context
     * and caches it in the static field for every later call. All parameter serialization and
     * deserialization in this class go through this template.
     */
    public CustomFieldTemplate getServiceParametersCFT() {
        if (serviceParamsCFT == null) {
            // A blank ServiceInstance is passed so that the lookup selects the template that
            // applies to service instances.
            CustomFieldTemplate customFieldTemplate = cftService.findByCodeAndAppliesTo(ServiceInstanceCFsEnum.SERVICE_PARAMETERS.name(), new ServiceInstance());
            cftService.detach(customFieldTemplate);
            serviceParamsCFT = customFieldTemplate;
        }

        return serviceParamsCFT;
    }
}
