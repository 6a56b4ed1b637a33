/*
 * Fixed set of answer values, each pairing a string code with a string resource id; lookup by code
 * and the full listing both walk values() in declaration order.
 */
package com.ralroren.cobrainstallatori.model;

import com.ralroren.cobrainstallatori.R;

import java.util.ArrayList;
import java.util.List;

public enum AnswerType {
	DUMMY("dummy", -1), YES("YES", R.string.yes), NO("NO", R.string.no);

	private String code;
	private int descriptionResId;

	private AnswerType(String code, int descriptionId) {
		this.code = code;
		this.descriptionResId = descriptionId;
	}

	public String getCode() {
		return this.code;
	}

	public int getDescriptionResId() {
		return descriptionResId;
	}

	public boolean isDummy() {
		return this.equals(DUMMY);
	}


	/**
	 * Linear scan comparing codes case-sensitively; an unknown or null code gives null rather than
	 * an exception.
	 */
	public static AnswerType getAnswerType(String code) {
		for (AnswerType r : values()) {
			if (r.getCode().equals(code)) {
				return r;
			}
		}
		return null;
	}

	public static List<AnswerType> getAnswerTypes() {
		List<AnswerType> answers = new ArrayList<AnswerType>();
		for (AnswerType r : values()) {
			answers.add(r);
		}
		return answers;
	}

 }
