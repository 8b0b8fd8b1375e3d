/*
 * Keeps the live list of form records for one model, loads definitions and records from XML
 * reached through content, asset or file URIs, and writes records back to a save location.
 * Definitions must be loaded first, since appending records hands the FormCollection to the XML
 * processor and uses its base form name to pick or create the root record. Lookups by record id go
 * through a UUID index that add, remove and replace keep in step and that is rebuilt when missing
 * or smaller than the list. Saving writes a snapshot on a background thread, and further saves are
 * ignored until it finishes.
 */
package com.renveto.droplet.formsmodel;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.UUID;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

public class FormDataCollection {
    private ArrayList<FormDataObject> dataCollection = new ArrayList<FormDataObject>();
    private FormCollection formDetails;
    private Context context;
    private FormDataObject baseForm;
    private URI saveUrl = null;
	/**
	 * Built on demand from dataObjectWithId; null means it is built on the next lookup.
	 */
	private HashMap<UUID,FormDataObject> indexofDataObjectsByRecordID = null;
	/**
	 * Non-null only while a background save is running; volatile so the save thread's clearing is
	 * seen by later save() calls on other threads.
	 */
	volatile FormDataProcessor formProcessor  = null;
    private ArrayList<RecordUpdateListener> recordUpdateListeners = new ArrayList<RecordUpdateListener>();

	public FormDataObject getBaseForm() {
		return baseForm;
	}

	public void setBaseForm(FormDataObject baseForm) {
		this.baseForm = baseForm;
	}

	public FormCollection getFormDetails() {
        return formDetails;
    }

    public void setFormDetails(FormCollection formDetails) {
        this.formDetails = formDetails;
    }
    
    public ListIterator<FormDataObject> getListIterator() {
    	return dataCollection.listIterator();
    }
    
    @Deprecated
    public ArrayList<FormDataObject> getDataCollection() {
        return dataCollection;
    }

    @Deprecated
    public synchronized void setDataCollection(ArrayList<FormDataObject> dataCollection) {
        this.dataCollection = dataCollection;
        // The index holds the records of the replaced list, so it is rebuilt on the next lookup.
        this.indexofDataObjectsByRecordID = null;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public URI getSaveUrl() {
		return saveUrl;
	}

	public void setSaveUrl(URI saveUrl) {
		this.saveUrl = saveUrl;
	}

    /**
     * Keeps an existing index in step with the list; a null index is left for dataObjectWithId to
     * build.
     */
    public synchronized void removeForm(FormDataObject formToRemove) {
        UUID formId = formToRemove.getRecordId();
        if (indexofDataObjectsByRecordID!=null) indexofDataObjectsByRecordID.remove(formId);
        if (dataCollection!=null) dataCollection.remove(formToRemove);
    }

    public synchronized void addForm(FormDataObject formToAdd) {
        UUID formId = formToAdd.getRecordId();
        if (indexofDataObjectsByRecordID!=null) indexofDataObjectsByRecordID.put(formId,formToAdd);
        if (dataCollection!=null) dataCollection.add(formToAdd);
    }

    /**
     * newForm takes oldForm's position: with [a,b,c], replacing b by d gives idx 1, then [a,c],
     * then [a,d,c]. If oldForm is absent, idx is the size and newForm is appended.
     */
    public synchronized void replaceForm(FormDataObject oldForm, FormDataObject newForm) {
        UUID formId = newForm.getRecordId();
        if (indexofDataObjectsByRecordID!=null) indexofDataObjectsByRecordID.put(formId,newForm);
        if (dataCollection!=null) {
            int idx = dataCollection.indexOf(oldForm);
            if (idx<0) idx = dataCollection.size();
            dataCollection.remove(oldForm);
            dataCollection.add(idx, newForm);
        }
    }

    /**
     * Picks the opener by URI scheme and returns null when opening fails, after printing the stack
     * trace.
     */
    private InputStream openInputStream(Uri url) {
        InputStream inStream = null;

        if (url.getScheme().equals("content")) {
            try {
                inStream = context.getContentResolver().openInputStream(url);
            } catch(FileNotFoundException fne) {
                fne.printStackTrace();
                inStream = null;
            }
        } else if (url.getScheme().equals("asset")) {
            String assetName = url.getPath().substring(1);
            try {
                inStream = context.getAssets().open(assetName);
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else {
            try {
                File f = new File(new URI(url.toString()));
                inStream = new FileInputStream(f);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return inStream;
    }

    /**
     * Parse errors are only printed, so whatever FormDefinitionReader built before the error is
     * still installed as the form details.
     */
    public void loadFormDefinitions(Uri url) {
        FormDefinitionReader parser = new FormDefinitionReader();
        // Names the xmlpull SAX2 driver as the class XMLReaderFactory creates; the property is
        // process-wide.
        System.setProperty("org.xml.sax.driver", "org.xmlpull.v1.sax2.Driver");
        InputStream inputStream  = openInputStream(url);

        try {
            XMLReader xr = XMLReaderFactory.createXMLReader();
            xr.setContentHandler(parser);
            xr.setErrorHandler(parser);
            xr.parse(new InputSource(inputStream));
        } catch (SAXException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        FormCollection formDetails = parser.getFormCollection();
        this.setFormDetails(formDetails);
    }

    /**
     * The record list is replaced by the processor's result, not merged with it. Order matters:
     * parentless records are attached to the base form set before this call, and only afterwards
     * is the new base form chosen, so on a first load with no base form they keep a null parent
     * id.
     */
    public void appendFormDataFromXml(InputStream inputStream) {
        System.setProperty("org.xml.sax.driver","org.xmlpull.v1.sax2.Driver");
        XMLFormDataProcessor dataProcessor = new XMLFormDataProcessor();
        dataProcessor.setFormCollection(getFormDetails());

        try {
            XMLReader xr = XMLReaderFactory.createXMLReader();
            xr.setContentHandler(dataProcessor);
            xr.setErrorHandler(dataProcessor);
            xr.parse(new InputSource(inputStream));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        }

        setDataCollection(dataProcessor.getFormData());

        FormDataObject parent = null;
        for (FormDataObject dataObject : getDataCollection()) {
            parent = getBaseForm();
            // The base form is skipped so it never becomes its own parent.
            if ((dataObject.getParentId()==null) && (dataObject != parent)) {
                dataObject.setParentObject(parent);
                UUID parentId = null;
                if (parent!=null) {
                    parentId = parent.getRecordId();
                }
                dataObject.setParentId(parentId);
            }
        }

        FormDataObject baseForm = null;
        // Picks the record whose type equals the collection's base form name; with several such
        // records the last one wins.
        for (FormDataObject dataObject : dataCollection) {
            String formName = getFormDetails().getBaseForm();
            if (formName != null && formName.equals(dataObject.getFormType())) {
                baseForm = dataObject;
            }
        }
        if (baseForm==null && getFormDetails().getBaseForm()!=null) {
            // newDataObjectOfType already adds the new object to the collection
            baseForm = newDataObjectOfType(getFormDetails().getBaseForm());
        }
        this.setBaseForm(baseForm);
    }

    public void appendFormData(Uri url) {
        InputStream inputStream  = openInputStream(url);
        this.appendFormDataFromXml(inputStream);
    }
    
    /**
     * Runs only when a save URL is set and no save is in progress; otherwise it returns without
     * writing. Records are copied before the thread starts, so the writer works on a fixed
     * snapshot while the live list can still change.
     */
    public synchronized void save() {
		if (saveUrl!=null) {
			if (this.formProcessor==null) {
				Log.d("DataCollection", "~~Saving~~");
				final XMLFormDataProcessor dataProcessor = new XMLFormDataProcessor();
				this.formProcessor = new FormDataProcessor();
				dataProcessor.setFileUrl(saveUrl);
		    	File file = null;
		    	try {
		    	    file = File.createTempFile("tmp", "xml");
		    	} catch (IOException e) {
		    	    e.printStackTrace();
		    	    // Cleared so that a later save() can try again.
		    	    this.formProcessor = null;
		    	    return;
		    	}
		    	if (file == null) {
		    		return;
		    	}
		    	// The processor writes to the temp file, so an unfinished write never touches the
		    	// save file.
		    	dataProcessor.setFileUrl(file.toURI());
		    	this.formProcessor.setDelegate(dataProcessor);
	    	    this.formProcessor.setFormCollection(formDetails);
	    	    ArrayList<FormDataObject> copy = new ArrayList<FormDataObject>();
	    	    for (FormDataObject fdo : this.dataCollection) {
	    	    	// The copy keeps the record id, which lets the thread match snapshot records
	    	    	// back to live ones.
	    	    	copy.add(new FormDataObject(fdo));
	    	    }
	    	    final ArrayList<FormDataObject> collection = copy;
	    	    this.formProcessor.setFormData(collection);
	    	    // write to a temp file in the background, then copy it over the save file
	    	    Thread t = new Thread(new Runnable() {
	    	    	@Override
	    	    	public void run() {
	    	    		URI sourceFileUrl = ((XMLFormDataProcessor)FormDataCollection.this.formProcessor.getDelegate()).getFileUrl();
	    	    		File sourceFile = new File(sourceFileUrl);
	    	    		File destFile = new File(FormDataCollection.this.saveUrl);
	    	    		// formProcessor is cleared only after writing ends, so save() calls made
	    	    		// during the write are dropped, not queued.
	    	    		FormDataCollection.this.formProcessor.processFormData();
	    	    		FormDataCollection.this.formProcessor = null;

						FormDataObject matchingFdo;
	    	    		for (FormDataObject fdo : collection) {
	    	    			// dataObjectWithId is synchronized, so this lookup waits while another
	    	    			// thread holds the collection's monitor.
	    	    			matchingFdo = FormDataCollection.this.dataObjectWithId(fdo.getRecordId().toString());
	    	    			// A record removed from the live list since the snapshot has nothing to update.
	    	    			if (matchingFdo == null) continue;
	    	    			// Carries the snapshot's fingerprint and last-update time over to the
	    	    			// live record with the same id.
	    	    			matchingFdo.setFingerprint(fdo.getFingerprint());
	    	    			matchingFdo.setLastUpdate(fdo.getLastUpdate());
	    	    		}

	    	    		try {
	    	    			// If the copy throws, the delete is skipped and the temp file stays
	    	    			// behind.
	    	    			FormDataCollection.this.fileCopy(sourceFile, destFile);
	    	    			sourceFile.delete();
	    	    		} catch(IOException ioe) {
	    	    			ioe.printStackTrace();
	    	    		}
	    	    	}
	    	    });
	    	    t.start();
			}
		}
	}
	
	/**
	 * Copies from offset 0 over the source's size into the destination, which FileOutputStream
	 * truncates first; try-with-resources closes both streams even when the copy throws.
	 */
	public void fileCopy(File sourceFile, File destFile) throws IOException{
	    try (FileInputStream src = new FileInputStream(sourceFile);
	         FileOutputStream dest = new FileOutputStream(destFile)) {
	        FileChannel inChannel = src.getChannel();
	        FileChannel outChannel = dest.getChannel();

	        inChannel.transferTo(0, inChannel.size(), outChannel);
	    }
	}
	
	/**
	 * The URL is kept, so later save() calls write to the same place.
	 */
	public void save(URI saveToUrl) {
		this.saveUrl = saveToUrl;
		this.save();
	}

	/**
	 * Resolves the name through FormCollection.get and casts it: a name that matches only a list
	 * definition fails the cast, and an unknown name gives null and a NullPointerException. The
	 * record is added to the list but not the index, and the index's size check then forces a
	 * rebuild.
	 */
	public synchronized FormDataObject newDataObjectOfType(String formType) {
	    FormDefinition fd = (FormDefinition)getFormDetails().get(formType);
	    FormDataObject rt = fd.newDataObject();
	    dataCollection.add(rt);
	    return rt;
	}
	
	public synchronized FormDataObject dataObjectWithId(String recordId) {
		HashMap<UUID,FormDataObject> indexofdataobject = indexofDataObjectsByRecordID;
		// With 3 records and 2 index keys the index is rebuilt; an index with at least as many
		// keys as the list is reused as is.
		if ((indexofdataobject==null) || (indexofdataobject.keySet().size()<getDataCollection().size())) {
			// rebuild the index when it is missing or out of date
			indexofdataobject = new HashMap<UUID,FormDataObject>();
			for (FormDataObject obj : getDataCollection()) {
				indexofdataobject.put(obj.getRecordId(), obj);
			}
			this.indexofDataObjectsByRecordID = indexofdataobject;
		}
		FormDataObject obj = null;
		UUID uuid = null;
		// A null or malformed id string yields null instead of an exception.
		try {
			if (recordId!=null)  {
				uuid = UUID.fromString(recordId);
			}
		} catch (IllegalArgumentException e) {
			uuid = null;
		}
		
		
		if (uuid!=null) {
			obj = indexofdataobject.get(uuid);
		}
		return obj;
	}
	
	/**
	 * Collects records whose parent id equals parentId, filtered by form type ignoring case; a
	 * null childFormType keeps every child. parentId must be a valid UUID string, since
	 * UUID.fromString throws otherwise.
	 */
	public ArrayList<FormDataObject> childrenOf(String parentId,String childFormType) {
		ArrayList<FormDataObject> objList = new ArrayList<FormDataObject>();
		UUID searchId = UUID.fromString(parentId);
		if (searchId!=null) {
			for (FormDataObject rec : getDataCollection()) {
				UUID recParentId = rec.getParentId();
				if (recParentId==null) {
					// Parentless records get a fixed placeholder id so equals has a non-null
					// receiver; they match only a search for that same id.
					recParentId = UUID.fromString("00000000-0000-0000-0000-000000000000");
				}
				if (recParentId.equals(searchId)) {
					if ((childFormType==null) || (childFormType.equalsIgnoreCase(rec.getFormType()))) {
						objList.add(rec);
					}
				}
			}
		}
		return objList;
	}

    /**
     * Receives the id of a changed record from notifyUpdates.
     */
    public interface RecordUpdateListener {
        public void OnRecordUpdated(UUID recordId);
    }

    public void removeUpdateListener(RecordUpdateListener listener) {
        recordUpdateListeners.remove(listener);
    }

    public void registerUpdateListener(RecordUpdateListener listener) {
        recordUpdateListeners.add(listener);
    }

    /**
     * Calls each listener on the caller's thread, in registration order.
     */
    public void notifyUpdates(UUID recordId) {
        if (recordUpdateListeners != null) {
            for (RecordUpdateListener listener : recordUpdateListeners) {
                listener.OnRecordUpdated(recordId);
            }
        }
    }
}
