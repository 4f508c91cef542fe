package de.pellatec.truth;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public abstract class GeoEntryParserKt {
    /**
     * Elements that are not JSON objects are skipped. Each object element adds one list to all,
     * and the result is built from those lists.
     */
    public static final List parseEntries(JsonArray jsonArray) {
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
        JsonElement member = JsonHelper.getMember(jsonObject, "gh");
        String prefix = member != null ? member.getAsString() : null;
        if (prefix == null) {
            return kotlin.collections.CollectionsKt.emptyList();
        }
        JsonElement member2 = JsonHelper.getMember(jsonObject, "cc");
        String all = member2 != null ? member2.getAsString() : null;
        if (all == null) {
            return kotlin.collections.CollectionsKt.emptyList();
        }
        JsonElement member3 = JsonHelper.getMember(jsonObject, "pc");
        if (member3 == null) {
        } else {
            JsonArray array = JsonHelper.asJsonArray(member3);
            if (array == null) {
            } else {
                List all2;
                // One timestamp is taken per object, so every entity built from it carries the
                // same time.
                long local = System.currentTimeMillis();
                // An empty pc array yields one entity with the bare gh value and no key.
                if (array.isEmpty()) {
                    return kotlin.collections.CollectionsKt.listOf(new LocationEntity(0L, all, prefix, null, local));
                }
                List whileWalking = new ArrayList();
                // Each pc element is expected to be an object whose value under its first key is
                // an array of suffixes. Any other shape leaves all2 at n.i() for that element.
                for (JsonElement jsonElement : array) {
                    all2 = kotlin.collections.CollectionsKt.emptyList();
                    if (jsonElement != null) {
                        JsonObject asJsonObject = JsonHelper.asJsonObject(jsonElement);
                        if (asJsonObject != null) {
                            // First key of the object, or null when it has none.
                            String str = (String) kotlin.collections.CollectionsKt.firstOrNull(asJsonObject.keySet());
                            if (str != null) {
                                JsonElement member4 = JsonHelper.getMember(asJsonObject, str);
                                JsonArray array2 = member4 != null ? JsonHelper.asJsonArray(member4) : null;
                                if (array2 != null) {
                                    // An empty suffix array yields one entity for that key, using
                                    // the bare gh value.
                                    if (array2.isEmpty()) {
                                        all2 = kotlin.collections.CollectionsKt.listOf(new LocationEntity(0L, all, prefix, str, local));
                                    } else {
                                        List arrayList = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(array2, 10));
                                        for (JsonElement jsonElement3 : array2) {
                                            // Suffixes are appended to the gh value. For example,
                                            // gh "u0" with suffixes ["9", "d"] gives "u09" and
                                            // "u0d". A suffix Gson cannot read as a string throws
                                            // here, uncaught.
                                            String ghPrefix = prefix + jsonElement3.getAsString();
                                            long local2 = local;
                                            arrayList.add(new LocationEntity(0L, all, ghPrefix, str, local));
                                            local = local2;
                                        }
                                        all2 = arrayList;
                                    }
                                }
                            }
                        }
                    }
                    kotlin.collections.CollectionsKt.addAll(whileWalking, all2);
                }
                return whileWalking;
            }
        }
        return kotlin.collections.CollectionsKt.emptyList();
    }
}
