/*
 * Mutable title and date for one expert case, each with a getter and setter; the date is a string.
 */
package com.valmetec.model;

/**
 * 专家病例
 */
public class ExpertCase {
	private String caseTitle;
	private String caseDate;

	public String getCaseTitle() {
		return caseTitle;
	}

	public void setCaseTitle(String caseTitle) {
		this.caseTitle = caseTitle;
	}

	public String getCaseDate() {
		return caseDate;
	}

	public void setCaseDate(String caseDate) {
		this.caseDate = caseDate;
	}
}
