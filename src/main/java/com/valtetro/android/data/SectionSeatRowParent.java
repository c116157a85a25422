package com.valtetro.android.data;

import java.util.ArrayList;

import org.codehaus.jackson.annotate.JsonProperty;

/**
 * Seats of one level: the section, row and seat titles and the sections with their rows and seats.
 */
public class SectionSeatRowParent {

	@JsonProperty("section_title")
	public String sectionTitle;

	@JsonProperty("row_title")
	public String rowTitle;

	@JsonProperty("seat_title")
	public String seatTitle;

	@JsonProperty("sections")
	public ArrayList<SectionNew> sections;
}
