/*
 * Converts between JSON and Java objects with Gson, using a custom adapter that reads and writes
 * Date fields as "yyyy-MM-dd HH:mm:ss" text in the fixed time zone set in createFormatter. Each
 * conversion builds a new Gson, and each date conversion builds a new SimpleDateFormat, so no
 * formatter instance is shared between calls.
 */
package org.velrolia.meteorgram;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class JsonDeserializer {

    public static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Date.class, new DateAdapter());

        return builder.create();
    }

    public Object fromJsonClass(String json, Class<?> clazz)  {
        return createGson().fromJson(json, clazz);
    }

    public Object fromJsonType(String json, Type type)  {
        return createGson().fromJson(json, type);
    }


    public String toJson(Object data)  {
        return createGson().toJson(data);
    }
    private static class DateAdapter implements JsonSerializer<Date>, com.google.gson.JsonDeserializer<Date> {
        private SimpleDateFormat createFormatter() {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
            // Text is read and written in this named zone, not in the device zone, so both ends
            // agree on the instant.
            dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Prague"));
            return dateFormat;
        }
        @Override public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            if (json == null) {
                return null;
            }
            // Text that does not match the pattern yields a null Date instead of failing the whole
            // parse.
            String str = json.getAsString();
            if (str == null) {
                return null;
            }
            try {
                return createFormatter().parse(str);
            } catch (ParseException e) {
                return null;
            }
        }
        @Override public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            // A null Date is written as JSON null, which deserialize reads back as null.
            if (src == null) {
                return JsonNull.INSTANCE;
            }
            return new JsonPrimitive(createFormatter().format(src));
        }
    }
}
