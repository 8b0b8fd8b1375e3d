/*
 * Describes an app as an ordered list of tabs and builds a TabHost layout for them.
 * createAppLayout inflates the tabbed layout and asks the plugins in turn for a fragment for every
 * tab that has none. It adds a tab indicator only for tabs that end up with a fragment. The tab
 * change listener later finds the selected tab by name and swaps its fragment into the fragment
 * container, using the context stored by createAppLayout, so createAppLayout must run before any
 * tab change. The built-in list plugin reads the form-type-to-view-class map to set up list
 * fragments.
 */
package com.renveto.droplet.app;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.renveto.droplet.R;
import com.renveto.droplet.formsmodel.FormDataCollection;
import com.renveto.droplet.formsmodel.FormDataObject;
import com.renveto.droplet.formsmodel.FormDefinition;
import com.renveto.droplet.formsmodel.FormList;
import com.renveto.droplet.ui.FormListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DropletApp {

    private String appName;
    private ArrayList<AppTab> tabs;
    private ArrayList<DropletAppPlugin> plugins;
    private TabHost tabHost;
    /**
     * Maps a form type name to the view class passed to every list fragment the list plugin
     * builds. setDataView keeps at most one class per type.
     */
    private HashMap<String, Class<?>> dataViewsForFormTypes;
    /**
     * Assigned by createAppLayout and read by the tab content factory and the tab change listener.
     * The listener casts it to Activity, so the context passed in must be an Activity.
     */
    private Context context;

    /**
     * Create an app with the given name
     * @param appName
     */
    public DropletApp(String appName) {
        this.appName = appName;
        this.dataViewsForFormTypes = new HashMap<String, Class<?>>();
        this.tabs = new ArrayList<AppTab>();
        this.plugins = new ArrayList<DropletAppPlugin>();
        // The list plugin is registered first, so it is asked before any plugin added later
        // through getPlugins. setPlugins replaces the whole list, including this plugin.
        this.plugins.add(new DataListPlugin());
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public HashMap<String, Class<?>> getDataViewsForFormTypes() {
        return dataViewsForFormTypes;
    }

    public void setDataViewsForFormTypes(HashMap<String, Class<?>> dataViewsForFormTypes) {
        this.dataViewsForFormTypes = dataViewsForFormTypes;
    }

    public ArrayList<DropletAppPlugin> getPlugins() {
        return plugins;
    }

    public void setPlugins(ArrayList<DropletAppPlugin> plugins) {
        this.plugins = plugins;
    }

    /**
     * Tabs are laid out in the order they are added. When names repeat, the listener picks the
     * last matching tab, because it keeps scanning after a match.
     */
    public AppTab addTab(String name, String iconResource, String viewType) {
        AppTab tab = new AppTab(name, iconResource, viewType);
        tabs.add(tab);
        return tab;
    }

    public List<AppTab> getTabs() {
        return tabs;
    }

    /**
     * Creates a TabHost for the app's tabs
     * @param formDataCollection Collection of data to generate the view from
     * @param appContext Context for the view
     * @return The view of the app's tabs
     */
    public final View createAppLayout(FormDataCollection formDataCollection, Context appContext){

        // First configure the layout
        LayoutInflater inflater = LayoutInflater.from(appContext);
        // Inflated with no parent, so the caller must attach the returned view itself.
        View layout = inflater.inflate(R.layout.app_navigation_tabbed, null);

        TabHost tHost = layout.findViewById(R.id.tabHost);
        context = appContext; // Push the context so that the TabContentFactory can access it
        // A TabHost taken from an inflated layout must have setup() called before tabs are added
        // to it.
        tHost.setup();
        tHost.setOnTabChangedListener(tabChangedListener);

        for(AppTab tabDefinition : getTabs()){
            // getIdentifier returns 0 when no drawable has that name, and the tab then keeps the
            // layout's default image.
            int imageResource = appContext.getResources().getIdentifier(tabDefinition.getIcon(), "drawable", appContext.getPackageName());
            Drawable icon = null;
            if(imageResource != 0){
                icon = appContext.getDrawable(imageResource);
            }

            // If the fragment has not already been created, let the plugins create it
            Fragment tabFragment = tabDefinition.getFragment();
            // The loop visits every plugin but calls one only while no fragment exists yet. The
            // first non-null result wins and is stored on the tab, so later layouts reuse it.
            for(DropletAppPlugin plugin : plugins){
                if(tabFragment == null){
                    plugin.setDropletApp(this);
                    tabFragment = plugin.createTabFragment(formDataCollection, tabDefinition);
                    tabDefinition.setFragment(tabFragment);
                }
            }

            // A tab that no plugin could build a fragment for is left out of the TabHost entirely.
            if(tabFragment != null){
                // TabHost requires a content factory; the real content is swapped in by the tab change listener
                TabHost.TabContentFactory factory  = new TabHost.TabContentFactory() {
                    @Override
                    public View createTabContent(String tag) {
                        // Returns an empty placeholder view, because the real content is the
                        // fragment the listener places in the fragment container.
                        return new View(context);
                    }
                };

                View customView = inflater.inflate(R.layout.tab_layout, null);
                ImageView imageView = customView.findViewById(R.id.imageView);
                if(icon != null){
                    imageView.setImageDrawable(icon);
                }

                TextView textView = customView.findViewById(R.id.labelView);
                textView.setText(tabDefinition.getName());

                // The tab name becomes the tag, and onTabChanged receives that tag to look the tab
                // up.
                TabHost.TabSpec spec = tHost.newTabSpec(tabDefinition.getName());
                spec.setIndicator(customView);
                spec.setContent(factory);
                tHost.addTab(spec);
            }
        }
        return layout;
    }

    /**
     * Add a view to a tab where data will be viewed
     * @param dataView The view to add
     * @param forFormType The form type that this view will be applied for
     */
    public void setDataView(String forFormType, Class<?> dataView){
        // Removes any earlier view before storing the new one. Passing a null dataView therefore
        // just clears the mapping for that form type.
        if(dataViewsForFormTypes.containsKey(forFormType)){
            dataViewsForFormTypes.remove(forFormType);
        }
        if(dataView != null){
            dataViewsForFormTypes.put(forFormType, dataView);
        }
    }

    private TabHost.OnTabChangeListener tabChangedListener = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tabName) {

            // Depends on context having been set by createAppLayout and being an Activity.
            // Otherwise this line throws.
            FragmentManager mFragmentManager = ((Activity) context).getFragmentManager();
            AppTab selectedTab = null;
            Fragment newFragment = null;
            // There is no break, so if several tabs share the name, the last one in the list is
            // used.
            for(AppTab tab : tabs){
                if(tab.getName().equals(tabName)){
                    selectedTab = tab;
                }
            }
            if(selectedTab != null){
                newFragment = selectedTab.getFragment();
            }

            // Put the new view in
            FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
            // When no fragment is found, an empty transaction is committed and the fragment
            // already shown stays in place.
            if (newFragment != null) {
                mFragmentTransaction.replace(R.id.fragmentContainer, newFragment);
            }
            mFragmentTransaction.commit();
        }
    };

    /**
     * Returns a view for data records when a Data List component is specified
     */
    private class DataListPlugin implements DropletAppPlugin {

        /**
         * Set through setDropletApp just before each createTabFragment call. It gives the plugin
         * access to the app's data view map.
         */
        private DropletApp dropletApp;

        @Override
        public void setDropletApp(DropletApp app) {
            dropletApp = app;
        }

        @Override
        public Fragment createTabFragment(FormDataCollection formDataCollection, AppTab tabDefinition){
            // Create a list fragment for tabs of the "list" view type
            String viewType = tabDefinition.getViewType();
            ArrayList<AppDataBinding> dataBindings = tabDefinition.getDataBindings();
            FormListFragment formListFragment = null;
            // Only the "list" view type is handled here. For any other type this returns null,
            // which lets a later plugin try the tab.
            if (viewType != null && viewType.equals("list")) {
                formListFragment = new FormListFragment();

                // Set the data views
                for (String formName : dropletApp.dataViewsForFormTypes.keySet()) {
                    formListFragment.setDataView(formName, dropletApp.dataViewsForFormTypes.get(formName));
                }
                formListFragment.setDataCollection(formDataCollection);

                // With no bindings, the fragment gets only the data views and the collection.
                if(dataBindings.size() > 0) {
                    FormList dataSource = null;
                    boolean shouldFlattenHierarchy = false;
                    FormDataObject firstDataObject = null;
                    AppDataBinding firstDataBinding = dataBindings.get(0);
                    // Starts from the collection's base form record and the definition of its base
                    // form.
                    firstDataObject = formDataCollection.getBaseForm();
                    FormDefinition firstForm = null;
                    String firstFormName = formDataCollection.getFormDetails().getBaseForm();
                    firstForm = (FormDefinition) formDataCollection.getFormDetails().get(firstFormName);

                    // A form list and the flatten flag are resolved only when there is exactly one
                    // binding. With two or more bindings, the form list stays null, flattening
                    // stays off, and the fragment works from the full binding list.
                    if (dataBindings.size() == 1) {
                        // The binding's data source must name a field of the base form definition
                        // that holds a FormList; any other field type fails this cast.
                        dataSource = (FormList) firstForm.get(firstDataBinding.getDataSource());
                        shouldFlattenHierarchy = firstDataBinding.flattenTable();
                    }
                    formListFragment.setDataItem(firstDataObject);
                    formListFragment.setDataBindings(dataBindings);
                    formListFragment.setFormList(dataSource);
                    formListFragment.setFlattenHierarchy(shouldFlattenHierarchy);
                }
            }
            return formListFragment;
        }


    }
}
