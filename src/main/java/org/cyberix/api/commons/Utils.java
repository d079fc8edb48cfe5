package org.cyberix.api.commons;

import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigDecimal;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.cyberix.admin.exception.BusinessException;

/**
 * Conversions of text values used by the API, the jobs and the scripts.
 */
public final class Utils {

    private Utils() {
    }

    /**
     * Parses a long.
     *
     * @param value        the text.
     * @param defaultValue returned when the text is blank or not a long.
     * @return the value.
     */
    public static Long toLong(String value, Long defaultValue) {
        try {
            return value == null ? defaultValue : Long.valueOf(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Parses an integer.
     *
     * @param value the text.
     * @return the value, or null when the text is blank or not an integer.
     */
    public static Integer toInteger(String value) {
        Long number = toLong(value, null);
        return number == null ? null : number.intValue();
    }

    /**
     * Tells whether a text is a number.
     *
     * @param value the text.
     * @return true when it parses as a double.
     */
    public static boolean isDouble(String value) {
        try {
            Double.parseDouble(value);
            return true;
        } catch (NullPointerException | NumberFormatException e) {
            return false;
        }
    }

    /**
     * Parses a decimal.
     *
     * @param value the text.
     * @return the value, or null when the text is blank or not a number.
     */
    public static BigDecimal toBigDecimal(String value) {
        return toBigDecimal(value, null);
    }

    /**
     * Parses a decimal.
     *
     * @param value        the text.
     * @param defaultValue returned when the text is blank or not a number.
     * @return the value.
     */
    public static BigDecimal toBigDecimal(String value, BigDecimal defaultValue) {
        try {
            return value == null ? defaultValue : new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Reads a DTO from XML.
     *
     * @param xml       the XML.
     * @param dtoClass  the class of its root element.
     * @param xmlSchema not read; every caller passes null.
     * @return the DTO.
     */
    public static <T> T getDtoFromXml(String xml, Class<T> dtoClass, String xmlSchema) {
        try {
            Unmarshaller unmarshaller = JAXBContext.newInstance(dtoClass).createUnmarshaller();
            return dtoClass.cast(unmarshaller.unmarshal(new StringReader(xml)));
        } catch (JAXBException e) {
            throw new BusinessException("Invalid XML for " + dtoClass.getSimpleName() + ": " + (e.getMessage() != null ? e.getMessage() : e.getCause()), e);
        }
    }

    /**
     * Writes a DTO as XML, without the XML declaration.
     *
     * @param dto the DTO, of a class with a root element, or null.
     * @return the XML, or null.
     */
    public static String getXmlFromDto(Object dto) {
        if (dto == null) {
            return null;
        }
        try {
            Marshaller marshaller = JAXBContext.newInstance(dto.getClass()).createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FRAGMENT, true);
            StringWriter xml = new StringWriter();
            marshaller.marshal(dto, xml);
            return xml.toString();
        } catch (JAXBException e) {
            throw new BusinessException(e);
        }
    }
}
