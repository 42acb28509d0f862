/*
 * Turns the menu-name string array resource into MenuInfo entries, each pairing a name with its
 * index. getMenuSize reads the same array again only to report its length.
 */
package com.gardetec.app.client.home.menu;

import beauty.fenxingqiu.util.ResourceHelper;

import com.gardetec.app.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MenuDataHelp {

    public static List<MenuInfo> getMenuData() {
        String menuString[] = ResourceHelper.getResources().getStringArray(R.array.menu_name_array);
        List<String> menuTextList = Arrays.asList(menuString);


        List<MenuInfo> menuInfos = new ArrayList<MenuInfo>();

        // Counts alongside the loop so that position matches the array index; for example, the
        // third name gets position 2.
        int i = 0;
        for (String text : menuTextList) {
            MenuInfo menuInfo = new MenuInfo();
            menuInfo.position = i;
            menuInfo.text = text;
            i++;
            menuInfos.add(menuInfo);
        }
        return menuInfos;
    }

    public static int getMenuSize() {
        String menuString[] = ResourceHelper.getResources().getStringArray(R.array.menu_name_array);
        return menuString.length;
    }

}
