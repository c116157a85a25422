package com.bridania.master.profile;

/** Interface that profile content objects can implement to provide their own label. */
public interface ProfileLabelProvider {
	
	/**
	 * Returns the text shown as this object's label.
	 */
	public String getLabel();

}
