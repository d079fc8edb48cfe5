// Stand-in for the platform class org.cyberix.service.billing.impl.InvoiceService: invoices, and where their PDF
// files lie (<chroot>/invoices/pdf/<pdfFilename>).
package org.cyberix.service.billing.impl;

import java.io.File;

import javax.ejb.Stateless;
import javax.inject.Inject;

import org.cyberix.commons.utils.ParamBeanFactory;
import org.cyberix.model.billing.Invoice;
import org.cyberix.service.base.BusinessService;

@Stateless
public class InvoiceService extends BusinessService<Invoice> {

    @Inject
    private ParamBeanFactory paramBeanFactory;

    /** The full path of the invoice's PDF file. */
    public String getFullPdfFilePath(Invoice invoice, boolean createDirs) {
        return new File(paramBeanFactory.getChrootDir() + File.separator + "invoices" + File.separator + "pdf", invoice.getPdfFilename()).getPath();
    }
}
