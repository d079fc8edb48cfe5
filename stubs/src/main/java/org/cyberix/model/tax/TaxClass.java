// Stand-in for the platform class org.cyberix.model.tax.TaxClass.
package org.cyberix.model.tax;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;

@Entity
@Table(name = "billing_tax_class")
public class TaxClass extends BusinessEntity {

    private static final long serialVersionUID = 1L;
}
