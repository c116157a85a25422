/*
 * Settings bound from JSON by Jackson: nine int fields read through ColorDeserializer, two
 * booleans read through BooleanDeserializer, and one string with default binding.
 */
package com.valtetro.android.model;

import com.valtetro.android.config.BooleanDeserializer;
import com.valtetro.android.config.ColorDeserializer;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

public final class MixedSettings {
	
	@JsonDeserialize(using=ColorDeserializer.class)
	public int slot1;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int slot2;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int slot3;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int slot4;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int slot5;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int slot6;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int slot7;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int slot8;
	
	/**
	 * enabled and hidden go through BooleanDeserializer rather than Jackson's default boolean
	 * parsing; when their key is missing they stay false.
	 */
	@JsonDeserialize(using=BooleanDeserializer.class)
	public boolean enabled;
	
	/**
	 * Plain string binding; stays null when the key is absent.
	 */
	public String label;
	
	@JsonDeserialize(using=ColorDeserializer.class)
	public int slot9;
	
	@JsonDeserialize(using=BooleanDeserializer.class)
	public boolean hidden;

}
