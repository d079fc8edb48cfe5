// Stand-in for the platform interface org.cyberix.service.payments.impl.DDRequestBuilderInterface: reads the
// bank's status reports on direct-debit (SDD) and credit-transfer (SCT) request files.
package org.cyberix.service.payments.impl;

import java.io.File;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.sepa.DDRejectFileInfos;

public interface DDRequestBuilderInterface {

    DDRejectFileInfos processSDDRejectedFile(File file) throws BusinessException;

    DDRejectFileInfos processSCTRejectedFile(File file) throws BusinessException;
}
