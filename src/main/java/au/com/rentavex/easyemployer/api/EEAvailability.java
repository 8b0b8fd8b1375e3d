/*
 * Holds one range as two dates and an integer type; nothing checks that dateFrom comes before
 * dateTo.
 */
package au.com.rentavex.easyemployer.api;

import java.util.Date;

/**
 * One range of a period with its EEAvailabilityManager availability type.
 */
public class EEAvailability {
	private Date dateFrom;
	private Date dateTo;
	private int availabilityType;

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

	public int getAvailabilityType() {
		return availabilityType;
	}

	public void setAvailabilityType(int availabilityType) {
		this.availabilityType = availabilityType;
	}
}
