/*
 * Serializable container for one order: patient objects, product and doctor ids, price, time
 * range, phone, doctor name and a numeric pay type. It also holds two nested detail records. Every
 * field is public and set directly, with no accessors or checks.
 */
package com.valmetec.model.reply;

import com.valmetec.model.Patient;
import com.valmetec.model.PatientData;

import java.io.Serializable;

public class OrderInfo implements Serializable {

	/**
	 * Serializing an OrderInfo also serializes its non-null Patient, PatientData and nested
	 * fields, so those types must be Serializable too, or writing it throws
	 * NotSerializableException.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Allowed values for mPayType, as listed in the comment above it; they are declared in a
	 * different order from their numbers.
	 */
	public final static int ORDER_TYPE_PHONE = 1;
	public final static int ORDER_TYPE_FACE = 2;
	public final static int ORDER_TYPE_TEXT = 0;
	public final static int ORDER_TYPE_UNKNOW = -1;

	public PatientData mPatientData;
	public Patient mPatient;
	/**
	 * A string kept apart from the int mPayType; nothing in this class links the two.
	 */
	public String type;
	public String productId;
	public String doctorId;
	public String price;
	public String startTime;
	public String endTime;
	public String phone;
	public String doctorName;
	// -1:表示未知，0:表示图文，1:表示电话，2:表示面对面
	public int mPayType;

	public PatientInfo mPatientInfo;
	public QuestionInfo mQuestionInfo;

	public static class PatientInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		public String doc_name;
		public String doc_address;
		public String doc_position;
		public String pic;
	}

	public static class QuestionInfo implements Serializable {
		private static final long serialVersionUID = 1L;
		public String desc;
		public String hope_help;
		public String main_disease;
	}
}
