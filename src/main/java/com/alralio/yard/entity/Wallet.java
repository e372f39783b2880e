/*
 * Holds one wallet record as plain bean state: name, price and date as strings plus an int type.
 * Each field is read and written only through its own getter and setter, with no checks or
 * conversion.
 */
package com.alralio.yard.entity;

public class Wallet {
	
	private String walletName;
	private String walletPrice;
	private String walletDate;
	private int wallerType;
	
	public String getWalletName() {
		return walletName;
	}
	public void setWalletName(String walletName) {
		this.walletName = walletName;
	}
	public String getWalletPrice() {
		return walletPrice;
	}
	public void setWalletPrice(String walletPrice) {
		this.walletPrice = walletPrice;
	}
	public String getWalletDate() {
		return walletDate;
	}
	public void setWalletDate(String walletDate) {
		this.walletDate = walletDate;
	}
	public int getWallerType() {
		return wallerType;
	}
	public void setWallerType(int wallerType) {
		this.wallerType = wallerType;
	}
	
	
}
