package org.cyberix.api.dto.rating;

import java.util.Date;

/**
 * Class to hold partial vs full termination dates for rental and SLA charges.
 *
 */
public class LiabilityTerminationDates {
    private final Date terminationDate;
    private final Date rentalLiabilityDate;
    private final Date slaLiabilityDate;

    public LiabilityTerminationDates(Date terminationDate, Date rentalLiabilityDate, Date slaLiabilityDate) {
        this.terminationDate = terminationDate;
        this.rentalLiabilityDate = rentalLiabilityDate;
        this.slaLiabilityDate = slaLiabilityDate;
    }

    public Date getTerminationDate() {
        return terminationDate;
    }

    public Date getRentalLiabilityDate() {
        return rentalLiabilityDate;
    }

    public Date getSlaLiabilityDate() {
        return slaLiabilityDate;
    }

    /**
     * Gets the effective termination date for rental charges.
     * If rentalLiabilityDate is null, rental is fully liable, so use the full termination date.
     * Otherwise, use the rental-specific liability date (which may be partial).
     */
    public Date getEffectiveRentalLiabilityDate() {
        return rentalLiabilityDate != null ? rentalLiabilityDate : terminationDate;
    }

    /**
     * Gets the effective termination date for SLA charges.
     * If slaLiabilityDate is null, SLA is fully liable, so use the full termination date.
     * Otherwise, use the SLA-specific liability date (which may be partial).
     */
    public Date getEffectiveSlaLiabilityDate() {
        return slaLiabilityDate != null ? slaLiabilityDate : terminationDate;
    }

    /**
     * Gets the effective termination date (always the full termination date).
     */
    public Date getEffectiveTerminationDate() {
        return terminationDate;
    }
}
