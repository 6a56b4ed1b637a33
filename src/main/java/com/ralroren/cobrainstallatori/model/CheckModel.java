package com.ralroren.cobrainstallatori.model;

/**
 * One check of a verification model (an element of verificationModel.checkList), stored per
 * operation in the check model table.
 */
public class CheckModel {

	private String checkId;
	private Integer sequence;
	private String labelKey;
	private String labelValue;
	private String questionValue;
	private boolean optional;
	private boolean callBackOffice;
	/**
	 * 1-based position of the check once the checks are sorted by sequence.
	 */
	private int number;
	/**
	 * Set only for checks read back from the database.
	 */
	private transient long operationCode;

	public String getCheckId() {
		return checkId;
	}

	public void setCheckId(String checkId) {
		this.checkId = checkId;
	}

	public Integer getSequence() {
		return sequence;
	}

	public void setSequence(Integer sequence) {
		this.sequence = sequence;
	}

	public String getLabelKey() {
		return labelKey;
	}

	public void setLabelKey(String labelKey) {
		this.labelKey = labelKey;
	}

	public String getLabelValue() {
		return labelValue;
	}

	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}

	public String getQuestionValue() {
		return questionValue;
	}

	public void setQuestionValue(String questionValue) {
		this.questionValue = questionValue;
	}

	public boolean isOptional() {
		return optional;
	}

	public void setOptional(boolean optional) {
		this.optional = optional;
	}

	public boolean isCallBackOffice() {
		return callBackOffice;
	}

	public void setCallBackOffice(boolean callBackOffice) {
		this.callBackOffice = callBackOffice;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public long getOperationCode() {
		return operationCode;
	}

	public void setOperationCode(long operationCode) {
		this.operationCode = operationCode;
	}
}
