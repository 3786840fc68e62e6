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
            Iterable mapsIterator = AndroidUtilsKt.queryToList(
                    context,
                    contentUri,
                    null,
                    null,
                    null,
                    Integer.MAX_VALUE
            );
            ArrayList<Setting> objects = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(mapsIterator, 10));

            for (HashMap item : (Iterable<HashMap>) mapsIterator) {
                // Each row becomes JSON and then a Setting, so column names must match Setting's
                // fields.
                objects.add(GsonHolder.getGson().fromJson(MapSerializer.toJsonString(item), Setting.class));
            }

            ArrayList<SettingWithType> settingWithTypeArrayList = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(objects, 10));

            for (Setting item : objects) {
                // Every setting is tagged with the requested type, not a type read from the row.
                settingWithTypeArrayList.add(new SettingWithType(type, item));
            }
            return settingWithTypeArrayList;
        } else {
            return CollectionsKt.emptyList();
        }
    }
}
