// Stand-in for the platform class org.cyberix.model.tax.Tax: a tax and its percent.
package org.cyberix.model.tax;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;

@Entity
@Table(name = "billing_tax")
public class Tax extends BusinessEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "tax_percentage", precision = 23, scale = 12)
    private BigDecimal percent;

    public BigDecimal getPercent() { return percent; }
}
