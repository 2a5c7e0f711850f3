/*
 * Gson-mapped summary of a program format that adds subtitles, badge codes, schedule info, a
 * program-format handle and a source image id to SimpleSummary. It exposes these only through
 * getters.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.SimpleSummary;
import com.garralia.vue.model.model.VibeHandle;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.helpers.ScheduleInfo;

import java.util.List;

public class ProgramFormatSummaryDM extends SimpleSummary {

    @Expose
    @SerializedName("AdditionalSubtitles")
    protected List<String> mAdditionalSubtitles;

    /**
     * Holds raw Integers; PFBadges names the ints 0 to 3 through getValue, and any conversion is
     * left to readers.
     */
    @Expose
    @SerializedName("Badges")
    protected List<Integer> mBadges;

    @Expose
    @SerializedName("ScheduleInfo")
    protected ScheduleInfo mScheduleInfoDM;

    @Expose
    @SerializedName("ProgramFormatVH")
    protected VibeHandle mProgramFormatVH;

    /**
     * A primitive, so it stays 0 when the JSON has no "SourceImageId".
     */
    @Expose
    @SerializedName("SourceImageId")
    protected long mSourceImageId;


    public enum PFBadges{
        HD(0),
        Unwatched(1),
        Live(2),
        New(3);

        private final int mValue;

        private PFBadges(int value) {
            mValue = value;
        }

        public int getValue() { return mValue; }
    }

    /**
     * Without an argument the model is tagged ProgramSupportSummary. The other constructor lets
     * subclasses set their own type id.
     */
    public ProgramFormatSummaryDM(){
        super(TypeId.ProgramSupportSummary);
    }
    public ProgramFormatSummaryDM(TypeId typeid){
        super(typeid);
    }

    public List<String> getAdditionalSubtitles(){
        return mAdditionalSubtitles;
    }

    public List<Integer> getBadges(){
        return mBadges;
    }

    public VibeHandle getProgramFormatVH(){
        return mProgramFormatVH;
    }

    public ScheduleInfo getScheduleInfoDM(){
        return mScheduleInfoDM;
    }

    public long getSourceImageId(){
        return mSourceImageId;
    }
}
