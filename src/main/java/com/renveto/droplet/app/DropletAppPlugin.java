/*
 * Builds tab fragments for DropletApp. Returning null lets the next plugin try the same tab.
 */
package com.renveto.droplet.app;

import android.app.Fragment;

import com.renveto.droplet.formsmodel.FormDataCollection;

public interface DropletAppPlugin {

    public void setDropletApp(DropletApp app);

    public Fragment createTabFragment(FormDataCollection dataCollection, AppTab tabDef);

}
