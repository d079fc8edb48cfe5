// Stand-in for the platform class org.cyberix.model.crm.Provider: the application's provider (one row).
package org.cyberix.model.crm;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;

@Entity
@Table(name = "crm_provider")
public class Provider extends BusinessEntity {

    private static final long serialVersionUID = 1L;
}
