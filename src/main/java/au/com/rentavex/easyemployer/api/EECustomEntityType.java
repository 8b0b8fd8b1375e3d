/*
 * Holds one custom entity type (numeric id, description and type name) and moves it between three
 * shapes: a server JSON object, a form data object, and a new entry in a form collection.
 * createWithJSONObject and createWithData build fresh instances from the first two. saveData
 * writes the fields back under the same keys that createWithData reads, so a data object written
 * by saveData can be turned back into an instance with createWithData.
 */
package au.com.rentavex.easyemployer.api;

import com.renveto.droplet.formsmodel.FormDataCollection;
import com.renveto.droplet.formsmodel.FormDataObject;

import org.json.JSONObject;

public class EECustomEntityType
{
	private int customEntityTypeId;
	private String description;
	private String typeName;
		
	public int getCustomEntityTypeId() {
		return customEntityTypeId;
	}
	public void setCustomEntityTypeId(int customEntityTypeId) {
		this.customEntityTypeId = customEntityTypeId;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getTypeName() {
		return typeName;
	}
	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	static public EECustomEntityType createWithData(FormDataObject formDataObject)
	{
		EECustomEntityType newEntityType = new EECustomEntityType();
		
		Object entityTypeId;
		
		entityTypeId = formDataObject.get("entity_type_id");
		// A missing id becomes 0. A present value must be an Integer, or the cast throws
		// ClassCastException.
		newEntityType.customEntityTypeId = (entityTypeId != null ? (Integer)entityTypeId : 0);
		newEntityType.description = (String)formDataObject.get("description");
		newEntityType.typeName = (String)formDataObject.get("type_name");
		
		return newEntityType;
	}
	
	static public EECustomEntityType createWithJSONObject(JSONObject jsonObject)
	{
		EECustomEntityType newEntityType = new EECustomEntityType();
		
		// The JSON keys differ from the form keys, and the opt methods give 0 or an empty string
		// for absent keys instead of throwing.
		newEntityType.customEntityTypeId = jsonObject.optInt("custom_entity_type_id");
		newEntityType.description = jsonObject.optString("description");
		newEntityType.typeName = jsonObject.optString("name");
		
		return newEntityType;
	}	
	
	public void saveData(FormDataCollection workingForm)
	{
		FormDataObject dataObject;
		
		dataObject = workingForm.newDataObjectOfType("custom_entity_type");
		// Each call adds an entry parented to the record id of the collection's base form.
		dataObject.setParentId(workingForm.getBaseForm().getRecordId());
		
		dataObject.put("entity_type_id", this.customEntityTypeId);
		dataObject.put("description", this.description);
		dataObject.put("type_name", this.typeName);
		
	}

	
}
