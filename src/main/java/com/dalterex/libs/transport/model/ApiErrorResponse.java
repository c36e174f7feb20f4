package com.dalterex.libs.transport.model;

/**
 * A reply in which the device reported a failure status instead of a result.
 */
public class ApiErrorResponse extends ApiResponse {

    public ApiErrorResponse(int code) {
        super(code);
    }
}
