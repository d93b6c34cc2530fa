package com.braveto.w22.utils;

/**
 * ECG samples of a measurement, shared for upload. Stays null until an ECG producer fills it.
 */
public class ECG_MeasureCount {
	public static float[] data;
}
