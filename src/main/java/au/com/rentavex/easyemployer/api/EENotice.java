/*
 * Holds a notice with its sender and receiver, each as an id and a name, its subject, its message
 * body and whether that body is HTML. It also records when it was sent, whether it has been read,
 * and the request it refers to. Every field starts at Java's default until set: 0 for ints, false
 * for booleans and null for the date and strings.
 */
package au.com.rentavex.easyemployer.api;

import java.util.Date;

/**
 * A notice sent to or by the user. noticeType 1 is a message, 2 an availability request and 3 a leave request, whose id is kept in the matching field.
 */
public class EENotice {
	private int noticeId;
	/**
	 * Tells which of leaveRequestId and availabilityRequestId holds meaning; for type 1 neither
	 * does, and both stay 0 unless set.
	 */
	private int noticeType;
	private boolean isRead;
	private int fromUserId;
	private String fromName;
	private int toUserId;
	private String toName;
	/**
	 * Stays null until set, so callers that format it have to allow for that.
	 */
	private Date dateSent;
	private String subject;
	private String message;
	/**
	 * Marks whether message holds HTML rather than plain text.
	 */
	private boolean isHTML;
	private int leaveRequestId;
	private int availabilityRequestId;

	public int getNoticeId() {
		return noticeId;
	}

	public void setNoticeId(int noticeId) {
		this.noticeId = noticeId;
	}

	public int getNoticeType() {
		return noticeType;
	}

	public void setNoticeType(int noticeType) {
		this.noticeType = noticeType;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setIsRead(boolean isRead) {
		this.isRead = isRead;
	}

	public int getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(int fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getFromName() {
		return fromName;
	}

	public void setFromName(String fromName) {
		this.fromName = fromName;
	}

	public int getToUserId() {
		return toUserId;
	}

	public void setToUserId(int toUserId) {
		this.toUserId = toUserId;
	}

	public String getToName() {
		return toName;
	}

	public void setToName(String toName) {
		this.toName = toName;
	}

	public Date getDateSent() {
		return dateSent;
	}

	public void setDateSent(Date dateSent) {
		this.dateSent = dateSent;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public boolean isHTML() {
		return isHTML;
	}

	public void setIsHTML(boolean isHTML) {
		this.isHTML = isHTML;
	}

	public int getLeaveRequestId() {
		return leaveRequestId;
	}

	public void setLeaveRequestId(int leaveRequestId) {
		this.leaveRequestId = leaveRequestId;
	}

	public int getAvailabilityRequestId() {
		return availabilityRequestId;
	}

	public void setAvailabilityRequestId(int availabilityRequestId) {
		this.availabilityRequestId = availabilityRequestId;
	}
}
