// Stand-in for the platform class org.cyberix.model.billing.AccountingCode.
package org.cyberix.model.billing;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;

@Entity
@Table(name = "billing_accounting_code")
public class AccountingCode extends BusinessEntity {

    private static final long serialVersionUID = 1L;
}
