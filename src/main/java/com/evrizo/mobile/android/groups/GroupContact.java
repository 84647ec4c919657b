/*
 * Holds a group contact's id, name and number as strings, with fromBundle building one from a
 * Bundle.
 */
package com.evrizo.mobile.android.groups;

import android.os.Bundle;

public class GroupContact
{

	private String id = null;
	private String name = null;
	private String number = null;

	public GroupContact()
	{
		super();
	}

	/**
	 * Reads the "id", "name", "number" and "contact" keys; Bundle.getString returns null for
	 * absent keys, so missing fields stay null. The bundle itself must not be null.
	 */
	public static GroupContact fromBundle(Bundle bundle)
	{

		GroupContact contactDTO = new GroupContact();

		contactDTO.setId(bundle.getString("id"));
		contactDTO.setName(bundle.getString("name"));
		contactDTO.setNumber(bundle.getString("number"));
		contactDTO.setContact(bundle.getString("contact"));

		return contactDTO;

	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getNumber()
	{
		return number;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setNumber(String number)
	{
		this.number = number;
	}

	public void setContact(String string)
	{
	}

}
