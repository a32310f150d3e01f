/*
 * Holds app-wide static state: the choice lists for circles and operators, a shared Activity and
 * spreadsheet sheet, and the current kind of payment. Any class can read or assign these fields
 * directly. Their values last for the life of the process and are shared by every screen.
 */
package com.galsalix.utils;

import android.app.Activity;

import org.apache.poi.hssf.usermodel.HSSFSheet;

public final class AsusConstants {
	
	public static Activity activity = null;
	
	/**
	 * Index 0 of this and each following list is a "Select ..." prompt rather than a real value,
	 * so real entries start at index 1.
	 */
	public final static String circles[] = { "Select Circle",
			"Andhra Pradesh", "Assam", "Bihar & Jharkhand", "Chennai", "Delhi",
			"Gujarat", "Haryana", "Himachal Pradesh", "Jammu & Kashmir",
			"Karnataka", "Kerala", "Kolkata", "Maharashtra",
			"Madhya Pradesh & Chhatisgarh", "Mumbai", "North East", "Orissa",
			"Punjab", "Rajasthan", "Tamilnadu", "Uttar Pradesh (E)",
			"Uttar Pradesh (W) & Uttarakhand", "West Bengal", "Jharkhand" };

	public final static String operators[] = { "Select Operator", "Aircel",
			"Airtel", "BSNL", "Idea", "MTNL", "MTS", "Reliance",
			"Reliance CDMA", "Tata Docomo", "Tata Walky", "Uninor", "Videocon",
			"Virgin CDMA", "Virgin GSM", "Vodafone" };

	public final static String shortOperators[] = { "Select Operator",
			"Aircel", "Airtel", "Idea", "Reliance", "Reliance CDMA",
			"Tata Docomo", "Tata Indicom", "Vodafone" };

	public final static String landlineOperators[] = { "Select Operator",
			"Airtel Landline", "BSNL Landline", "MTNL Landline",
			"Reliance Infocomm", "Tata Docomo CDMA" };

	public final static String dthOperators[] = { "Select Operator",
			"Airtel Digital TV", "Reliance Digital TV", "Dish TV", "Sun Direct",
			"Tata Sky", "Videocon d2h" };

	public final static String datacardOperators[] = { "Select Operator",
			"Aircel", "Airtel", "BSNL", "Idea", "MTNL", "MTS Mblaze",
			"MTS Mbrowse", "Reliance GSM", "Reliance Netconnect",
			"Tata Docomo", "Tata Indicom", "Tata Photon", "Vodafone" };

	public static HSSFSheet sheet = null;

	public enum PaymentType {
		RECHARGE, PAY, TRANSFER
	}

	public enum RechargeType {
		MOBILE, DTH, DATACARD
	}

	public enum PayType {
		MOBILE, LANDLINE, DATACARD, ELECTRICITY
	}

	public enum TransferType {
		A2P, P2A
	}

	/**
	 * paymentType names the active category. Only the sub-enum field that matches it is
	 * meaningful; the others keep whatever value they last held.
	 */
	public static PaymentType paymentType = PaymentType.RECHARGE;
	public static RechargeType rechargeType = RechargeType.MOBILE;
	public static PayType payType = PayType.MOBILE;
	/**
	 * transferType has no setter, so assigning it directly leaves paymentType unchanged.
	 */
	public static TransferType transferType = TransferType.A2P;

	

	/**
	 * Also switches paymentType to PAY. For example, setPayType(PayType.LANDLINE) leaves
	 * paymentType PAY and payType LANDLINE, and returns LANDLINE.
	 */
	public static PayType setPayType(PayType p) {
		paymentType = PaymentType.PAY;
		payType = p;
		return payType;

	}

	public static PaymentType getPaymentType() {
		return paymentType;
	}

	/**
	 * Same pattern for recharges: paymentType becomes RECHARGE before rechargeType is stored and
	 * returned.
	 */
	public static RechargeType setRechargeType(RechargeType r) {
		paymentType = PaymentType.RECHARGE;
		rechargeType = r;
		return rechargeType;

	}

	public static RechargeType getRechargeType() {
		return rechargeType;
	}
	

	public static PayType getPayType() {
		return payType;
	}

}
