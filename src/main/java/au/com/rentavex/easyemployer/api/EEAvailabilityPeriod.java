package au.com.rentavex.easyemployer.api;

import java.util.ArrayList;
import java.util.Date;

/**
 * A window of availability as the server holds it: its ranges, and whether it is locked against changes.
 */
public class EEAvailabilityPeriod {
	private Date dateFrom;
	private Date dateTo;
	private boolean locked;
	private ArrayList<EEAvailability> availabilities;

	public Date getDateFrom() {
		return dateFrom;
	}

	public void setDateFrom(Date dateFrom) {
		this.dateFrom = dateFrom;
	}

	public Date getDateTo() {
		return dateTo;
	}

	public void setDateTo(Date dateTo) {
		this.dateTo = dateTo;
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public ArrayList<EEAvailability> getAvailabilities() {
		return availabilities;
	}

	public void setAvailabilities(ArrayList<EEAvailability> availabilities) {
		this.availabilities = availabilities;
	}
}
