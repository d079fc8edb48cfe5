// Stand-in for the platform's SEPA implementation of org.cyberix.service.payments.impl.DDRequestBuilderInterface:
// reads pain.002 payment status reports. A group status RJCT rejects the whole original file; transaction
// statuses RJCT name the rejected transactions by their original end-to-end id. Files are named without the tag a
// job adds while it works on them (.processing_<node>).
package org.cyberix.service.payments.impl;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.admin.sepa.DDRejectFileInfos;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SepaDDRequestBuilder implements DDRequestBuilderInterface {

    /** A report on a pain.008 (direct-debit) file. */
    @Override
    public DDRejectFileInfos processSDDRejectedFile(File file) throws BusinessException {
        return read(file, "pain.008");
    }

    /** A report on a pain.001 (credit-transfer) file. */
    @Override
    public DDRejectFileInfos processSCTRejectedFile(File file) throws BusinessException {
        return read(file, "pain.001");
    }

    private DDRejectFileInfos read(File file, String originalMessageName) {
        String fileName = file.getName().replaceFirst("\\.processing_.*$", "");
        Element report;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            report = child(factory.newDocumentBuilder().parse(file).getDocumentElement(), "CstmrPmtStsRpt");
        } catch (Exception e) {
            throw new BusinessException("File " + fileName + " is not a readable XML file: " + e.getMessage(), e);
        }
        Element group = child(report, "OrgnlGrpInfAndSts");
        if (group == null) {
            throw new BusinessException("File " + fileName + " is not a pain.002 status report");
        }
        String messageName = text(group, "OrgnlMsgNmId");
        if (messageName == null || !messageName.startsWith(originalMessageName)) {
            throw new BusinessException("File " + fileName + " reports on " + messageName + ", not on " + originalMessageName);
        }
        DDRejectFileInfos infos = new DDRejectFileInfos();
        infos.setFileName(fileName);
        infos.setOriginalMessageId(text(group, "OrgnlMsgId"));
        if ("RJCT".equals(text(group, "GrpSts"))) {
            infos.setTheDDRequestFileWasRejected(true);
            infos.setFileRejectionReason(reason(group));
        }
        NodeList transactions = report.getElementsByTagNameNS("*", "TxInfAndSts");
        for (int i = 0; i < transactions.getLength(); i++) {
            Element transaction = (Element) transactions.item(i);
            if ("RJCT".equals(text(transaction, "TxSts"))) {
                infos.getListInvoiceRefsRejected().put(text(transaction, "OrgnlEndToEndId"), reason(transaction));
            }
        }
        return infos;
    }

    /** Reason code, then the additional information, of the element's StsRsnInf. */
    private static String reason(Element element) {
        Element reason = child(element, "StsRsnInf");
        if (reason == null) {
            return null;
        }
        Element rsn = child(reason, "Rsn");
        String code = rsn == null ? null : text(rsn, "Cd");
        String info = text(reason, "AddtlInf");
        return info == null ? code : code == null ? info : code + " " + info;
    }

    private static Element child(Element parent, String name) {
        if (parent == null) {
            return null;
        }
        for (org.w3c.dom.Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && name.equals(node.getLocalName())) {
                return (Element) node;
            }
        }
        return null;
    }

    private static String text(Element parent, String name) {
        Element element = child(parent, name);
        return element == null ? null : element.getTextContent().trim();
    }
}
