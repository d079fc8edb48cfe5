/*
 * The constructor is private, so instances come only from ok and error. Test isSuccess rather than
 * nulls: ok(null) succeeds with no data, and error(null) fails with no message.
 */
package com.valrara.commons.utils;

/**
 * The outcome of a step: its data when it succeeded, or the reason it failed.
 */
public class ProcessResult<T> {

    private final boolean success;
    private final T data;
    private final String errorMessage;

    private ProcessResult(boolean success, T data, String errorMessage) {
        this.success = success;
        this.data = data;
        this.errorMessage = errorMessage;
    }

    public static <T> ProcessResult<T> ok(T data) {
        return new ProcessResult<>(true, data, null);
    }

    public static <T> ProcessResult<T> error(String errorMessage) {
        return new ProcessResult<>(false, null, errorMessage);
    }

    public boolean isSuccess() {
        return success;
    }

    public T getData() {
        return data;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
