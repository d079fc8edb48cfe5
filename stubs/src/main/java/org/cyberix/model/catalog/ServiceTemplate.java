// Stand-in for the platform class org.cyberix.model.catalog.ServiceTemplate.
package org.cyberix.model.catalog;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;

@Entity
@Table(name = "cat_service_template")
public class ServiceTemplate extends BusinessEntity {

    private static final long serialVersionUID = 1L;
}
