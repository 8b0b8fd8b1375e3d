/*
 * Plain data holder for one leave request: identifiers, approval and paid flags, start, end, added
 * and actioned dates, hour totals and free-text comments. All of it is read and written through
 * getters and setters with no validation.
 */
package au.com.rentavex.easyemployer.api;

import java.util.Date;

public class EELeaveRequest {

    private int leaveId;
    private int leaveTypeId;
    private int recurrenceId;
    private boolean approved;
    private boolean paid;
    /**
     * Each Date getter returns the stored object itself, so changing a returned Date changes this
     * request.
     */
    private Date dateStart;
    private Date dateEnd;
    private Date dateAdded;
    private Date dateActioned;
    /**
     * The three hour fields are stored independently, and setting one does not adjust the others.
     */
    private double totalHours;
    private double unpaidHours;
    private double paidHours;
    private boolean defaultStart;
    private boolean defaultEnd;
    private boolean flexible;
    /**
     * The text fields start as empty strings rather than null, though the setters accept null.
     */
    private String comment = "";
    private String dateString = "";
    private String replyComment = "";

    /**
     * A new request defaults to unpaid, leave id 0, default start and end, and flexible. approved,
     * leaveTypeId, recurrenceId and the hour fields keep Java's false and zero defaults. The four
     * dates start at the epoch, new Date(0), rather than null, so callers can read them before any
     * date is set.
     */
    public EELeaveRequest() {
        paid = false;
        leaveId = 0;
        defaultStart = true;
        defaultEnd = true;
        flexible = true;
        dateStart = new Date(0);
        dateEnd = new Date(0);
        dateAdded = new Date(0);
        dateActioned = new Date(0);
    }

    public boolean isPaid() {
        return paid;
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public int getLeaveId() {
        return leaveId;
    }

    public void setLeaveId(int leaveId) {
        this.leaveId = leaveId;
    }

    public boolean isApproved() {
        return approved;
    }

    public void setApproved(boolean approved) {
        this.approved = approved;
    }

    public int getLeaveTypeId() {
        return leaveTypeId;
    }

    public void setLeaveTypeId(int leaveTypeId) {
        this.leaveTypeId = leaveTypeId;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public int getRecurrenceId() {
        return recurrenceId;
    }

    public void setRecurrenceId(int recurrenceId) {
        this.recurrenceId = recurrenceId;
    }

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }

    public String getReplyComment() {
        return replyComment;
    }

    public void setReplyComment(String replyComment) {
        this.replyComment = replyComment;
    }

    public Date getDateStart() {
        return dateStart;
    }

    /**
     * Passing null here replaces the epoch default, so getDateStart can then return null. The
     * other date setters behave the same way.
     */
    public void setDateStart(Date dateStart) {
        this.dateStart = dateStart;
    }

    public Date getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(Date dateEnd) {
        this.dateEnd = dateEnd;
    }

    public double getTotalHours() {
        return totalHours;
    }

    public void setTotalHours(double totalHours) {
        this.totalHours = totalHours;
    }

    public double getUnpaidHours() {
        return unpaidHours;
    }

    public void setUnpaidHours(double unpaidHours) {
        this.unpaidHours = unpaidHours;
    }

    public double getPaidHours() {
        return paidHours;
    }

    public void setPaidHours(double paidHours) {
        this.paidHours = paidHours;
    }

    public boolean isDefaultStart() {
        return defaultStart;
    }

    public void setDefaultStart(boolean defaultStart) {
        this.defaultStart = defaultStart;
    }

    public boolean isDefaultEnd() {
        return defaultEnd;
    }

    public void setDefaultEnd(boolean defaultEnd) {
        this.defaultEnd = defaultEnd;
    }

    public boolean isFlexible() {
        return flexible;
    }

    public void setFlexible(boolean flexible) {
        this.flexible = flexible;
    }

    public Date getDateAdded() {
        return dateAdded;
    }

    public void setDateAdded(Date dateAdded) {
        this.dateAdded = dateAdded;
    }

    public Date getDateActioned() {
        return dateActioned;
    }

    public void setDateActioned(Date dateActioned) {
        this.dateActioned = dateActioned;
    }
}
