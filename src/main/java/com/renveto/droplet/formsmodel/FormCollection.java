/*
 * Holds one model's parsed form and list definitions, its base form name and the applications
 * attached to it. A name resolves to either kind of definition through two caches that fill on
 * demand and fall back to scanning the lists, so definitions added to the lists later are still
 * found.
 */
package com.renveto.droplet.formsmodel;

import com.renveto.droplet.app.DropletApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;

public class FormCollection {
	private ArrayList<ListDefinition> listDefinitions = new ArrayList<ListDefinition>();
	private ArrayList<FormDefinition> formDefinitions = new ArrayList<FormDefinition>();
	/**
	 * Filled by get() on a successful scan; nothing removes entries, so a definition stays cached
	 * even after it leaves formDefinitions.
	 */
	private HashMap<String,FormDefinition> formIndex  = new HashMap<String,FormDefinition>();
    private HashMap<String,ListDefinition> listIndex = new HashMap<String,ListDefinition>();
    private String baseForm;
	private ArrayList<DropletApp> applications = new ArrayList<DropletApp>();
	
	public FormCollection() {
	}
	
	public FormCollection(HashMap<String,Object> attributeDict) {
		this();
		
		setBaseForm((String)attributeDict.get("baseForm"));
	}
	
	public ArrayList<ListDefinition> getListDefinitions() {
		return listDefinitions;
	}
	
	public ArrayList<FormDefinition> getFormDefinitions() {
		return formDefinitions;
	}
	
	/**
	 * Forms win over lists: form cache, then list cache, then a scan of forms, then a scan of
	 * lists. Scans do not stop at a match, so with two forms named "a" the later one is cached and
	 * returned. Returns null when nothing has the name.
	 */
	public Object get(String key) {
		Object obj = formIndex.get(key);
		if (obj==null) {
			obj = listIndex.get(key);
		}
		if (obj==null) {
			for (FormDefinition fd : formDefinitions) {
				if (fd.getName().equals(key)) {
					formIndex.put(key, fd);
					obj = fd;
				}
			}
		}
        if (obj==null) {
            for (ListDefinition ld : listDefinitions) {
                if (ld.getName().equals(key)) {
                    listIndex.put(key, ld);
                    obj = ld;
                }
            }
        }

        return obj;
	}
	
	
	public String getBaseForm() {
		return baseForm;
	}
	
	public void setBaseForm(String baseForm) {
		this.baseForm = baseForm;
	}
	
	public void addApplication(DropletApp app) {
		if (this.applications==null) {
			this.applications = new ArrayList<DropletApp>();
		}
		this.applications.add(app);
	}
	
	/**
	 * Out-of-range positions give null rather than an exception, e.g. with two applications both 2
	 * and -1 return null.
	 */
	public DropletApp getApplication(int pos) {
		DropletApp app = null;
		if (pos>=0 && pos<this.applications.size()) {
			app = this.applications.get(pos);
		}
		
		return app;
	}
	
	public ListIterator<DropletApp> allApplications() {
		return this.applications.listIterator();
	}

	/**
	 * Returns the first list whose form data equals formName, or null.
	 */
	public ListDefinition listOf(String formName) {
		ListDefinition ld =  null;
		for (ListDefinition listDef : listDefinitions) {
			if (listDef.getFormData().equals(formName)) {
				ld = listDef;
				break;
			}
		}
		return ld;
	}
	
	
}
