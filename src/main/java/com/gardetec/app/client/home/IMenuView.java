/*
 * Contract for a menu view, with a click callback carrying the item position and a feel value.
 */
package com.gardetec.app.client.home;

public interface IMenuView {
    void setMenuIcon(int resId);

    void visibleMenu(boolean isVisible);

    void closeMenu();

    interface OnMenuItemClickListener {
        void onMenuItemClick(int position, String feel);
    }
}
