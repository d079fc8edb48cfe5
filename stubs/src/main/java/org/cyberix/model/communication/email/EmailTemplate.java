// Stand-in for the platform class org.cyberix.model.communication.email.EmailTemplate: an e-mail template whose
// subject and contents are expressions.
package org.cyberix.model.communication.email;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.cyberix.model.BusinessEntity;

@Entity
@Table(name = "com_message_template")
public class EmailTemplate extends BusinessEntity {

    private static final long serialVersionUID = 1L;

    @Column(name = "subject")
    private String subject;

    @Column(name = "text_content", columnDefinition = "text")
    private String textContent;

    @Column(name = "html_content", columnDefinition = "text")
    private String htmlContent;

    public String getSubject() { return subject; }
    public String getTextContent() { return textContent; }
    public String getHtmlContent() { return htmlContent; }
}
