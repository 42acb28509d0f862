/*
 * Wraps an ArcMenu found inside a given container, fills it with five image items, and reports the
 * chosen item to one registered listener as a position plus a short feel string. The constructor's
 * steps must run in order: it looks up the menu and shade views and reads the item size before it
 * builds the items and wires the listeners. Opening the menu shows a shade view, and tapping that
 * shade closes the menu again. Choosing an item swaps the menu's main icon for that item's
 * selected drawable, and resetStatusInit puts the logo icon back.
 */
package com.gardetec.app.client.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.capricorn.ArcMenu;
import com.gardetec.app.R;

public class ArcMenuButtonView implements IMenuView {

    /**
     * The index in this array is the position given to the item's click handler and to the
     * listener, so the switch in initArcMenu must keep the same order and count.
     */
    private static final int[] ITEM_DRAWABLES = {R.drawable._dianjushicaidan,R.drawable.icon_normal_meng_dianjushicaidan,R.drawable.icon_press_ha_dianjushicaidan, R.drawable.icon_press_cao_dianjushicaidan,R.drawable.icon_press_mai_dianjushicaidan};

    public static final String FEEL_LIKE = "like";
    public static final String FEEL_BUD = "bud";
    public static final String FEEL_HA = "ha";
    public static final String FEEL_CAO = "cao";
    public static final String FEEL_BUY = "buy";

    private Context context;
    private View rootView;
    private View shadeView;
    /**
     * These are placeholders; the constructor replaces both with pixel sizes read from dimension
     * resources.
     */
    private int buttonWidth = 90;
    private int menuBtnWidth = 90;
    private IMenuView.OnMenuItemClickListener onMenuItemClickListener;

    /**
     * This field is static, so the last choice is shared by every instance of this class and
     * outlives any one of them.
     */
    private static String feelValue = "";
    private ArcMenu arcMenu;

    public ArcMenuButtonView(View menuViewContainer) {
        context = menuViewContainer.getContext();
        rootView = menuViewContainer;
        arcMenu = (ArcMenu) rootView.findViewById(R.id.arc_menu);
        shadeView = rootView.findViewById(R.id.arc_menu_shade);
        buttonWidth = context.getResources().getDimensionPixelOffset(R.dimen.feel_width);
        menuBtnWidth = context.getResources().getDimensionPixelOffset(R.dimen.menu_width);
        initArcMenu(arcMenu, ITEM_DRAWABLES);
        initListener();
    }

    public void setOnMenuItemClickListener(IMenuView.OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    private void initArcMenu(ArcMenu menu, int[] itemDrawables) {
        final int itemCount = itemDrawables.length;
        // Items are added from the last drawable to the first. Each listener captures its own
        // array index in position, so the reported position still matches ITEM_DRAWABLES whatever
        // the adding order.
        for (int i = itemCount - 1; i >= 0; i--) {
            final int position = i;
            ImageView item = new ImageView(context);
            item.setImageResource(itemDrawables[i]);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(0,0);

            params.height = buttonWidth;
            params.width = buttonWidth;
            menu.addItem(item, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Positions 0 to 4 match the five drawables, so the default case is not
                    // reached. A sixth drawable without a matching case would leave 0 here and
                    // pass it on to setMenuIcon.
                    int menuIconRes = 0;
                    switch (position) {
                        case 0:
                            menuIconRes = R.drawable.icon_normal_zan_selected;
                            feelValue = FEEL_LIKE;
                            break;
                        case 1:
                            menuIconRes = R.drawable.icon_normal_meng_selected;
                            feelValue = FEEL_BUD;
                            break;
                        case 2:
                            menuIconRes = R.drawable.icon_press_ha_selected;
                            feelValue = FEEL_HA;
                            break;
                        case 3:
                            menuIconRes = R.drawable.icon_press_cao_selected;
                            feelValue = FEEL_CAO;
                            break;
                        case 4:
                            feelValue = FEEL_BUY;
                            menuIconRes = R.drawable.icon_press_mai_selected;
                            break;
                        default:
                            break;
                    }
                    setMenuIcon(menuIconRes);
                    // The icon and feelValue change even when no listener is registered. The
                    // listener is told only after both have been set.
                    if (null != onMenuItemClickListener) {
                        onMenuItemClickListener.onMenuItemClick(position, feelValue);
                    }
                }
            });
        }
    }

    private void initListener() {
        // The shade is visible only while the menu is open and is taken out of layout when it
        // closes. Tapping it closes the menu, so a tap outside the items dismisses the menu.
        arcMenu.setOnMenuStateChange(new ArcMenu.OnMenuStateChange() {
            @Override
            public void stateChange(boolean isOpen) {
                shadeView.setVisibility(isOpen ? View.VISIBLE : View.GONE);
            }
        });

        shadeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeMenu();
            }
        });
    }



    /**
     * This assumes the menu's main view is an ImageView; any other view type throws
     * ClassCastException here.
     */
    @Override
    public void setMenuIcon(int resId) {
        ((ImageView) arcMenu.getView()).setImageDrawable(context.getResources().getDrawable(resId));
    }

    @Override
    public void closeMenu() {
        // The check means calling this on a menu that is already closed does nothing.
        if (arcMenu.isOpen()) {
            arcMenu.switchState(true);
        }
    }

    @Override
    public void visibleMenu(boolean isVisible) {
        arcMenu.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public boolean isOpen() {
        return arcMenu.isOpen();
    }

    public void resetStatusInit() {
        setMenuIcon(R.drawable.icon_normal_logo_dianjushicaidan);
    }
}
