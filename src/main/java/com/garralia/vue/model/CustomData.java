package com.garralia.vue.model;

import android.support.v4.util.Pair;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Name and value pairs a sign-in adds to a play info, handed on to the receiver that plays it.
 */
public class CustomData
{
    private final List<Pair<String, String>> mParameters;

    public CustomData(Pair<String, String>[] parameters)
    {
        mParameters = Collections.unmodifiableList(Arrays.asList(parameters));
    }

    public List<Pair<String, String>> getParameters()
    {
        return mParameters;
    }
}
