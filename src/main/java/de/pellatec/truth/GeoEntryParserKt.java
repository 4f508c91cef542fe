/*
 * Turns a JSON array of location objects into a flat list of LocationEntity values. parseEntries
 * keeps only elements that are JSON objects, parses each with parseEntry, and flattens the
 * per-object lists in input order. parseEntry needs a gh string, a cc string and a pc array. It
 * stamps every entity built from one object with the same current time and passes 0 as the first
 * constructor argument.
 */
package de.pellatec.truth;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public abstract class GeoEntryParserKt {
    public static final List parseEntries(JsonArray jsonArray) {
        // Holds one list per object; an object that yields nothing adds an empty list, which
        // flatten then drops.
        List all = new ArrayList();
        for (JsonElement jsonElement : jsonArray) {
            JsonObject asJsonObject = JsonHelper.asJsonObject(jsonElement);
            List local = asJsonObject != null ? parseEntry(asJsonObject) : null;
            if (local != null) {
                all.add(local);
            }
        }
        return kotlin.collections.CollectionsKt.flatten(all);
    }

    /**
     * Without a gh string, a cc string or a pc array, this returns kotlin.collections.CollectionsKt.emptyList() and
     * builds no entity.
     */
    public static final List parseEntry(JsonObject jsonObject) {
        JsonElement geohashElement = JsonHelper.getMember(jsonObject, "gh");
        String geohash = geohashElement != null ? geohashElement.getAsString() : null;
        if (geohash == null) {
            return kotlin.collections.CollectionsKt.emptyList();
        }
        JsonElement countryElement = JsonHelper.getMember(jsonObject, "cc");
        String country = countryElement != null ? countryElement.getAsString() : null;
        if (country == null) {
            return kotlin.collections.CollectionsKt.emptyList();
        }
        JsonElement postalCodesElement = JsonHelper.getMember(jsonObject, "pc");
        // Both empty branches here fall through to the empty list returned at the end, so a
        // missing or non-array pc gives no entities.
        if (postalCodesElement == null) {
        } else {
            JsonArray array = JsonHelper.asJsonArray(postalCodesElement);
            if (array == null) {
            } else {
                List postalCodeEntities;
                long timestamp = System.currentTimeMillis();
                // An empty pc array still yields one entity, with a null postal code and the plain
                // gh value.
                if (array.isEmpty()) {
                    return kotlin.collections.CollectionsKt.listOf(new LocationEntity(0L, country, geohash, null, timestamp));
                }
                List entities = new ArrayList();
                // Each pc element is expected to be an object whose value under its first key is
                // an array of suffixes. Any other shape adds no entity for that element.
                for (JsonElement jsonElement : array) {
                    // Reset for each element, so a malformed element adds an empty list instead of
                    // the previous element's entities.
                    postalCodeEntities = kotlin.collections.CollectionsKt.emptyList();
                    if (jsonElement != null) {
                        JsonObject asJsonObject = JsonHelper.asJsonObject(jsonElement);
                        if (asJsonObject != null) {
                            // First key of the object, or null when it has none.
                            String postalCode = (String) kotlin.collections.CollectionsKt.firstOrNull(asJsonObject.keySet());
                            if (postalCode != null) {
                                JsonElement suffixesElement = JsonHelper.getMember(asJsonObject, postalCode);
                                JsonArray array2 = suffixesElement != null ? JsonHelper.asJsonArray(suffixesElement) : null;
                                if (array2 != null) {
                                    // An empty suffix array yields one entity for that postal code
                                    // with the unmodified gh.
                                    if (array2.isEmpty()) {
                                        postalCodeEntities = kotlin.collections.CollectionsKt.listOf(new LocationEntity(0L, country, geohash, postalCode, timestamp));
                                    } else {
                                        // Presized to the suffix count; collectionSizeOrDefault
                                        // falls back to 10 only for non-collections, and each
                                        // suffix makes one entity.
                                        List arrayList = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(array2, 10));
                                        for (JsonElement jsonElement3 : array2) {
                                            // Example: gh u33 with suffixes d and e under postal
                                            // code 12345 gives geohashes u33d and u33e, both with
                                            // postal code 12345. A suffix Gson cannot read as a
                                            // string makes getAsString throw, and that exception
                                            // escapes parseEntry.
                                            String ghPrefix = geohash + jsonElement3.getAsString();
                                            arrayList.add(new LocationEntity(0L, country, ghPrefix, postalCode, timestamp));
                                        }
                                        postalCodeEntities = arrayList;
                                    }
                                }
                            }
                        }
                    }
                    // Appends in pc order, so postal codes keep their input order and each one's
                    // suffixes keep their array order.
                    kotlin.collections.CollectionsKt.addAll(entities, postalCodeEntities);
                }
                return entities;
            }
        }
        return kotlin.collections.CollectionsKt.emptyList();
    }
}
