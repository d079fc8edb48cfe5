// Stand-in for the platform class org.cyberix.service.catalog.impl.OfferTemplateService.
package org.cyberix.service.catalog.impl;

import org.cyberix.model.catalog.OfferTemplate;
import org.cyberix.service.base.BusinessService;

public class OfferTemplateService extends BusinessService<OfferTemplate> {
}
