/*
 * Base for module managers that keeps an ordered list of listeners and sends record updates and
 * error states to each in turn.
 */
package au.com.rentavex.easyemployer.api;

import java.util.ArrayList;

public class EEModuleManager {
	ArrayList<ModuleListener> listeners;
	
	public EEModuleManager() {
		listeners = new ArrayList<EEModuleManager.ModuleListener>();
	}
	
	/**
	 * Duplicates are ignored, so each listener is called once per broadcast.
	 */
	public void addListener(ModuleListener listener) {
		
		if(!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	public void removeListener(ModuleListener listener) {
		if(listeners.contains(listener)) {
			listeners.remove(listener);
		}
	}
	
	public void clearModuleListeners() {
		listeners.clear();
	}
	
	public void notifyModuleUpdates() {
		
		for(ModuleListener listener : listeners) {
			listener.recordsUpdated(this);
		}
		
	}
	
	/**
	 * Takes the reason first and the title second, and passes them to each listener in that order.
	 */
	public void setModuleErrorState(String reason, String title) {
		
		for(ModuleListener listener : listeners) {
			listener.notifyModuleErrorState(reason, title);
		}
		
	}

	public interface ModuleListener {
		public void recordsUpdated(EEModuleManager sender);
		public void notifyModuleErrorState(String reason, String title);
	}

}
