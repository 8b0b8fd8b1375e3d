/*
 * Holds a leave type with its name and whether it is paid, plus the entitlement it draws on and a
 * flag saying whether that balance is to be shown.
 */
package au.com.rentavex.easyemployer.api;

/**
 * A leave type with the entitlement it draws on and that entitlement's balance in hours.
 */
public class EELeaveType {
	private int leaveTypeId;
	private String name;
	private boolean paid;
	private int entitlementId;
	private String entitlementName;
	/**
	 * Kept as a double, so part-hours such as 7.5 are kept.
	 */
	private double balance;
	/**
	 * A separate flag, set apart from the balance, so showing it does not depend on the balance's
	 * value.
	 */
	private boolean showBalance;

	public int getLeaveTypeId() {
		return leaveTypeId;
	}

	public void setLeaveTypeId(int leaveTypeId) {
		this.leaveTypeId = leaveTypeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isPaid() {
		return paid;
	}

	public void setPaid(boolean paid) {
		this.paid = paid;
	}

	public int getEntitlementId() {
		return entitlementId;
	}

	public void setEntitlementId(int entitlementId) {
		this.entitlementId = entitlementId;
	}

	public String getEntitlementName() {
		return entitlementName;
	}

	public void setEntitlementName(String entitlementName) {
		this.entitlementName = entitlementName;
	}

	public double getBalance() {
		return balance;
	}

	public void setBalance(double balance) {
		this.balance = balance;
	}

	public boolean showBalance() {
		return showBalance;
	}

	public void setShowBalance(boolean showBalance) {
		this.showBalance = showBalance;
	}
}
