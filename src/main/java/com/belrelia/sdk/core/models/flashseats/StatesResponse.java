package com.belrelia.sdk.core.models.flashseats;

import com.google.a.a.c_2;

import java.util.List;

/**
 * Holds the states list exactly as deserialized; it may be null.
 */
public class StatesResponse extends BaseResonseModel
{
    @c_2(a = "States")
    public List<State> states;
}
