/*
 * Holds one airing's program, series and schedule fields as read by Gson, and loads lists of them
 * by id through a cache-first lookup. getEvents maps each id to an "event-<id>" key and asks
 * CacheAsyncTask for them. On a null result, any miss or a failure, makeAPICall loads the current
 * user and requests all ids from ApiService, caching each event it receives. The remaining methods
 * turn the raw fields into dates, series or program vibe handles, a display title and a full-view
 * DataHandle. The date and the handles are cached in fields that Gson does not read.
 */
package com.garralia.vue.model.model;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.garralia.vue.model.api.ApiService;
import com.garralia.vue.model.api.CacheAsyncTask;
import com.garralia.vue.model.model.btvresid.VibeScope;
import com.garralia.vue.model.model.btvresid.ViewContext;
import com.garralia.vue.model.model.util.Callback;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Event {

    private static final String TAG = Event.class.getSimpleName();

    @SerializedName("ProgramDescription")
    @Expose
    private String mProgramDescription;
    @SerializedName("ProgramId")
    @Expose
    private Long mProgramId;
    @SerializedName("ProgramTitle")
    @Expose
    private String mProgramTitle;
    @SerializedName("Duration")
    @Expose
    private Integer mDuration;
    @SerializedName("AirTime")
    @Expose
    private Long mAirTimeMS;
    @SerializedName("IsHD")
    @Expose
    private Boolean mIsHD;
    @SerializedName("CategoryId")
    @Expose
    private Long mCategoryId;
    @SerializedName("IsLive")
    @Expose
    private Boolean mIsLive;
    @SerializedName("ProgramFormatId")
    @Expose
    private Long mProgramFormatId;
    @SerializedName("EventId")
    @Expose
    private Long mEventId;
    @SerializedName("IsNew")
    @Expose
    private Boolean mIsNew;
    @SerializedName("StationId")
    @Expose
    private Long mStationId;
    @SerializedName("SeriesId")
    @Expose
    private Long mSeriesId;
    @SerializedName("SeasonNum")
    @Expose
    private Integer mSeasonNum;
    @SerializedName("EpisodeNum")
    @Expose
    private Integer mEpisodeNum;
    @SerializedName("OriginalAirDataMS")
    @Expose
    private Long mOriginalAirDate;
    @SerializedName("SeriesName")
    @Expose
    private String mSeriesName;
    @SerializedName("ProgramTmsId")
    @Expose
    private String mProgramTmsId;


    @SerializedName("TagIds")
    @Expose
    private List<Long> mTagIds;

    /**
     * Filled lazily by the getters below and not exposed to Gson.
     */
    private Date mAirTime;
    private VibeHandle mSeriesVH;
    private VibeHandle mProgramVH;

    /**
     * Ids that map to the same key collapse, so a duplicate id is looked up once.
     */
    public static void getEvents(List<Long> eventIds, final Callback<List<Event>> callback) {
        final Map<String, Long> cacheKeys = new HashMap<>();
        for (Long key : eventIds) {
            cacheKeys.put(String.format("event-%d", key), key);
        }
        new CacheAsyncTask<>(cacheKeys.keySet(),
                new TypeToken<CacheAsyncTask<Event>.CacheResult<Event>>() {
                }.getType(),
                new Callback<CacheAsyncTask<Event>.CacheResult<Event>>() {
                    @Override
                    public void success(CacheAsyncTask<Event>.CacheResult<Event> data) {
                        // A null result, any missing key or a cache failure refetches every id,
                        // not only the missing ones.
                        if (data == null) {
                            makeAPICall(new ArrayList<>(cacheKeys.values()), callback);
                            return;
                        }
                        Set<String> missingKeys = data.getCacheKeyMisses();
                        if (missingKeys != null && missingKeys.size() > 0) {
                            makeAPICall(new ArrayList<>(cacheKeys.values()), callback);
                        } else {
                            // The order follows the HashMap's key set, not the order of eventIds.
                            List<Event> list = new ArrayList<>();
                            for (String key : cacheKeys.keySet()) {
                                list.add(data.getCacheResult(key));
                            }
                            callback.success(list);
                        }
                    }

                    @Override
                    public void failure() {
                        makeAPICall(new ArrayList<>(cacheKeys.values()), callback);
                    }
                }).go();
    }

    /**
     * Events are requested for the loaded user. A user failure fails the callback. Each event
     * fetched is cached under the "event-<id>" key getEvents looks for.
     */
    private static void makeAPICall(final List<Long> eventIds, final Callback<List<Event>> callback) {
        User.getUser(new Callback<User>() {
            @Override
            public void success(User user) {
                // A null user fails the callback only when one was given.
                if (user == null) {
                    if (callback != null) {
                        callback.failure();
                    }
                    return;
                }
                // APICallback wraps the caller's callback; this override caches each event before
                // super.success hands the list on.
                ApiService.getInstance().getEvents(eventIds, user.getId(), new APICallback<List<Event>>(callback) {
                    @Override
                    public void success(List<Event> events) {
                        for (Event event : events) {
                            new CacheAsyncTask<>(String.format("event-%d", event.getEventId()), event).go();
                        }
                        super.success(events);
                    }
                });
            }

            @Override
            public void failure() {
                callback.failure();
            }
        });
    }

    /**
     * Converted once from the millisecond field; later calls return the same Date object.
     */
    public Date getAirTime() {
        if (mAirTime == null) {
            mAirTime = new Date(mAirTimeMS);
        }
        return mAirTime;
    }

    public Long getCategoryId() {
        return mCategoryId;
    }

    /**
     * Prefers the series handle and falls back to the program handle; null when neither can be
     * built.
     */
    public VibeHandle getContentVibeHandle() {
        VibeHandle vibeHandle = getSeriesVibeHandle();
        if (vibeHandle == null) {
            vibeHandle = getProgramVibeHandle();
        }
        return vibeHandle;
    }

    public Integer getDuration() {
        return mDuration;
    }

    public int getEpisodeNum() {
        return mEpisodeNum;
    }

    public Long getEventId() {
        return mEventId;
    }

    /**
     * The handle has no frame and expand 0, so it must go through DataHandle.expandIfNecessary
     * before its data can be read.
     */
    public DataHandle getFullPageDataHandle() {
        return new DataHandle(getContentVibeHandle(), ViewContext.FullView);
    }

    /**
     * Unlike getAirTime, builds a new Date on each call and returns null when the field is absent.
     */
    public Date getOriginalAirDate() {
        if (mOriginalAirDate == null) {
            return null;
        }
        return new Date(mOriginalAirDate);
    }

    public String getProgramDescription() {
        return mProgramDescription;
    }

    public Long getProgramFormatId() {
        return mProgramFormatId;
    }

    public String getProgramTitle() {
        return mProgramTitle;
    }

    public String getProgramTmsId() {
        return mProgramTmsId;
    }

    public VibeHandle getProgramVibeHandle() {
        // Built once for a positive program id with the Program scope value; later calls return
        // the stored handle.
        if (mProgramVH == null && mProgramId > 0) {
            mProgramVH = new SimpleVibeHandle(Long.valueOf(VibeScope.Program.getValue()), mProgramId);
        }
        return mProgramVH;
    }

    public int getSeasonNum() {
        return mSeasonNum;
    }

    public Long getSeriesId() {
        return mSeriesId;
    }

    public String getSeriesName() {
        return mSeriesName;
    }

    public VibeHandle getSeriesVibeHandle() {
        // A null or non-positive series id gives null, which makes getContentVibeHandle use the
        // program handle.
        if (mSeriesVH == null && mSeriesId != null && mSeriesId > 0) {
            mSeriesVH = new SimpleVibeHandle(Long.valueOf(VibeScope.Series.getValue()), mSeriesId);
        }
        return mSeriesVH;
    }

    public Long getStationId() {
        return mStationId;
    }

    public List<Long> getTagIds() {
        return mTagIds;
    }

    /**
     * Series "News" with program "Late" gives "News (Late)". If the names match or only one is
     * set, that name alone is used; with neither set the title is empty.
     */
    public String getTitle() {
        String title = "";
        if (!TextUtils.isEmpty(mSeriesName) && !TextUtils.isEmpty(mProgramTitle) && !mSeriesName.equals(mProgramTitle)) {
            title = String.format("%s (%s)", mSeriesName, mProgramTitle);
        } else if (!TextUtils.isEmpty(mSeriesName)) {
            title = mSeriesName;
        } else if (!TextUtils.isEmpty(mProgramTitle)) {
            title = mProgramTitle;
        }

        // events tagged 22 put the program title before the series name
        if (mTagIds != null && mTagIds.contains(22L) && mSeriesName != null) {
            if (!mSeriesName.equals(mProgramTitle)) {
                title = String.format("%s (%s)", mProgramTitle, mSeriesName);
            } else {
                title = mSeriesName;
            }
        }
        return title;
    }

    /**
     * Check this before getSeasonNum or getEpisodeNum, which unbox to primitive ints.
     */
    public boolean hasSeasonInfo() {
        return mSeasonNum != null && mEpisodeNum != null;
    }

    public Boolean isHD() {
        return mIsHD;
    }

    public Boolean isLive() {
        return mIsLive;
    }

    public Boolean isNew() {
        return mIsNew;
    }

    /**
     * True when a series name is set and differs from the program title.
     */
    public boolean isSeries() {
        return !TextUtils.isEmpty(mSeriesName) && !mSeriesName.equals(mProgramTitle);
    }
}
