package com.braveto.w22.utils.ecgAlgorithm;

/**
 * Sample-by-sample form of the Data_Process chain: each raw ECG sample, given in time order,
 * goes through filters, Hpass_Filter and Wave_Show at once and comes back as one display sample
 * in 0..1200.
 */
public class alg_ecg {

	private final Data_Process process = new Data_Process();
	private int count;

	public ecg_return Alg_ecg(int sample) {
		count++;
		int[] one = new int[]{sample};
		int[] shown = process.Wave_Show(1, process.Hpass_Filter(1, process.filters(1, one)), count);
		return new ecg_return(1, new float[]{shown[0]});
	}
}
