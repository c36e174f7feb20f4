package com.dalterex.libs.transport.model;

import org.json.JSONObject;

/**
 * A JSON reply, parsed. json is null when the reply was not a JSON object.
 */
public class ApiJsonResponse extends ApiResponse {
    public JSONObject json;
}
