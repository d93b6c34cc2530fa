package com.braveto.w22.constant;

/**
 * One spinner entry: a display name and its code (a country code or an international prefix such
 * as "0039"; "-1" stands for "no choice"). Plain ArrayAdapters show toString, so it returns the name.
 */
public class CountrySpinnerItem {
	private String name;
	private String code;

	public CountrySpinnerItem(String name, String code) {
		this.name = name;
		this.code = code;
	}

	public String getName() {
		return name;
	}

	public String getCode() {
		return code;
	}

	@Override
	public String toString() {
		return name;
	}
}
