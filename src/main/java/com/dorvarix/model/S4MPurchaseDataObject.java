/*
 * Extends S4MDataObject with purchase fields: a kind, price, credits, two vouchers, currency,
 * description, promo code and a payment type. Each numeric amount starts at -1 until it is set. It
 * can be set from a float or from a string that goes through Utils.convertFloat. The payment type
 * can come from the enum or as free text, and the enum value wins when both are set.
 */
package com.dorvarix.model;

import com.dorvarix.utils.Utils;

import java.util.Arrays;
import java.util.List;

public class S4MPurchaseDataObject extends S4MDataObject {

	/**
	 * Marks an amount that has not been set. Callers can compare against -1 to tell an unset
	 * amount from one that was set.
	 */
	private static final float DEFAULT_WRONG_AMOUNT = -1f;

	public enum PurchaseType {
		app, charge, subscription, basket
	}

	public enum PaymentType {
		store, cb, visa, mastercard, paypal, buyster, none, other, check, swiftTransfer
	}

	private PurchaseType purchaseType;
	private float purchasePrice = DEFAULT_WRONG_AMOUNT ;
	private float purchaseCredits = DEFAULT_WRONG_AMOUNT;
	private float priceVoucher = DEFAULT_WRONG_AMOUNT;
	private float creditVoucher = DEFAULT_WRONG_AMOUNT;
	private String purchaseCurrency;
	private String purchaseDescription;
	private String promoCode;
	private PaymentType paymentType;
	private String paymentTypeStr;

	public PurchaseType getPurchaseType() {
		return purchaseType;
	}

	public void setPurchaseType(PurchaseType purchaseType) {
		this.purchaseType = purchaseType;
	}

	public float getPurchasePrice() {
		return purchasePrice;
	}

	public void setPurchasePrice(float purchasePrice) {
		this.purchasePrice = purchasePrice;
	}
		
	/**
	 * Whatever Utils.convertFloat gives for the text is stored as is, with no further check.
	 */
	public void setPurchasePrice(String purchasePrice) {
		float aPrice = Utils.convertFloat(purchasePrice);
		this.purchasePrice = aPrice;
	}
	
	public float getPurchaseCredits() {
		return purchaseCredits;
	}

	public void setPurchaseCredits(float purchaseCredits) {
		this.purchaseCredits = purchaseCredits;
	}
	
	public void setPurchaseCredits(String purchaseCredits) {
		float aSpecificValue = Utils.convertFloat(purchaseCredits);
		this.purchaseCredits = aSpecificValue;
	}

	public float getPriceVoucher() {
		return priceVoucher;
	}

	public void setPriceVoucher(float priceVoucher) {
		this.priceVoucher = priceVoucher;
	}
	
	public void setPriceVoucher(String priceVoucher) {
		float aSpecificValue = Utils.convertFloat(priceVoucher);
		this.priceVoucher = aSpecificValue;
	}

	public float getCreditVoucher() {
		return creditVoucher;
	}

	public void setCreditVoucher(float creditVoucher) {
		this.creditVoucher = creditVoucher;
	}
		
	public void setCreditVoucher(String creditVoucher) {
		float aSpecificValue = Utils.convertFloat(creditVoucher);
		this.creditVoucher = aSpecificValue;
	}

	public String getPurchaseCurrency() {
		return purchaseCurrency;
	}

	public void setPurchaseCurrency(String purchaseCurrency) {
		this.purchaseCurrency = purchaseCurrency;
	}

	public String getPurchaseDescription() {
		return purchaseDescription;
	}

	public void setPurchaseDescription(String purchaseDescription) {
		this.purchaseDescription = purchaseDescription;
	}

	public String getPromoCode() {
		return promoCode;
	}

	public void setPromoCode(String promoCode) {
		this.promoCode = promoCode;
	}

	public void setPaymentType(PaymentType paymentType) {
		this.paymentType = paymentType;
	}

	/**
	 * Free text is kept apart from the enum field, so setting one does not clear the other.
	 */
	public void setPaymentType(String paymentType) {
		this.paymentTypeStr = paymentType;
	}

	/**
	 * With PaymentType.visa set and the text "cash" also set, this returns "visa". The text is
	 * only returned when no enum value is set.
	 */
	public String getPaymentType() {
		String retStr = null;
		if (paymentType != null) {
			retStr = paymentType.toString();
		} else {
			retStr = paymentTypeStr;
		}
		return retStr;
	}
	
	/**
	 * Arrays.asList gives a fixed-size list over the array from values(), so callers can read it
	 * but cannot add or remove entries.
	 */
	public static List<PaymentType> getPaymentTypeArray(){
		PaymentType[] anArray = PaymentType.values();
		List<PaymentType> someThingList = Arrays.asList(anArray);
		return someThingList;
		
	}
}
