package com.belrelia.sdk.core.models.flashseats;

import com.google.a.a.c_2;

/**
 * A state or province entry, tied to its country by countryId.
 */
public class State {

    @c_2(a = "Abbreviation")
    public String abbreviation;

    @c_2(a = "CountryId")
    public long countryId;

    @c_2(a = "Name")
    public String name;

    @c_2(a = "StateId")
    public long stateId;
}
