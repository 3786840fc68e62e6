package com.fenvolia.common;

import android.content.Context;
import android.net.Uri;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import l2.m_2;

public abstract class SettingsReader {

    public static final List<SettingWithType> getSettings(Context context, SettingType type){
        return readSettings(context, type);
    }

    private static final List<SettingWithType> readSettings(Context context, SettingType type) {

        Uri contentUri = UtilExtensions.parseUri("content://settings/" + type.getTableName());
        if (contentUri != null) {
            Iterable mapsIterator = UtilExtensions.queryAsMaps(
                    context,
                    contentUri,
                    null,
                    null,
                    null,
                    0,
                    16,
                    null
            );
            ArrayList<Setting> objects = new ArrayList<>(m_2.r(mapsIterator, 10));

            for (HashMap item : (Iterable<HashMap>) mapsIterator) {
                // Each row becomes JSON and then a Setting, so column names must match Setting's
                // fields.
                objects.add(GsonHolder.getGson().fromJson(MapSerializer.toJsonString(item), Setting.class));
            }

            ArrayList<SettingWithType> settingWithTypeArrayList = new ArrayList<>(m_2.r(objects, 10));

            for (Setting item : objects) {
                // Every setting is tagged with the requested type, not a type read from the row.
                settingWithTypeArrayList.add(new SettingWithType(type, item));
            }
            return settingWithTypeArrayList;
        } else {
            return m_2.i();
        }
    }
}
