/*
 * Checks a service response before use: the "operation" object must exist for every type, and for
 * REGULAR_OBD its verificationModel.qualityImplementationRequirements must hold a non-empty
 * "vehicleModels" list. Missing JSON objects surface as JSONException, and a missing or empty list
 * surfaces as ResponseValidationException.
 */
package com.ralroren.cobrainstallatori.network.rest.mos.validation;

import com.ralroren.cobrainstallatori.model.VehicleModel;
import com.ralroren.cobrainstallatori.model.quality.QualityImplementationType;
import com.ralroren.cobrainstallatori.network.exception.ResponseValidationException;
import com.ralroren.cobrainstallatori.network.rest.mos.MosServicesHelper;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QualityImplementationDetailValidator
{
	
	public void validate(JSONObject object, QualityImplementationType type) throws ResponseValidationException, JSONException
	{
		JSONObject operation = object.getJSONObject("operation");
		
//		Modelli di riferimento
		
		if(type.equals(QualityImplementationType.REGULAR_OBD))
		{
			// Either nested object being absent makes getJSONObject throw JSONException, not
			// ResponseValidationException.
			JSONObject qualityImplRequirements = operation.getJSONObject("verificationModel").getJSONObject("qualityImplementationRequirements");
			if(!qualityImplRequirements.has("vehicleModels"))
			{
				throw new ResponseValidationException("Models list missing");
			}
			Type listOfObject = new TypeToken<ArrayList<VehicleModel>>() {}.getType();
			// The value is read as text and parsed by the shared Gson instance, so each element
			// must map onto VehicleModel.
			List<VehicleModel> vehicleModels = MosServicesHelper.getGsonInstance().fromJson(qualityImplRequirements.getString("vehicleModels"), listOfObject);
			// An empty array, "[]", fails with the same message as a missing key.
			if(vehicleModels == null || vehicleModels.size() == 0)
			{
				throw new ResponseValidationException("Models list missing");
			}
		}
	}
	
}
