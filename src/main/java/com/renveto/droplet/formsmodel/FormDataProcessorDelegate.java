/*
 * Receives the event stream from FormDataProcessor: one document pair enclosing nested record
 * pairs, where each list of a record becomes a container pair wrapping its child records.
 */
package com.renveto.droplet.formsmodel;

import java.util.HashMap;
import java.util.UUID;

public interface FormDataProcessorDelegate {
  void beginDocument(FormDataProcessor dp);
  void beginRecord(FormDataProcessor dp, UUID recordId, FormDefinition frmDef, String fingerprint, long lastUpdate, String state, HashMap<String, Object> fields);
  void beginContainer(FormDataProcessor dp, String containerName);
  void endContainer(FormDataProcessor dp, String containerName);
  void endRecord(FormDataProcessor dp, UUID recordId);
  void endDocument(FormDataProcessor dp);
}
