// Stand-in for the platform class org.cyberix.model.billing.InvoiceSubCategory.
package org.cyberix.model.billing;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;

@Entity
@Table(name = "billing_invoice_sub_cat")
public class InvoiceSubCategory extends BusinessEntity {

    private static final long serialVersionUID = 1L;
}
