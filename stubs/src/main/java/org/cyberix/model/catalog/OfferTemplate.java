// Stand-in for the platform class org.cyberix.model.catalog.OfferTemplate: a commercial offer and its categories.
package org.cyberix.model.catalog;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;

@Entity
@Table(name = "cat_offer_template")
public class OfferTemplate extends BusinessEntity {

    private static final long serialVersionUID = 1L;

    @ManyToMany
    @JoinTable(name = "cat_product_offer_tmpl_cat", joinColumns = @JoinColumn(name = "product_id"), inverseJoinColumns = @JoinColumn(name = "offer_template_cat_id"))
    private List<OfferTemplateCategory> offerTemplateCategories = new ArrayList<>();

    /** The kind of product offering the row holds; the module's SQL reads offers ('OFFER'). */
    @Column(name = "type", columnDefinition = "varchar(31) default 'OFFER'")
    private String type = "OFFER";

}
