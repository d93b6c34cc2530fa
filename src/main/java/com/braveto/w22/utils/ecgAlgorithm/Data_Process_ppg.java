package com.braveto.w22.utils.ecgAlgorithm;

/**
 * Conditions the raw pulse-wave (PPG) stream for the scrolling trace, in the order
 * Remove_Drift → Hpass_Filter → Smooth_Data → Wave_Show. The packets have the ECG's shape (five
 * samples, newest first), so the same 250 samples a second are assumed. Every stage walks a batch
 * in time order, from in[n-1] down to in[0], and keeps its memories between calls.
 */
public class Data_Process_ppg {

	/** The baseline follows the raw signal with a time constant of about two seconds. */
	private static final double DRIFT_ALPHA = 1 / (2 * Data_Process.FS);
	/** Smooth_Data averages the last ten samples (40 ms), which also cancels 50 Hz. */
	private static final int SMOOTH_LEN = 10;

	/** Remove_Drift is called on the class, so its baseline is shared. */
	private static double baseline;
	private static boolean baselinePrimed;

	private final Data_Process.HighPass highPass = new Data_Process.HighPass(0.5f);
	private final int[] smoothBuf = new int[SMOOTH_LEN];
	private int smoothPos, smoothCount;
	private long smoothSum;
	/** The scaling into 0..1200 is the ECG's. */
	private final Data_Process display = new Data_Process();

	/**
	 * A new instance starts a new measurement, so the shared baseline of Remove_Drift starts
	 * again from the next sample.
	 */
	public Data_Process_ppg() {
		synchronized (Data_Process_ppg.class) {
			baselinePrimed = false;
		}
	}

	/**
	 * Subtracts the slowly moving baseline (the large offset of the raw light values and its
	 * drift). out[i] belongs to in[i].
	 */
	public static synchronized int[] Remove_Drift(int n, int[] in) {
		int[] out = new int[n];
		for (int i = n - 1; i >= 0; i--) {
			if (!baselinePrimed) {
				baseline = in[i];
				baselinePrimed = true;
			}
			baseline += (in[i] - baseline) * DRIFT_ALPHA;
			out[i] = (int) Math.round(in[i] - baseline);
		}
		return out;
	}

	/** Removes what is left of the wander (first-order high-pass at 0.5 Hz). */
	public int[] Hpass_Filter(int n, int[] in) {
		int[] out = new int[n];
		for (int i = n - 1; i >= 0; i--) {
			out[i] = (int) Math.round(highPass.step(in[i]));
		}
		return out;
	}

	/** Moving average over the last ten samples. out[i] belongs to in[i]. */
	public int[] Smooth_Data(int n, int[] in) {
		int[] out = new int[n];
		for (int i = n - 1; i >= 0; i--) {
			smoothSum += in[i] - smoothBuf[smoothPos];
			smoothBuf[smoothPos] = in[i];
			smoothPos = (smoothPos + 1) % SMOOTH_LEN;
			if (smoothCount < SMOOTH_LEN) {
				smoothCount++;
			}
			out[i] = (int) (smoothSum / smoothCount);
		}
		return out;
	}

	/**
	 * Scales into DemoView's 0..1200 range around 600, as Data_Process.Wave_Show does; the
	 * output is in time order (out[n-1] the newest sample).
	 */
	public int[] Wave_Show(int n, int[] in, int time) {
		return display.Wave_Show(n, in, time);
	}
}
