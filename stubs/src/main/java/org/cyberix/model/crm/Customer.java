// Stand-in for the platform class org.cyberix.model.crm.Customer: the customer owning customer accounts.
package org.cyberix.model.crm;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;

@Entity
@Table(name = "crm_customer")
public class Customer extends BusinessEntity {

    private static final long serialVersionUID = 1L;
}
