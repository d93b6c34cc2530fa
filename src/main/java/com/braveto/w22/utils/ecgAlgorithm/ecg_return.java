package com.braveto.w22.utils.ecgAlgorithm;

/**
 * What alg_ecg.Alg_ecg hands back for one raw sample: how many processed samples are ready and
 * the samples themselves, oldest first.
 */
public class ecg_return {

	private final int num;
	private final float[] value;

	public ecg_return(int num, float[] value) {
		this.num = num;
		this.value = value;
	}

	/** 0 while nothing is ready yet. */
	public int getNum() {
		return num;
	}

	/** Holds at least getNum() samples. */
	public float[] getValue() {
		return value;
	}
}
