package com.braveto.w22.utils;

/**
 * Time and progress conversions for the run screen's player.
 */
public class Utilities {

	/** Milliseconds as "m:ss", or "h:mm:ss" from one hour on. */
	public String milliSecondsToTimer(long milliseconds) {
		long totalSeconds = milliseconds / 1000;
		long hours = totalSeconds / 3600;
		long minutes = (totalSeconds % 3600) / 60;
		long seconds = totalSeconds % 60;
		String secondsText = seconds < 10 ? "0" + seconds : "" + seconds;
		if (hours > 0) {
			String minutesText = minutes < 10 ? "0" + minutes : "" + minutes;
			return hours + ":" + minutesText + ":" + secondsText;
		}
		return minutes + ":" + secondsText;
	}

	/** Position as a percentage (0..100) of the duration; 0 when the duration is not known. */
	public int getProgressPercentage(long currentDuration, long totalDuration) {
		if (totalDuration <= 0) {
			return 0;
		}
		return (int) (currentDuration * 100 / totalDuration);
	}

	/** A percentage (0..100) of totalDuration, in milliseconds. */
	public int progressToTimer(int progress, int totalDuration) {
		return (int) ((long) progress * totalDuration / 100);
	}
}
