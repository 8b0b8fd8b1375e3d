/*
 * Holds one tab's name, icon resource name and view type, an ordered list of data bindings, and
 * the fragment built for it. DropletApp uses the name both as the tab tag and as the key for
 * finding the tab when the selection changes.
 */
package com.renveto.droplet.app;

import android.app.Fragment;

import java.util.ArrayList;

public class AppTab {
    private String name;
    private String icon;
    private String viewType;
    private ArrayList<AppDataBinding> dataBindings;
    /**
     * Stays null until set. DropletApp asks its plugins to build a fragment only while this is
     * null, and reuses the stored fragment after that.
     */
    private Fragment fragment;

    public AppTab(String name, String icon, String viewType) {
        this.name = name;
        this.icon = icon;
        this.viewType = viewType;
        dataBindings = new ArrayList<>();
    }

    public void addDataBinding(AppDataBinding dataBinding) {
        dataBindings.add(dataBinding);
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public ArrayList<AppDataBinding> getDataBindings() {
        return dataBindings;
    }

    public String getViewType() {
        return viewType;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return fragment;
    }
}
