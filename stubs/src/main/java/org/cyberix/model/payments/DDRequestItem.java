// Stand-in for the platform class org.cyberix.model.payments.DDRequestItem: one debit of a lot, its reference
// being the end-to-end id sent to the bank; an error message marks it rejected.
package org.cyberix.model.payments;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

@Entity
@Table(name = "ar_ddrequest_item")
public class DDRequestItem {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "ddrequest_lot_id")
    private DDRequestLOT ddRequestLOT;

    @Column(name = "reference")
    private String reference;

    @Column(name = "amount", precision = 23, scale = 12)
    private BigDecimal amount;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "due_date")
    private Date dueDate;

    @Column(name = "error_msg", length = 1000)
    private String errorMsg;

    @OneToMany(mappedBy = "ddRequestItem")
    private List<AccountOperation> accountOperations = new ArrayList<>();

    public void setDdRequestLOT(DDRequestLOT ddRequestLOT) { this.ddRequestLOT = ddRequestLOT; }
    public String getReference() { return reference; }
    public void setReference(String reference) { this.reference = reference; }
    public BigDecimal getAmount() { return amount; }
    public void setAmount(BigDecimal amount) { this.amount = amount; }
    public Date getDueDate() { return dueDate; }
    public void setDueDate(Date dueDate) { this.dueDate = dueDate; }
    public String getErrorMsg() { return errorMsg; }
    public void setErrorMsg(String errorMsg) { this.errorMsg = errorMsg; }
    public List<AccountOperation> getAccountOperations() { return accountOperations; }
}
