package com.lorvevik.hidewhats;

import android.support.v4.app.Fragment;
import android.support.v4.app.s;
import android.support.v4.app.v;

public class MainPagerAdapter extends v {
    
    public MainPagerAdapter(s fm) {
        super(fm);
    }
    
    @Override
    public Fragment a(int i) {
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
    
    @Override
    public int b() {
        return 2;
    }
    
}
