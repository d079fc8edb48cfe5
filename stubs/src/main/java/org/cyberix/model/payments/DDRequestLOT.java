// Stand-in for the platform class org.cyberix.model.payments.DDRequestLOT: a direct-debit request lot, its code
// being the message id of the request file sent to the bank.
package org.cyberix.model.payments;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.Entity;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;

@Entity
@Table(name = "ar_ddrequest_lot")
public class DDRequestLOT extends BusinessEntity {

    private static final long serialVersionUID = 1L;

    @OneToMany(mappedBy = "ddRequestLOT")
    private List<DDRequestItem> ddrequestItems = new ArrayList<>();

    public List<DDRequestItem> getDdrequestItems() { return ddrequestItems; }
}
