/*
 * Immutable pairing of an email template with a flag for sending an ebill; both are set once in
 * the constructor and only read afterwards.
 */
package com.valrara.commons.utils;

import org.cyberix.model.communication.email.EmailTemplate;

/**
 * Configuration for document delivery strategy
 */
public class DeliveryConfiguration {
    private final EmailTemplate emailTemplate;
    private final boolean sendEbill;

    /**
     * A null template is rejected here, which is what lets toString call getCode on it without its
     * own null check.
     */
    public DeliveryConfiguration(EmailTemplate emailTemplate, boolean sendEbill) {
        if (emailTemplate == null) {
            throw new IllegalArgumentException("EmailTemplate cannot be null");
        }
        this.emailTemplate = emailTemplate;
        this.sendEbill = sendEbill;
    }

    public EmailTemplate getEmailTemplate() {
        return emailTemplate;
    }

    public boolean isSendEbill() {
        return sendEbill;
    }

    @Override
    public String toString() {
        return "DeliveryConfiguration{" +
                "templateCode=" + emailTemplate.getCode() +
                ", sendEbill=" + sendEbill +
                '}';
    }
}
