/*
 * Eight public int fields with the same layout as IntOctet, kept as a separate type; Jackson fills
 * each through ColorDeserializer.
 */
package com.valtetro.android.model;

import com.valtetro.android.config.ColorDeserializer;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * Field names double as JSON keys, so renaming changes what is read; a key missing from the input
 * leaves that field at 0.
 */
public final class IntOctetAlt {
	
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

}
