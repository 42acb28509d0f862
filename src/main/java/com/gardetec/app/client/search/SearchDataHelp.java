/*
 * Builds KeyValue lists for search sorting and categories from paired string-array resources,
 * matching entry i of the title array with entry i of the value array. Each call reads the
 * resources again and returns a new list. Because of this, a position means the same entry across
 * calls, so callers can pass positions around and look them up later.
 */
package com.gardetec.app.client.search;

import beauty.fenxingqiu.util.ResourceHelper;

import com.gardetec.app.R;

import java.util.ArrayList;
import java.util.List;

public class SearchDataHelp {

    public static List<KeyValue> getSortData() {

        String[] keyArray = ResourceHelper.getResources().getStringArray(R.array.search_sort_title_array);
        String[] valueArray = ResourceHelper.getResources().getStringArray(R.array.search_sort_value_array);
        List<KeyValue> keyValues = new ArrayList<>();
        // Length is taken from the title array. For example, a title array of 4 entries yields 4
        // items, read from value indexes 0 to 3.
        for (int i = 0; i < keyArray.length; i++) {
            KeyValue keyValue = new KeyValue();
            keyValue.key = keyArray[i];
            keyValue.value = valueArray[i];
            keyValues.add(keyValue);
        }
        return keyValues;
    }

    public static List<KeyValue> getCatData() {

        String[] keyArray = ResourceHelper.getResources().getStringArray(R.array.search_cat_array);
        String[] valueArray = ResourceHelper.getResources().getStringArray(R.array.search_cat_value_array);
        List<KeyValue> keyValues = new ArrayList<>();
        for (int i = 0; i < keyArray.length; i++) {
            KeyValue keyValue = new KeyValue();
            keyValue.key = keyArray[i];
            keyValue.value = valueArray[i];
            keyValues.add(keyValue);
        }
        return keyValues;
    }
}
