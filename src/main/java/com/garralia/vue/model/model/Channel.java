/*
 * Channel identified by its number string, with an optional tier; ordering, equality and hashing
 * use only the number.
 */
package com.garralia.vue.model.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.ui.ChannelItem;

public class Channel implements ChannelItem<Channel>
{
    @Expose
    @SerializedName("Number")
    private String mNumber;

    @Expose
    @SerializedName("Tier")
    private Integer mTier;

    public Channel(String number)
    {
        this.mNumber = number;
    }

    @Override
    public int compareTo(Channel another)
    {
        // %5.5s pads each number on the left to five characters and cuts longer ones to their
        // first five, so "7" becomes "    7" and sorts before "12" as "   12", and numbers that
        // differ only after the fifth character compare as 0.
        String anMNumber = String.format("%5.5s", another.mNumber);
        String channelNumber = String.format("%5.5s", this.mNumber);
        return channelNumber.compareTo(anMNumber);
    }

    @Override
    public boolean equals(Object o)
    {
        if (o instanceof Channel)
        {
            Channel other = (Channel) o;
            // The tier is ignored here, so two channels with the same number and different tiers
            // are equal.
            return this.mNumber.equals(other.getNumber());
        }
        else
        {
            return false;
        }
    }

    @Override
    public String getNumber()
    {
        return mNumber;
    }

    public Integer getTier() {
        return mTier;
    }

    @Override
    public int hashCode()
    {
        return mNumber.hashCode();
    }
}
