// Stand-in for the platform class org.cyberix.model.catalog.OfferTemplateCategory.
package org.cyberix.model.catalog;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;

@Entity
@Table(name = "cat_offer_template_category")
public class OfferTemplateCategory extends BusinessEntity {

    private static final long serialVersionUID = 1L;
}
