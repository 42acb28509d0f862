/*
 * Supplies the main ViewPager's pages. getItem maps each fixed position to a new fragment, while
 * getCount follows the size of the menu list given through setMenuList. As a state pager adapter,
 * it lets the fragment manager destroy off-screen pages and keep only their saved state. Each
 * lookup method scans the manager's current fragments and returns the first one of the wanted
 * type, or null when none is live.
 */
package com.gardetec.app.client.home.controller;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import app.gardetec.com.manager.modle.index.Menu;

import com.gardetec.app.client.follow.FollowFragment;
import com.gardetec.app.client.home.HomeFragment;
import com.gardetec.app.client.message.MessageMainFragment;
import com.gardetec.app.client.person.PersonFragment;
import com.gardetec.app.web.WebViewFragment;

import java.util.List;

/**
 * the adapter for the main content(ViewPager);
 */
public class HomePagerAdapter extends FragmentStatePagerAdapter {
    private List<Menu> data;

    private android.support.v4.app.FragmentManager fragmentManager;

    public HomePagerAdapter(FragmentManager fm) {
        super(fm);
        fragmentManager = fm;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment f = null;
        // Positions 0 and 4 through 9 all build HomeFragment and differ only in their string
        // argument. Positions 3 and 10 through 12 build web pages from fixed addresses.
        switch (position) {
            case 0:
                f = HomeFragment.newInstance("0");
                break;
            case 1:
                f = FollowFragment.newInstance();
                break;
            case 2:
                f = MessageMainFragment.newInstance();
                break;
            case 3:
                f = WebViewFragment.newInstance("http://hao.portal.example/?app=1");
                break;
            case 4:
                f = HomeFragment.newInstance("27177");
                break;
            case 5:
                f = HomeFragment.newInstance("173");
                break;
            case 6:
                f = HomeFragment.newInstance("21661");
                break;
            case 7:
                f = HomeFragment.newInstance("17386");
                break;
            case 8:
                f = HomeFragment.newInstance("7891");
                break;
            case 9:
                f = HomeFragment.newInstance("26823");
                break;
            case 10:
                f = WebViewFragment.newInstance("https://www.portal.example/features?app=1");
                break;
            case 11:
                f = WebViewFragment.newInstance("https://www.portal.example/ad-and-market?app=1");
                break;
            case 12:
                f = WebViewFragment.newInstance("https://www.portal.example/about?app=1");
                break;
            case 13:
                f = PersonFragment.newInstance();
                break;
            default:
                break;
        }
        return f;
    }

    /**
     * Only stores the list. The pager picks up a new count only after notifyDataSetChanged is
     * called.
     */
    public void setMenuList(List<Menu> list) {
        this.data = list;
    }

    @Override
    public int getCount() {
        // A null or empty menu list yields zero pages.
        if (data == null || data.isEmpty()) {
            return 0;
        }
        return data.size();
    }

    public Fragment getHomeFragment() {
        // Several positions create HomeFragment, so the result is whichever instance comes first
        // in the manager's list, not necessarily page 0.
        List<Fragment> fragmentList = fragmentManager.getFragments();
        Fragment ent = null;
        for (Fragment f : fragmentList) {
            if (f instanceof HomeFragment) {
                ent = f;
                break;

            }
        }
        return ent;

    }

    //获取消息界面的Fragment
    public Fragment getMessageFragment() {
        // Returns null when the message page is not currently held by the manager, for example
        // after that page has been destroyed.
        List<Fragment> fragmentList = fragmentManager.getFragments();
        Fragment ent = null;
        for (Fragment f : fragmentList) {
            if (f instanceof MessageMainFragment) {
                ent = f;
                break;
            }
        }
        return ent;
    }


}
