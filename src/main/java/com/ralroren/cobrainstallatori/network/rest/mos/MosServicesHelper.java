package com.ralroren.cobrainstallatori.network.rest.mos;

import com.ralroren.cobrainstallatori.CobraApplication;
import com.ralroren.cobrainstallatori.data.dao.InstallerDAO;
import com.ralroren.cobrainstallatori.data.exception.ContentProviderException;
import com.ralroren.cobrainstallatori.model.Installer;
import com.ralroren.cobrainstallatori.network.model.ResponseError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Helpers shared by the MOS calls: the configured Gson, the reading of the server's error object
 * and the storing of the installers returned by login.
 */
public class MosServicesHelper {

    /** Key of the error object in a MOS response */
    private static final String KEY_ERROR = "error";

    private static final Gson GSON = getGsonBuilder().create();

    private MosServicesHelper() {
    }

    /**
     * A builder with the MOS settings: dates travel as epoch milliseconds. Callers add their own
     * settings (e.g. an exclusion strategy) before create().
     */
    public static GsonBuilder getGsonBuilder() {
        return new GsonBuilder()
                .registerTypeAdapter(Date.class, new EpochMillisDateAdapter());
    }

    /**
     * The shared Gson with the MOS settings. Transient fields (e.g. the device positions tree,
     * rebuilt by hand) are left out, as Gson does by default.
     */
    public static Gson getGsonInstance() {
        return GSON;
    }

    /**
     * Reads the error the server reports in a response, as {"error": {"type": "E02",
     * "description": "..."}}.
     *
     * @param jObj the response
     * @return the error, or null when the response carries none
     */
    public static ResponseError getError(JSONObject jObj) {
        if (jObj == null) {
            return null;
        }
        JSONObject jError = jObj.optJSONObject(KEY_ERROR);
        if (jError == null) {
            return null;
        }
        return GSON.fromJson(jError.toString(), ResponseError.class);
    }

    /**
     * Replaces the stored installers with those of the login response.
     *
     * @param jsonInstallers the JSON array of installers
     * @throws ContentProviderException when the provider cannot store them
     */
    public static void saveInstallers(String jsonInstallers) throws ContentProviderException {
        Type listType = new TypeToken<ArrayList<Installer>>() {
        }.getType();
        List<Installer> installers = GSON.fromJson(jsonInstallers, listType);
        if (installers == null) {
            installers = new ArrayList<>();
        }
        InstallerDAO.saveInstallers(CobraApplication.context(), installers);
    }

    /**
     * Date as epoch milliseconds, both ways. A number given as a string is read too.
     */
    private static class EpochMillisDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {

        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            return new JsonPrimitive(src.getTime());
        }

        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            if (json == null || json.isJsonNull()) {
                return null;
            }
            try {
                return new Date(json.getAsJsonPrimitive().getAsLong());
            } catch (RuntimeException e) {
                throw new JsonParseException("Date not in epoch milliseconds: " + json, e);
            }
        }
    }
}
