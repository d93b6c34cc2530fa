package com.braveto.w22.utils;

/**
 * One element of "info" in the findEcgInfosOfPage reply (filled by gson; field names are the
 * JSON keys). Two models are equal when their measureTimestamp is equal, so a model holding only
 * the timestamp finds its row with List.contains / indexOf.
 */
public class EcgDetailsModel {
	private String id;
	private long measureTimestamp;

	public EcgDetailsModel() {
	}

	public String getId() {
		return id;
	}

	public void setMeasureTimestamp(long measureTimestamp) {
		this.measureTimestamp = measureTimestamp;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof EcgDetailsModel)) {
			return false;
		}
		return measureTimestamp == ((EcgDetailsModel) o).measureTimestamp;
	}

	@Override
	public int hashCode() {
		return (int) (measureTimestamp ^ (measureTimestamp >>> 32));
	}
}
