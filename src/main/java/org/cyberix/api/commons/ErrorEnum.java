package org.cyberix.api.commons;

import javax.ws.rs.core.Response;

/**
 * <p>
 * Enum to reference all possible errors codes
 */
public enum ErrorEnum {

    /**
     * Indicates a generic bad request, typically caused by malformed input
     * or missing required parameters. Results in a 400 Bad Request response.
     * Example: Invalid request body format.
     */
    BAD_REQUEST("BAD_REQUEST", Response.Status.BAD_REQUEST),

    /**
     * Specifically indicates that required parameters are missing in the request.
     * Results in a 400 Bad Request response.
     */
    BAD_REQUEST_MISSING_PARAMETER("MISSING_PARAMETER", Response.Status.BAD_REQUEST),

    /**
     * Indicates that a parameter has an invalid value.
     * Results in a 400 Bad Request response.
     */
    BAD_REQUEST_INVALID_VALUE("INVALID_VALUE", Response.Status.BAD_REQUEST),

    /**
     * Indicates that the request payload exceeds the allowed size.
     * Results in a 400 Bad Request response.
     */
    BAD_REQUEST_INVALID_SIZE("INVALID_SIZE", Response.Status.BAD_REQUEST),

    /**
     * Indicates an attempt to create an order that already exists.
     * Results in a 409 Conflict response.
     * Example: The order with the specified ID already exists in the system.
     */
    ORDER_ALREADY_EXISTS("ORDER_ALREADY_EXISTS", Response.Status.CONFLICT),

    /**
     * Indicates that data provided in the request is invalid or incorrect.
     * Results in an 200 OK response.
     * Example: Data validation failed for one or more fields.
     */
    INVALID_DATA("INVALID_DATA", Response.Status.OK),

    /**
     * Indicates that the request payload is too large.
     * Results in a 413 Payload Too Large response.
     * Example: The JSON payload exceeds the server's size limit.
     */
    ORDER_TOO_LARGE("PAYLOAD_TOO_LARGE", Response.Status.REQUEST_ENTITY_TOO_LARGE),

    /**
     * Represents a generic API exception not specific to other error codes.
     * Results in a 500 Internal Server Error response.
     * Example: An unexpected error occurred during processing.
     */
    GENERIC_API_EXCEPTION("GENERIC_API_EXCEPTION", Response.Status.INTERNAL_SERVER_ERROR),

    /**
     * Indicates that the requested resource does not exist.
     * Results in a 404 Not Found response.
     * Example: The order with the specified ID is not found.
     */
    NOT_FOUND("NOT_FOUND", Response.Status.NOT_FOUND);

    /**
     * This code differs from the constant name for some entries: ORDER_TOO_LARGE carries
     * "PAYLOAD_TOO_LARGE" and BAD_REQUEST_MISSING_PARAMETER carries "MISSING_PARAMETER". getCode()
     * and name() are therefore not interchangeable.
     */
    private String code;

    /**
     * Several codes share 400 Bad Request, so the status alone does not identify the error.
     * INVALID_DATA is paired with 200 OK.
     */
    private Response.Status status;

    ErrorEnum(String code, Response.Status status) {
        this.code = code;
        this.status = status;
    }

    public String getCode() {
        return code;
    }

    public Response.Status getStatus() {
        return status;
    }
}
