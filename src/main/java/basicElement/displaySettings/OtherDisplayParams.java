/*
 * A serializable bean of miscellaneous user preferences: acquisition confirmation, time and
 * distance display units, CSV delimiter, a delay before acquisition, several display and warning
 * flags, default process names, TIFF compression and a temporary folder. It has no explicit
 * constructor and does no validation, so every field keeps its Java default (false, 0 or null)
 * until its setter is called, and any value a setter receives is stored unchanged.
 */
package basicElement.displaySettings;

import java.io.Serializable;

public class OtherDisplayParams implements Serializable {
	/**
	 * Java serialization checks this number, so changing it stops earlier serialized instances
	 * from being read.
	 */
	private static final long serialVersionUID = 2L;
	private boolean confirmAcq;
	/**
	 * Null until set, so readers must handle a missing unit.
	 */
	private TimeUnit timeUnit;
	/**
	 * Null until set, like the time unit.
	 */
	private LengthUnit distanceUnit;
	/**
	 * Stored as a String, so it can hold more than one character; nothing checks it for empty or
	 * null.
	 */
	private String csvDelimiter;
	/**
	 * No unit is attached here; the code that sets and reads it must agree on one.
	 */
	private long delayBeforeAcq;
	private boolean timeIntervalWarningDisplayed;
	private String defaultProcessName;
	private String defaultMosaicProcessName;
	private boolean notEnoughDiskSpaceAsWarning;
	private boolean autoExposureVisible;
	private boolean cameraIncludedInChannels;
	/**
	 * Stored as a raw short with no range check.
	 */
	private short tiffCompression;
	/**
	 * A plain path string; nothing here checks that the folder exists.
	 */
	private String tempFolder;

	public boolean isConfirmAcq() {
		return confirmAcq;
	}
	public void setConfirmAcq(boolean confirmAcq) {
		this.confirmAcq = confirmAcq;
	}
	public TimeUnit getTimeUnit() {
		return timeUnit;
	}
	public void setTimeUnit(TimeUnit timeUnit) {
		this.timeUnit = timeUnit;
	}
	public LengthUnit getDistanceUnit() {
		return distanceUnit;
	}
	public void setDistanceUnit(LengthUnit distanceUnit) {
		this.distanceUnit = distanceUnit;
	}
	public String getCsvDelimiter() {
		return csvDelimiter;
	}
	public void setCsvDelimiter(String csvDelimiter) {
		this.csvDelimiter = csvDelimiter;
	}
	public long getDelayBeforeAcq() {
		return delayBeforeAcq;
	}
	public void setDelayBeforeAcq(long delayBeforeAcq) {
		this.delayBeforeAcq = delayBeforeAcq;
	}
	public boolean isTimeIntervalWarningDisplayed() {
		return timeIntervalWarningDisplayed;
	}
	public void setTimeIntervalWarningDisplayed(boolean timeIntervalWarningDisplayed) {
		this.timeIntervalWarningDisplayed = timeIntervalWarningDisplayed;
	}
	public String getDefaultProcessName() {
		return defaultProcessName;
	}
	public void setDefaultProcessName(String defaultProcessName) {
		this.defaultProcessName = defaultProcessName;
	}
	public String getDefaultMosaicProcessName() {
		return defaultMosaicProcessName;
	}
	public void setDefaultMosaicProcessName(String defaultMosaicProcessName) {
		this.defaultMosaicProcessName = defaultMosaicProcessName;
	}
	public boolean isNotEnoughDiskSpaceAsWarning() {
		return notEnoughDiskSpaceAsWarning;
	}
	public void setNotEnoughDiskSpaceAsWarning(boolean notEnoughDiskSpaceAsWarning) {
		this.notEnoughDiskSpaceAsWarning = notEnoughDiskSpaceAsWarning;
	}
	public short getTiffCompression() {
		return tiffCompression;
	}
	public void setTiffCompression(short tiffCompression) {
		this.tiffCompression = tiffCompression;
	}
	public boolean isAutoExposureVisible() {
		return autoExposureVisible;
	}
	public void setAutoExposureVisible(boolean autoExposureVisible) {
		this.autoExposureVisible = autoExposureVisible;
	}
	public boolean isCameraIncludedInChannels() {
		return cameraIncludedInChannels;
	}
	public void setCameraIncludedInChannels(boolean cameraIncludedInChannels) {
		this.cameraIncludedInChannels = cameraIncludedInChannels;
	}
	public void setTempFolder(String tempFolder) {
		this.tempFolder = tempFolder;
	}
	public String getTempFolder() {
		return tempFolder;
	}
}
