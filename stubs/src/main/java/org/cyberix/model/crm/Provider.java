// Stand-in for the platform class org.cyberix.model.crm.Provider: the application's provider (one row), with its
// amount rounding (2 decimals, half up, by default) and whether prices are given without tax (by default).
package org.cyberix.model.crm;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;
import org.cyberix.model.catalog.RoundingModeEnum;

@Entity
@Table(name = "crm_provider")
public class Provider extends BusinessEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "rounding")
    private Integer rounding;

    @Enumerated(EnumType.STRING)
    @Column(name = "rounding_mode")
    private RoundingModeEnum roundingMode;

    @Column(name = "entreprise")
    private Boolean entreprise;

    public Integer getRounding() { return rounding == null ? 2 : rounding; }
    public RoundingModeEnum getRoundingMode() { return roundingMode == null ? RoundingModeEnum.NEAREST : roundingMode; }
    public boolean isEntreprise() { return entreprise == null || entreprise; }
}
