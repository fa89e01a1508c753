package net.melvelia.acbfhb10460.mobilesougou.entity;

/**
 * One choice of the sleep timer: its label and whether it is the chosen one.
 */
public class DingShiInfo {
	private String time;
	private boolean checked;

	public DingShiInfo(String time, boolean checked) {
		this.time = time;
		this.checked = checked;
	}

	public String getTime() {
		return time;
	}

	public boolean isChecked() {
		return checked;
	}

	/**
	 * The adapter marks every item that is checked, so clearing the old choice is up to the
	 * caller.
	 */
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
