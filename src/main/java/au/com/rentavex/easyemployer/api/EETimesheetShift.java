/*
 * Holds the fields shared by actual and leave shifts: clock-on and clock-off times, a group name,
 * a message, and a state word of bit flags that can be combined with OR. Each subclass saves
 * itself as a child form of a timesheet.
 */
package au.com.rentavex.easyemployer.api;

import com.renveto.droplet.formsmodel.FormDataCollection;
import com.renveto.droplet.formsmodel.FormDataObject;

import java.util.Date;

public abstract class EETimesheetShift {
    /**
     * Each flag is a separate bit, so one state can hold several flags. For example, confirmed and
     * user modified together give 5.
     */
    public static final int EEShiftFlagRaw = 0;
    public static final int EEShiftFlagConfirmed = 1;
    public static final int EEShiftFlagApproved = 2;
    public static final int EEShiftFlagUserModified = 4;
    public static final int EEShiftFlagManagerModified = 8;
    public static final int EEShiftFlagGenerated = 0x10;

    private Date clockOnDate;
    private Date clockOffDate;
    private String groupName;
    private String message;
    private int shiftState;

    public Date getClockOnDate() {
        return clockOnDate;
    }

    public void setClockOnDate(Date clockOnDate) {
        this.clockOnDate = clockOnDate;
    }

    public Date getClockOffDate() {
        return clockOffDate;
    }

    public void setClockOffDate(Date clockOffDate) {
        this.clockOffDate = clockOffDate;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getShiftState() {
        return shiftState;
    }

    public void setShiftState(int shiftState) {
        this.shiftState = shiftState;
    }

    /**
     * Returns the length in whole seconds. Both dates must be non-null. A clock-off time of 0
     * counts as still clocked on and is measured up to now. For example, 09:00 to 17:30 gives
     * 30600.
     */
    public int getCalculatedLength() {
        Date cOff = clockOffDate;
        long cOffTime = cOff.getTime();
        long cOnTime = clockOnDate.getTime();

        if (cOffTime == 0) {
            cOff = new Date();
            cOffTime = cOff.getTime();
        }
        return (int)((cOffTime - cOnTime) / 1000.0);
    }

    public abstract FormDataObject saveData(FormDataCollection fdc, FormDataObject parent);
}
