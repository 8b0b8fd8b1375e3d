/*
 * One form record: a map of field values plus its own id, its parent's id and object, its form
 * type, its status and change tracking. Changes are tracked by a SHA-1 fingerprint over the fields
 * a FormDefinition names; put() clears it, and updateFingerprint() recomputes it and stamps
 * lastUpdate when it differs. The copy constructor keeps the record id, so a copy can be matched
 * back to its source.
 */
package com.renveto.droplet.formsmodel;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

public class FormDataObject {
    /**
     * Holds the same string as STATUS_ACTIVE, so new records start active.
     */
    public final static String STATUS_DEFAULT = "active";
	public final static String STATUS_ACTIVE = "active";
	public final static String STATUS_DELETED = "deleted";
	public final static String STATUS_ARCHIVED = "archived";

    private HashMap<String, Object> dataItems;
    private UUID recordId;
    private UUID parentId;
    private String formType;
	private FormDataObject parentObject;
	private int generation = 1;
	private boolean isSterile = false;
	private boolean readOnly = false;
	private String fingerprint = null;
	/**
	 * Seconds since the epoch; stays 0 until updateFingerprint or the setter sets it.
	 */
	private long lastUpdate = 0;
	private String formStatus = STATUS_DEFAULT;
	
	public FormDataObject () {
		// Each new record gets a random id.
		recordId = UUID.randomUUID();
        parentId = null;
        formType = null;
        dataItems = new HashMap<String, Object>();
    }

    /**
     * Copies id, parent id, field map, status, timestamp, fingerprint and type. The map is a new
     * HashMap, but its values are shared with the source. generation, isSterile and readOnly are
     * not copied and take their defaults of 1, false and false.
     */
    public FormDataObject(FormDataObject obj) {
    	recordId = null;
    	if (obj.recordId!=null) {
    		recordId = new UUID(obj.recordId.getMostSignificantBits(),obj.recordId.getLeastSignificantBits());
    	}
    	parentId = null;
    	if (obj.parentId!=null) {
    		parentId = new UUID(obj.parentId.getMostSignificantBits(),obj.parentId.getLeastSignificantBits());
    	}
    	dataItems = new  HashMap<String, Object>(obj.dataItems);
    	formStatus = obj.formStatus;
    	lastUpdate = obj.lastUpdate;
    	fingerprint = obj.fingerprint;
    	// parentObject is not copied
    	formType = obj.formType;
    }
    
    public void put(String key, Object value) {
    	dataItems.put(key, value);
		fingerprint = null; // object has been updated, so fingerprint no longer valid.
    }
    
    public Object get(String key) {
    	return dataItems.get(key);
    }
    
    /**
     * Returns null for a missing key or for a value of another type.
     */
    public Date getDate(String key) {
    	Object rt = get(key);
    	Date date = null;
    	if ((rt!=null) && (rt instanceof Date)) {
    		date = (Date)rt;
    	}
    	return date;
    }
    
    /**
     * Missing keys give 0.0. Strings are parsed, so non-numeric text throws NumberFormatException.
     * Other types such as Integer fail the cast, which is caught, and also give 0.0.
     */
    public Double getDouble(String key) {
    	Double rt = 0.0;
    	Object obj = get(key);
    	if (obj!=null) {
    		if (obj instanceof String) {
    			rt = Double.parseDouble((String)obj);
    		} else if (obj instanceof Double) {
    			rt = (Double)obj;
    		} else {
    			try {
	    			rt = (Double)obj;
    			} catch (ClassCastException e) {
    				e.printStackTrace();
    			}
    		}
    	}
    	return rt;
    }
    
    public String getFormType() {
        return formType;
    }

    public void setFormType(String formType) {
        this.formType = formType;
    }

    public UUID getRecordId() {
        return recordId;
    }

    public UUID getParentId() {
        return parentId;
    }

	public int getGeneration() {
		return generation;
	}

	public void setGeneration(int generation) {
		this.generation = generation;
	}

	public boolean isSterile() {
		return isSterile;
	}

	public void setSterile(boolean isSterile) {
		this.isSterile = isSterile;
	}
	
	public boolean isReadOnly() {
		return readOnly;
	}
	
	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
	
	public FormDataObject getParentObject() {
		return parentObject;
	}
	
	public void setParentObject(FormDataObject parentObject) {
		this.parentObject = parentObject;
	}
	
    public HashMap<String, Object> getDataItems() {
        return dataItems;
    }

    public void setRecordId(UUID recordId) {
        this.recordId = recordId;
    }

    public void setParentId(UUID parentId) {
        this.parentId = parentId;
    }

	public String getFingerprint() {
		return fingerprint;
	}

	public void setFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
	}
	
	/**
	 * Builds a "name:value " string over the definition's fields in order, skipping null and empty
	 * values, so a="x" and b=null give "a:x ". Data items that are not fields of formDef do not
	 * affect the hash. lastUpdate is stamped only when the hash differs from the stored
	 * fingerprint; because put() clears the fingerprint, any put followed by this call stamps a
	 * new time even when the value did not change.
	 */
	public void updateFingerprint(FormDefinition formDef) {

        String integrityString = "";
        StringBuilder integrityStringBuilder =new StringBuilder();
        String value;
        Object objValue;
        for (FormField field : formDef.getFields()) {
            objValue = dataItems.get(field.getName());
            value = String.format("%s", objValue);
            // a zero date counts as empty
            if (objValue instanceof Date) {
                Date objDate = (Date)objValue;
                // Dates count as whole seconds: Date(1500) gives "1", while Date(999) gives "0"
                // and is then dropped like an empty value.
                value = String.format(Locale.getDefault(), "%d", objDate.getTime()/1000);
                if (value.equals("0")) {
                    value = null;
                }
            }
            if ((objValue!=null) && (value!=null) && (!value.equals(""))) {
                integrityStringBuilder.append(String.format("%s:%s ", field.getName(), value));
            }
        }

        integrityString = integrityStringBuilder.toString();
        byte[] bytes = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(integrityString.getBytes("UTF-8"));
            bytes = digest.digest();
        } catch (NoSuchAlgorithmException e) {

        } catch (UnsupportedEncodingException e) {

        }

        // If SHA-1 or UTF-8 is unavailable, bytes stays null and both fingerprint and lastUpdate
        // are left unchanged.
        if (bytes != null) {

            StringBuilder sb = new StringBuilder();
            for(byte b : bytes){
                // Masking makes negative bytes positive, so each byte yields exactly two lowercase
                // hex digits, e.g. -1 gives ff.
                sb.append(String.format("%02x", b & 0xff));
            }
            String sha1Hash = sb.toString();
            if (!sha1Hash.equals(this.fingerprint)) {
                long unixTime = new Date().getTime()/1000;
                setLastUpdate(unixTime);
                this.fingerprint = sha1Hash;
            }
        }
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public void setLastUpdate(long lastUpdate) {
		this.lastUpdate = lastUpdate;
	}

	public String getFormStatus() {
		return formStatus;
	}

	public void setFormStatus(String formStatus) {
        this.formStatus = formStatus;
	}

}
