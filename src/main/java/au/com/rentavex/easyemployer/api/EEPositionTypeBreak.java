/*
 * Plain holder for one break rule of a position type: its id, name, minimum and maximum length in
 * seconds, breaks allowed per shift, and a combined flag. The numeric fields are boxed Integers,
 * so they stay null until set, while isCombined starts false.
 */
package au.com.rentavex.easyemployer.api;

public class EEPositionTypeBreak {
	private Integer positionTypeBreakId;
	private String	breakName;
	/**
	 * In seconds, like maxSeconds; no check keeps the minimum at or below the maximum.
	 */
	private Integer	minSeconds;
	private Integer	maxSeconds;
	private Integer	breaksPerShift;
	private boolean	isCombined;
	
	public Integer getPositionTypeBreakId() {
		return positionTypeBreakId;
	}
	
	public void setPositionTypeBreakId(Integer positionTypeBreakId) {
		this.positionTypeBreakId = positionTypeBreakId;
	}
	
	public String getBreakName() {
		return breakName;
	}
	
	public void setBreakName(String breakName) {
		this.breakName = breakName;
	}
	
	public Integer getMinSeconds() {
		return minSeconds;
	}
	
	public void setMinSeconds(Integer minSeconds) {
		this.minSeconds = minSeconds;
	}
	
	public Integer getMaxSeconds() {
		return maxSeconds;
	}
	
	public void setMaxSeconds(Integer maxSeconds) {
		this.maxSeconds = maxSeconds;
	}
	
	public Integer getBreaksPerShift() {
		return breaksPerShift;
	}
	
	public void setBreaksPerShift(Integer breaksPerShift) {
		this.breaksPerShift = breaksPerShift;
	}
	
	public boolean isCombined() {
		return isCombined;
	}
	
	public void setCombined(boolean isCombined) {
		this.isCombined = isCombined;
	}
}
