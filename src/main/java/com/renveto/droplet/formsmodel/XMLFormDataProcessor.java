/*
 * Serves two roles. As a SAX handler it rebuilds FormDataObjects from XML: startElement decides
 * whether each element is a field of the current record, a nested record of a known form type or
 * an unknown element, characters stores its text converted to the field's data type, and
 * endElement restores the enclosing context from a stack. As the FormDataProcessorDelegate it
 * writes records through an XmlSerializer: beginDocument opens a temp file when fileUrl is set or
 * a memory buffer otherwise, the record and container calls emit nested tags, and endDocument
 * finishes the output. formStack is shared by both roles, and the time spent in each SAX callback
 * is summed and logged when parsing ends.
 */
package com.renveto.droplet.formsmodel;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.UUID;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class XMLFormDataProcessor extends DefaultHandler implements FormDataProcessorDelegate {
	private String namespace = "";
	private FormDataObject dataObject;
	/**
	 * While parsing, holds the dataItem of each enclosing element; while writing, holds the
	 * FormDefinition of each open record so endRecord knows which tag to close.
	 */
	private ArrayList<Object>formStack;
	/**
	 * Can hold a record, a field definition, an UndefinedField, or whatever a record or list
	 * returned for the element name.
	 */
	private Object dataItem;   //Item for the element currently being parsed
	/**
	 * Only created when writing to fileUrl; output goes there first and is copied to the
	 * destination afterwards.
	 */
	private File tempFile = null;
	private URI fileUrl;
	OutputStream outputStream = null;
	private static final boolean DEBUG_VERSION = false;
	private XmlSerializer xmlSerializer;
	/**
	 * Summed nanoseconds per SAX callback, logged as seconds (times 1E-09) in endDocument.
	 */
	private long proStartDocument = 0;
	private long proEndDocument = 0;
	private long proStartElement = 0;
	private long proEndElement = 0;
	private long proCharacters = 0;
	private long proError = 0;
	/**
	 * Raised by beginRecord and beginContainer and lowered by their matching end calls.
	 */
	private int depth = 0;
	/**
	 * Set by endDocument(processor) only when output went to the memory buffer.
	 */
	private String xmlOutput = null;
	ByteArrayOutputStream byteStream = null;
		
			
	/**
	 * Must be set before parsing; while it is null, startElement returns without tracking
	 * anything.
	 */
	private FormCollection formCollection = null;
	/**
	 * Replaced by a new list at each startDocument; receives every record in document order,
	 * nested records included.
	 */
	private ArrayList<FormDataObject> formData= null;
		
	/**
	 * Locale.US keeps the digits and text independent of the device locale. SimpleDateFormat is
	 * not thread-safe, so one processor must not parse or write on two threads at once.
	 */
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);  //ISO8601 format for dates


	public FormCollection getFormCollection() {
		return formCollection;
	}


	public void setFormCollection(FormCollection formCollection) {
		this.formCollection = formCollection;
	}


	public ArrayList<FormDataObject> getFormData() {
		return formData;
	}


	public void setFormData(ArrayList<FormDataObject> formData) {
		this.formData = formData;
	}
	
	public URI getFileUrl() {
		return fileUrl;
	}


	public void setFileUrl(URI fileUrl) {
		this.fileUrl = fileUrl;
	}

	public String getXmlOutput() {
		return this.xmlOutput;
	}

	/**
	 * Example: a<b&c becomes a&lt;b&amp;c; escaping & later would turn &lt; into &amp;lt;.
	 */
	private static String xmlEncode(String value) {
		//The &:s have to be first
		value = value.replace("&","&amp;");
		value = value.replace("<","&lt;");
		value = value.replace(">","&gt;");		
		value = value.replace("'", "&#39;");
		value = value.replace("\"", "&quot;");
		return value;
	}

	@Override
	public void startDocument() throws SAXException {
		long curTime = System.nanoTime();
		
		// New lists per parse, so a list obtained earlier through getFormData keeps the previous
		// results.
		formData = new ArrayList<FormDataObject>();
		formStack = new  ArrayList<Object>();
		dataItem = null;
		super.startDocument();		
		
		long execTime = System.nanoTime()-curTime;
		proStartDocument += execTime;
	}

	@Override
	public void endDocument() throws SAXException {
		long curTime = System.nanoTime();
		// beginRecord recreates the stack when it finds it null.
		formStack = null;
		dataItem = null;
		super.endDocument();
		long execTime = System.nanoTime()-curTime;
		proEndDocument += execTime;
		Log.d("FormDataProcessor::",String.format("\tTotal Begin Document: %f", proStartDocument * 1E-09));
		Log.d("FormDataProcessor::",String.format("\tTotal End Document: %f", proEndDocument * 1E-09));
		Log.d("FormDataProcessor::",String.format("\tTotal Begin Element: %f", proStartElement * 1E-09));
		Log.d("FormDataProcessor::",String.format("\tTotal End Element: %f", proEndElement * 1E-09));
		Log.d("FormDataProcessor::",String.format("\tTotal Char Processing: %f", proCharacters * 1E-09));
		Log.d("FormDataProcessor::",String.format("\tTotal Error Processing: %f", proError * 1E-09));
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		HashMap<String, Object>props = new HashMap<String, Object>();
		long curTime = System.nanoTime();
		
		if (formCollection == null) {
			return;
		}
		
		// The enclosing item is pushed before descending so that endElement can restore it.
		if (dataItem != null) {
			formStack.add(dataItem);
		}
		
		for (int q=0; q < attributes.getLength(); q++) {
			props.put(attributes.getQName(q),attributes.getValue(q));
		}
		
		// Inside a record, the element name selects one of its values; a FormList found there is
		// then indexed by the same name.
		if (dataItem instanceof FormDataObject) {
			FormDataObject curItem = (FormDataObject)dataItem;
			dataItem = curItem.get(qName);
		}
		
		if (dataItem instanceof FormList) {
			FormList curList = (FormList)dataItem;
			dataItem = curList.get(qName);	//May be null.  Nothing to worry about here.
		}
		
		if (dataItem instanceof UndefinedField) {
			dataItem = null;
		}

		//Safeguard against possible problems with certain forms
		if (dataItem instanceof String ||
			dataItem instanceof Integer ||
			dataItem instanceof Date	||
			dataItem instanceof Double) {
			// Scalar values and undefined fields cannot contain elements, so the element is
			// resolved again below.
			dataItem = null;
		}
		
		
		// When the name is a field of the current record's form, dataItem becomes that FormField
		// and characters fills it.
		if (dataItem == null) {
			//Check with the dataObject... but beware of the possibility that we are at the root level
			FormDefinition dataFormDefinition = ((dataObject != null) ? (FormDefinition)formCollection.get(dataObject.getFormType()) : null);
			if (dataFormDefinition != null) {
				dataItem = dataFormDefinition.get(qName);
			}
		}
		
		// The name matches a form type, so a new nested record begins.
		if (dataItem == null) {
			//maybe it's a nested form (e.g. child)...
			FormDefinition formEntry = (FormDefinition)formCollection.get(qName);
			if (formEntry != null) {
				//Alloc the new object and push the old one on the stack
				FormDataObject curDataObject = dataObject;
				
				dataObject = formEntry.newDataObject();
				// A missing id yields a random UUID. An id that is not a valid UUID makes
				// UUID.fromString throw.
				String objUUID = (props.get("id") != null) ? (String)props.get("id") : null; 
				
				if (objUUID != null) {
					dataObject.setRecordId(UUID.fromString(objUUID));
				} else {
					dataObject.setRecordId(UUID.randomUUID());
				}

				// The parent link lets endElement return to the enclosing record.
				dataObject.setParentId((curDataObject != null) ? curDataObject.getRecordId() : null);
				dataObject.setParentObject(curDataObject);		
				
				//Fetch the fingerprint (if any)
				dataObject.setFingerprint((String)props.get("fingerprint"));
				// A missing lastUpdate makes parseInt(null) throw NumberFormatException, so both
				// missing and non-numeric values give 0.
				int lastUpdate = 0;
					try {
						lastUpdate = Integer.parseInt((String)props.get("lastUpdate"));
					} catch(NumberFormatException ex) {
						lastUpdate = 0;
					}
					finally {
						dataObject.setLastUpdate(lastUpdate);					
					}
					
				//Status of the form
				String formStatus = attributes.getValue("status");
				dataObject.setFormStatus(formStatus);
				
				Boolean statusOK = false;
				
				// Any status outside these three, including a missing one, becomes "active".
				String[] formStatuses = {"active", "archived", "deleted"};
				for (int q=0; q < formStatuses.length; q++) {
					if (formStatuses[q].equals(dataObject.getFormStatus())) {
						statusOK=true;
					}
				}
				if (!statusOK) {
					dataObject.setFormStatus("active");	//Make it active to begin with.
				}
				
				
				formData.add(dataObject);
				dataItem = dataObject;				
			}
		}
				
		// The placeholder keeps one stack entry per element and collects its text, which is never
		// stored on a record.
		if (dataItem == null ) {
			//Unknown element: collect its text in an undefined field
			UndefinedField  field = new UndefinedField();
			this.dataItem = field;
			field.fieldName = qName;
		}
		
		//Notify the superclass 
		super.startElement(uri, localName, qName, attributes);
		
		long execTime = System.nanoTime()-curTime;
		proStartElement += execTime;			
		
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		long curTime = System.nanoTime();
		
		// SAX may deliver one element's text in several chunks, so chunks may need joining.
		String characters = (new String(ch, start, length));
		Object value=null;
		
		if (dataItem != null) {
			
			if (dataItem instanceof FormField) {
				String existingValue = null;
				FormField formField = (FormField)dataItem;
				String passedValue = characters;
				String fieldName = formField.getName();
				
				value = dataObject.get(fieldName);
				
				if (value != null && value instanceof String) {
					existingValue = (String)value;
				}
				
				// Example: default "0", stored "0", chunk "12" replaces it to give "12". A second
				// chunk "3" then finds "12", which differs from the default, and appends to give
				// "123". A default containing "$" always replaces.
				if (existingValue != null && !existingValue.equals(formField.getDefaultValue())) {
					Object defaultValue = formField.getDefaultValue();
					String defaultString = ((defaultValue != null)? defaultValue.toString() : ""); 	// Some fields return a monstrosity that doesn't strait up compare to 'null' so to avoid that we will just compare to the string.  Could be a problem but I think it is negligible and easier to fix right now.
					if(!defaultString.contains("$")) {												// If the default value contains a dollar sign we know it's a calculated field
						passedValue = existingValue.concat(passedValue); //Only append the character data that has changed.
					}
				}
				
				value = null;
				try {	
					if (formField.getDataType().equals("double")) {
						value = new Double(passedValue);
					} else if (formField.getDataType().equals("int")) {
						value = new Integer(passedValue);
					} else if (formField.getDataType().equals("date")) {
						value = dateFormatter.parse(passedValue);
					} else {
						value = passedValue;
					}
				} catch (ParseException ex) {
					//If it's not a valid date-time then store the date of Jan 1 1970.
					if (formField.getDataType().equals("date")) {
						// Unparsable dates become the epoch.
						value = new Date(0);
					}
				} catch (NumberFormatException ex) {
					//Put a zero in if it's a double or an int
					if (formField.getDataType().equals("double")) {
						// Unparsable numbers store 0, an Integer, for both numeric types.
						value = 0;
					} else if (formField.getDataType().equals("int")) {
						value = 0;
					}
				} catch (Exception ex) {					
				}
				
				// Any other failure leaves value null, so the raw text is stored.
				if (value == null) {
					value = passedValue;
				}
				// The fingerprint is read before put and written back after it, so the record
				// keeps the one loaded from the XML attribute whatever put does.
				String fingerPrint = dataObject.getFingerprint();
				dataObject.put(fieldName, value);
				dataObject.setFingerprint(fingerPrint);	//Don't modify the fingerprint
			}
			
			//Here is where we handle undefined records/fields.
			if (dataItem instanceof UndefinedField) {
				// Text of unknown elements accumulates across chunks.
				value = ((UndefinedField) dataItem).fieldValue;
				if (value != null) {
					value = value + characters;
				} else {
					value = characters;
				}
				((UndefinedField)dataItem).fieldValue = (String)value;
			}
		}
		super.characters(ch, start, length);
		
		long execTime = System.nanoTime()-curTime;
		proCharacters += execTime;			
		
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		long curTime = System.nanoTime();
		
		// Closing a record element returns to its parent record, or to null at the top level, so
		// later fields land on the right record.
		if (dataItem == dataObject && dataObject != null) {
			dataObject = dataObject.getParentObject();
		}
		
		// Pops the enclosing item. An empty stack means the top level has been reached.
		if (formStack.size() > 0) {
			dataItem = formStack.get(formStack.size()-1);
			formStack.remove(formStack.size()-1);
		} else {
			dataItem = null;
		}
		super.endElement(uri, localName, qName);
		long execTime = System.nanoTime()-curTime;
		proEndElement += execTime;
		
	}
	
	@Override
	public void error(SAXParseException e) throws SAXException {
		long curTime = System.nanoTime();
		
		Log.d("Parser Error", e.getLocalizedMessage());
		// DefaultHandler.error does nothing, so recoverable parse errors are only logged and
		// parsing goes on.
		super.error(e);
		long execTime = System.nanoTime()-curTime;
		proError += execTime;
		
	}

	@Override
	public void beginDocument(FormDataProcessor processor) {
			
		try {
			// fileUrl selects file output. byteStream is set only in the memory case, and
			// endDocument uses it to decide whether to build xmlOutput.
			if (fileUrl != null) {
				tempFile = File.createTempFile("droplet",".xml");
				outputStream = new FileOutputStream(tempFile);
			} else {
				outputStream= new ByteArrayOutputStream();
				byteStream = (ByteArrayOutputStream)outputStream; 
			}
			XmlPullParserFactory xmlFactory= XmlPullParserFactory.newInstance();
			xmlSerializer = xmlFactory.newSerializer();
			
			xmlSerializer.setOutput(outputStream, "utf-8");
			xmlSerializer.startDocument("utf-8", true);
		} catch (XmlPullParserException e){
			// Setup failures are only logged. The later writer calls then fail or throw as they
			// run.
			Log.d("formsmodel", e.getMessage());
		} catch (IOException ex){
			ex.printStackTrace();
		}
	}
		
	private void fileCopy(File src, File dst) throws IOException {
		try (FileInputStream in = new FileInputStream(src);
			OutputStream out = new FileOutputStream(dst)) {
			byte[] buf = new byte[1024];
			int len;
			// Copies 1 KB at a time until read returns -1; try-with-resources closes both streams
			// even when a write fails.
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		}
	}
	
	@Override
	public void endDocument(FormDataProcessor processor) {
				
		Exception ex = null;
	    
		try {	
			// XmlSerializer.endDocument closes any tags still open and flushes the output before
			// the stream is closed.
			xmlSerializer.endDocument();
			outputStream.close();
			if (byteStream != null) {	//Not a file...also saves time if we never convert.
				// Decoded as UTF-8 to match the encoding given to the serializer.
				this.xmlOutput = new String(byteStream.toByteArray(), "UTF-8");				
			}
		} catch(Exception err) {
			ex = err;
		}
		
		if (ex != null) {
			// The stream is closed and the unfinished temp file removed; the destination is untouched.
			try { if (outputStream != null) outputStream.close(); } catch (IOException closeErr) { }
			// tempFile is cleared only if the delete succeeded.
			if (tempFile != null && tempFile.delete()) tempFile = null;
			if (fileUrl != null) {
				Log.d("formsmodel", "Error writing to file at url: "+fileUrl.toString()+"\n"+ex.getLocalizedMessage());
			} else {
				Log.d("formsmodel", "Error saving document \n"+ex.getLocalizedMessage());
			}
		} else {
			//The temp file contains the output.
			//Copy the contents to the destination file.
			if (fileUrl != null && tempFile != null) {
				// The destination is overwritten only after the whole document was written. If the
				// copy fails, the error is logged and the temp file is kept.
				try {
					File destFile = new File(fileUrl);
					fileCopy(tempFile, destFile);
					tempFile.delete();
					tempFile = null;
				} catch (IOException error) {
					Log.d("formsmodel", "Error copying temp file");
				}
			}
		}
		
	}
	
	@Override
	public void beginRecord(FormDataProcessor processor, UUID recordId, FormDefinition form, String fingerPrint, long lastUpdate, String status, HashMap<String, Object> fields) {
		
		// The stack may be null after a parse has ended or if no parse ever ran.
		if (formStack==null) {
			formStack = new ArrayList<Object>();			
		}
		try {			
			
			// The tag is named after the form and the form is pushed, so endRecord closes the same
			// name. Child records written before endRecord nest inside this tag.
			xmlSerializer.startTag(namespace, form.getName());
			formStack.add(form);
			xmlSerializer.attribute(namespace, "id", recordId.toString());
			xmlSerializer.attribute(namespace, "fingerprint", fingerPrint);
			xmlSerializer.attribute(namespace, "lastUpdate", Long.toString(lastUpdate));
			xmlSerializer.attribute(namespace, "status", status);
			
			Iterator<?> iterator = form.getFields().iterator();
			FormField field;
			// Every field of the form is written as a child element in the form's field order; a
			// field with no value gives an empty element. Date fields holding a non-Date value are
			// written as the epoch.
			while(iterator.hasNext()) {				
				field = (FormField)iterator.next();
				Object value = fields.get(field.getName());
				xmlSerializer.startTag(namespace, field.getName());
				if(value != null) {
					if(field.getDataType().equals("date")) {
						if(!(value instanceof Date)) {
							value = new Date(0);
						}
						xmlSerializer.text(dateFormatter.format((Date)value));
					} else {
						xmlSerializer.text(value.toString());
					}
				}
				xmlSerializer.endTag(namespace, field.getName());
			}		
			
			depth += 1;
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}
	
	@Override
	public void endRecord(FormDataProcessor processor, UUID recordId) {
		// Calls must pair with beginRecord in last-in-first-out order; an empty stack makes get
		// throw IndexOutOfBoundsException.
		FormDefinition form = (FormDefinition)formStack.get(formStack.size()-1);
		depth -= 1;
		
		try {
			xmlSerializer.endTag(namespace, form.getName());
		} catch (IOException e) {
			e.printStackTrace();
		}	
		
		formStack.remove(formStack.size()-1);
	}
		
	@Override
	public void beginContainer(FormDataProcessor processor, String containerName) {
		try {
			// A null or empty name writes no tag, so the children land directly in the enclosing
			// element, though depth still changes.
			if(containerName != null && containerName.length() > 0) {
				xmlSerializer.startTag(namespace, containerName);
			}
		} catch (IOException e) {
				e.printStackTrace();
		}	
		depth += 1;		
	}
		
	@Override
	public void endContainer(FormDataProcessor processor, String containerName) {
		depth -= 1;
		
		try {
			// Must receive the same name as the matching beginContainer for the tags to balance.
			if(containerName != null && containerName.length() > 0) {
				xmlSerializer.endTag(namespace, containerName);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Placeholder for an element matching no field or form; it keeps the element's name and
	 * gathers its text.
	 */
	class UndefinedField {
		
		public UndefinedField() {
			
		}
		
		public String fieldName;
		public String fieldValue;
		
	}
	
}
