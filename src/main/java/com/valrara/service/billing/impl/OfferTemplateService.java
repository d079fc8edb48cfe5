package com.valrara.service.billing.impl;

import java.util.Collections;
import java.util.List;

import javax.ejb.Stateless;
import javax.enterprise.inject.Specializes;

@Stateless(name = "EirOfferTemplateService")
@Specializes
public class OfferTemplateService extends org.cyberix.service.catalog.impl.OfferTemplateService {
	/**
	 * Fetches the ids of all offers having a category whose offerType cf is MISC.
	 * @return list of offer ids
	 */
	public List<Long> getMiscOfferIds(){
		String miscOfferQuery = "SELECT DISTINCT offer.id FROM OfferTemplate offer JOIN offer.offerTemplateCategories AS offerTemplateCategories WHERE LOWER(varcharFromJson(offerTemplateCategories.cfValues, offerType, string, null, -1)) = 'misc'";
		List<Long> miscOfferIds = getEntityManager().createQuery(miscOfferQuery).getResultList();
		if (miscOfferIds == null)
			return Collections.<Long>emptyList();
		
		return miscOfferIds;
	}

}
