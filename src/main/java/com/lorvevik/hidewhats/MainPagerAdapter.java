/*
 * Supplies the two fixed pages of a pager: position 0 shows the chat list and position 1 the
 * contacts.
 */
package com.lorvevik.hidewhats;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MainPagerAdapter extends FragmentPagerAdapter {
    
    public MainPagerAdapter(FragmentManager fm) {
        super(fm);
    }
    
    @Override
    public Fragment getItem(int i) {
        Fragment fragment = null;
        switch (i) {
            case 0:
                fragment = new ChatListFragment();
                break;
            case 1:
                fragment = new ContactsFragment();
                break;
        }
        return fragment;
    }
    
    /**
     * Must match the cases in getItem, which returns null for any position other than 0 or 1.
     */
    @Override
    public int getCount() {
        return 2;
    }
    
}
