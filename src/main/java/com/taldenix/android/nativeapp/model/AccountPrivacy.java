package com.taldenix.android.nativeapp.model;

/**
 * Four privacy flags, all false until set. Unlike most models here, this class is not
 * Serializable.
 */
public class AccountPrivacy {

	private boolean isPhoto;
	private boolean isMessage;
	private boolean isPhotoTag;
	private boolean isCheckin;
	/**
	 * @param isPhoto the isPhoto to set
	 */
	public void setPhoto(boolean isPhoto) {
		this.isPhoto = isPhoto;
	}
	/**
	 * @return the isPhoto
	 */
	public boolean isPhoto() {
		return isPhoto;
	}
	/**
	 * @param isMessage the isMessage to set
	 */
	public void setMessage(boolean isMessage) {
		this.isMessage = isMessage;
	}
	/**
	 * @return the isMessage
	 */
	public boolean isMessage() {
		return isMessage;
	}
	/**
	 * @param isPhotoTag the isPhotoTag to set
	 */
	public void setPhotoTag(boolean isPhotoTag) {
		this.isPhotoTag = isPhotoTag;
	}
	/**
	 * @return the isPhotoTag
	 */
	public boolean isPhotoTag() {
		return isPhotoTag;
	}
	/**
	 * @param isCheckin the isCheckin to set
	 */
	public void setCheckin(boolean isCheckin) {
		this.isCheckin = isCheckin;
	}
	/**
	 * @return the isCheckin
	 */
	public boolean isCheckin() {
		return isCheckin;
	}
}
