/*
 * Two public int fields, shaped like IntPair, that Jackson fills through ColorDeserializer; a
 * missing key leaves 0.
 */
package com.valtetro.android.model;

import com.valtetro.android.config.ColorDeserializer;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

public final class IntPairAlt {
	
	@JsonDeserialize(using=ColorDeserializer.class)
	public int slot1;
	@JsonDeserialize(using=ColorDeserializer.class)
	public int slot2;

}
