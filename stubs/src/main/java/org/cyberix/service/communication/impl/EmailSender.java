// Stand-in for the platform class org.cyberix.service.communication.impl.EmailSender: composes the message with
// javax.mail and, as no mail server can be had here, writes it as an .eml file into DATA_DIR/outbox.
package org.cyberix.service.communication.impl;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.ejb.Stateless;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.cyberix.admin.exception.BusinessException;
import org.cyberix.commons.utils.ParamBeanFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
public class EmailSender {

    private static final Logger log = LoggerFactory.getLogger(EmailSender.class);

    /**
     * Sends a message with a text and/or an HTML body and the files attached. Inline images are not used by the
     * module. A failure throws a BusinessException when failOnError, else it is logged.
     */
    public void send(String from, List<String> replyTo, List<String> to, List<String> cc, List<String> bcc, String subject,
            String textContent, String htmlContent, List<File> attachments, Map<String, String> inlineImagesByCid,
            boolean failOnError) {
        try {
            MimeMessage message = new MimeMessage(Session.getInstance(new Properties()));
            message.setFrom(new InternetAddress(from));
            if (replyTo != null) {
                message.setReplyTo(addresses(replyTo));
            }
            message.setRecipients(Message.RecipientType.TO, addresses(to));
            message.setRecipients(Message.RecipientType.CC, addresses(cc));
            message.setRecipients(Message.RecipientType.BCC, addresses(bcc));
            message.setSubject(subject, "UTF-8");

            MimeMultipart body = new MimeMultipart("alternative");
            if (textContent != null) {
                MimeBodyPart text = new MimeBodyPart();
                text.setText(textContent, "UTF-8");
                body.addBodyPart(text);
            }
            if (htmlContent != null) {
                MimeBodyPart html = new MimeBodyPart();
                html.setContent(htmlContent, "text/html; charset=UTF-8");
                body.addBodyPart(html);
            }
            MimeMultipart mixed = new MimeMultipart("mixed");
            MimeBodyPart bodyPart = new MimeBodyPart();
            bodyPart.setContent(body);
            mixed.addBodyPart(bodyPart);
            if (attachments != null) {
                for (File file : attachments) {
                    MimeBodyPart attachment = new MimeBodyPart();
                    attachment.attachFile(file);
                    mixed.addBodyPart(attachment);
                }
            }
            message.setContent(mixed);
            message.saveChanges();

            Path outbox = Files.createDirectories(ParamBeanFactory.getDataDir().resolve("outbox"));
            Path file = Files.createTempFile(outbox, "mail-", ".eml");
            try (OutputStream out = Files.newOutputStream(file)) {
                message.writeTo(out);
            }
            log.info("E-mail '{}' to {} written to {}", subject, to, file);
        } catch (Exception e) {
            if (failOnError) {
                throw new BusinessException("Failed to send the e-mail '" + subject + "' to " + to + ": " + e.getMessage(), e);
            }
            log.error("Failed to send the e-mail '{}' to {}", subject, to, e);
        }
    }

    private static InternetAddress[] addresses(List<String> list) throws Exception {
        if (list == null || list.isEmpty()) {
            return null;
        }
        return InternetAddress.parse(String.join(",", list));
    }
}
