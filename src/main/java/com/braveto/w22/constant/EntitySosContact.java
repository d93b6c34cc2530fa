package com.braveto.w22.constant;

import java.io.Serializable;

/**
 * One SOS contact as returned by getSosContact.do (id, sosUserName, sosPhoneNumber, prefix, email,
 * country, isHelo). Serializable because the first three are kept in PrefUtils2SaveObj.
 */
public class EntitySosContact implements Serializable {
	private static final long serialVersionUID = 1L;

	private String contactId;
	private String name;
	private String number;
	private String prefix;
	private String email;
	private String country;
	/** "1" when the contact is a Helo user, "0" otherwise. */
	private String isHelo;

	public EntitySosContact() {
	}

	public String getContactId() {
		return contactId;
	}

	public void setContactId(String contactId) {
		this.contactId = contactId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getPrefix() {
		return prefix;
	}

	public void setPrefix(String prefix) {
		this.prefix = prefix;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getIsHelo() {
		return isHelo;
	}

	public void setIsHelo(String isHelo) {
		this.isHelo = isHelo;
	}

	/**
	 * Two contacts are the same when they carry the same server id, so a row rebuilt from a newer
	 * reply still matches. A contact without an id only equals itself.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof EntitySosContact) || contactId == null) {
			return false;
		}
		return contactId.equals(((EntitySosContact) o).contactId);
	}

	@Override
	public int hashCode() {
		return contactId == null ? System.identityHashCode(this) : contactId.hashCode();
	}

	@Override
	public String toString() {
		return "EntitySosContact [contactId=" + contactId + ", name=" + name
				+ ", number=" + number + ", prefix=" + prefix + ", email="
				+ email + ", country=" + country + ", isHelo=" + isHelo + "]";
	}
}
