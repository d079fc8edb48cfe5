/*
 * Pairs a user identifier string with an end Date in a serializable bean with no XML or JSON
 * mapping annotations; both fields stay null until their setters run.
 */
package org.cyberix.api.dto.billing;

import java.io.Serializable;
import java.util.Date;

public class AccessDto implements Serializable {

    private static final long serialVersionUID = -8757244515155177974L;

    private String accessUserId;

    private Date endDate;

    public String getAccessUserId() {
        return accessUserId;
    }

    public void setAccessUserId(String accessUserId) {
        this.accessUserId = accessUserId;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

}
