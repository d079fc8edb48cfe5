// Stand-in for the platform class org.cyberix.service.billing.impl.InvoiceService: invoices, and where their PDF
// files lie (<chroot>/invoices/pdf/<pdfFilename>).
package org.cyberix.service.billing.impl;

import java.io.File;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.jpa.CyberixJpa;
import org.cyberix.jpa.EntityManagerWrapper;
import org.cyberix.model.billing.Invoice;

@Stateless
public class InvoiceService {

    @Inject
    @CyberixJpa
    private EntityManagerWrapper emWrapper;

    @Inject
    private ParamBeanFactory paramBeanFactory;

    public Invoice findById(Long id) {
        return emWrapper.getEntityManager().find(Invoice.class, id);
    }

    public Invoice update(Invoice invoice) {
        Invoice merged = emWrapper.getEntityManager().merge(invoice);
        emWrapper.getEntityManager().flush();
        return merged;
    }

    /** The full path of the invoice's PDF file; its folder is created when asked. */
    public String getFullPdfFilePath(Invoice invoice, boolean createDirs) {
        File file = new File(paramBeanFactory.getChrootDir() + File.separator + "invoices" + File.separator + "pdf", invoice.getPdfFilename());
        if (createDirs) {
            file.getParentFile().mkdirs();
        }
        return file.getPath();
    }
}
