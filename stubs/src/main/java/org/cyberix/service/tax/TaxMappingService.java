// Stand-in for the platform class org.cyberix.service.tax.TaxMappingService: the tax of a tax class at a date, read
// from the plain table billing_tax_mapping (tax_class_id, tax_id -> billing_tax.id, valid_from, valid_to: NULL bounds
// are open; the row of latest valid_from wins). Seller and accounts play no part here.
package org.cyberix.service.tax;

import java.util.Date;
import java.util.List;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.model.billing.BillingAccount;
import org.cyberix.model.billing.UserAccount;
import org.cyberix.model.tax.Tax;
import org.cyberix.model.tax.TaxClass;
import org.cyberix.service.base.BusinessService;

public class TaxMappingService extends BusinessService<Tax> {

    /** The tax determined. */
    public static class TaxInfo {
        public Tax tax;
    }

    @SuppressWarnings("unchecked")
    public TaxInfo determineTax(TaxClass taxClass, Object seller, BillingAccount billingAccount, UserAccount userAccount, Date date, boolean checkExoneration,
            boolean ignoreNoTax) {
        List<Number> taxIds = getEntityManager().createNativeQuery("SELECT tax_id FROM billing_tax_mapping WHERE tax_class_id = :taxClassId"
                + " AND (valid_from IS NULL OR valid_from <= :date) AND (valid_to IS NULL OR valid_to > :date) ORDER BY valid_from DESC NULLS LAST")
                .setParameter("taxClassId", taxClass == null ? null : taxClass.getId()).setParameter("date", date).setMaxResults(1).getResultList();
        if (taxIds.isEmpty()) {
            throw new BusinessException("No tax mapping for tax class " + (taxClass == null ? null : taxClass.getCode()) + " at " + date);
        }
        TaxInfo taxInfo = new TaxInfo();
        taxInfo.tax = findById(taxIds.get(0).longValue());
        return taxInfo;
    }
}
