/*
 * A check on a parsed JSON response that reports a rejected response by throwing
 * ResponseValidationException or JSONException.
 */
package com.ralroren.cobrainstallatori.network.rest.mos.validation;

import com.ralroren.cobrainstallatori.network.exception.ResponseValidationException;

import org.json.JSONException;
import org.json.JSONObject;

public interface ResponseValidator
{
	
	public void validate(JSONObject object) throws ResponseValidationException, JSONException;
}
