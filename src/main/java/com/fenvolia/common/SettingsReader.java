/*
 * Lists every row of one system settings table for a given SettingType. Each row returned by the
 * content query is converted to a Setting by passing it through JSON, then paired with its type.
 * The result is an empty list when the URI cannot be parsed.
 */
package com.fenvolia.common;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;

public abstract class SettingsReader {

    public static final List<SettingWithType> getSettings(Context context, SettingType type){
        return readSettings(context, type);
    }

    private static final List<SettingWithType> readSettings(Context context, SettingType type) {

        Uri contentUri = AndroidUtilsKt.parseUri("content://settings/" + type.getTableName());
        if (contentUri != null) {
            // The query has no projection, selection or sort, and Integer.MAX_VALUE as its last
            // argument, so all rows of the table are returned.
            Iterable rows = AndroidUtilsKt.queryToList(
                    context,
                    contentUri,
                    null,
                    null,
                    null,
                    Integer.MAX_VALUE
            );
            // collectionSizeOrDefault uses the row count when rows is a Collection, and 10
            // otherwise, as the initial capacity.
            ArrayList<Setting> settings = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(rows, 10));

            for (HashMap item : (Iterable<HashMap>) rows) {
                // Each row map becomes a JSON string, which Gson then reads into a Setting. Map
                // keys therefore have to match Setting's field names to be filled.
                settings.add(GsonHolder.getGson().fromJson(MapSerializer.toJsonString(item), Setting.class));
            }

            ArrayList<SettingWithType> settingsWithType = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(settings, 10));

            for (Setting item : settings) {
                settingsWithType.add(new SettingWithType(type, item));
            }
            return settingsWithType;
        } else {
            return CollectionsKt.emptyList();
        }
    }
}
