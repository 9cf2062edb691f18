/*
 * Holds one address entry, person, phone, address and area, as public fields with matching getters
 * and setters.
 */
package com.example.csmall.model;

public class PersonAddressManageInfo {

	public String Manage_person;
	public String Manage_phone;
	public String Manage_address;
	public String Manage_area;

	/**
	 * Leaves all four fields null.
	 */
	public PersonAddressManageInfo() {
		super();
	}

	/**
	 * Arguments map in order to person, phone, address and area; all are strings, so swapping two
	 * still compiles.
	 */
	public PersonAddressManageInfo(String person, String phone, String addr,
			String area) {
		this.Manage_person = person;
		this.Manage_phone = phone;
		this.Manage_address = addr;
		this.Manage_area = area;
	}

	public String getManage_person() {
		return Manage_person;
	}

	public void setManage_person(String Manage_person) {
		this.Manage_person = Manage_person;
	}

	public String getManage_phone() {
		return Manage_phone;
	}

	public void setManage_phone(String Manage_phone) {
		this.Manage_phone = Manage_phone;
	}

	public String getManage_address() {
		return Manage_address;
	}

	public void setManage_address(String Manage_address) {
		this.Manage_address = Manage_address;
	}

	public String getManage_area() {
		return Manage_area;
	}

	public void setManage_area(String Manage_area) {
		this.Manage_area = Manage_area;
	}

}
