// Stand-in for the platform class org.cyberix.service.tax.TaxClassService.
package org.cyberix.service.tax;

import org.cyberix.model.tax.TaxClass;
import org.cyberix.service.base.BusinessService;

public class TaxClassService extends BusinessService<TaxClass> {
}
