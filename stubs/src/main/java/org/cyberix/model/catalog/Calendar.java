// Stand-in for the platform class org.cyberix.model.catalog.Calendar.
package org.cyberix.model.catalog;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;

@Entity
@Table(name = "cat_calendar")
public class Calendar extends BusinessEntity {

    private static final long serialVersionUID = 1L;
}
