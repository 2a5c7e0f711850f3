package com.garralia.vue.model.model.btvresid;

import android.text.TextUtils;

import com.garralia.vue.core.util.AppContext;
import com.garralia.vue.model.model.AppConfig;
import com.garralia.vue.model.model.ComplexVibeHandle;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.TransformHandle;
import com.garralia.vue.model.model.util.Callback;

import java.util.ArrayList;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * BTV Name:  BTV.Enums.Selector.NamedDataHandle
 */
public enum NamedDataHandle {

    /**
     * BTV Name:  PinTargetDatahandleTemplateId
     * Value:  244
     * Pin Target
     */
    PinTargetDatahandleTemplateId(244),

    /**
     * BTV Name:  PinSourceDatahandleTemplateId
     * Value:  247
     * Pin Source
     */
    PinSourceDatahandleTemplateId(247),

    /**
     * BTV Name:  SearchResultDatahandleTemplateId
     * Value:  248
     * Search Result
     */
    SearchResultDatahandleTemplateId(248),

    /**
     * BTV Name:  FullPageDatahandleTemplateId
     * Value:  249
     * Full Page
     */
    FullPageDatahandleTemplateId(249),

    /**
     * BTV Name:  RelatedDataHandleTemplateId
     * Value:  250
     * Related Data Handle
     */
    RelatedDataHandleTemplateId(250),

    /**
     * BTV Name:  ClientVibeMetadataDatahandleTemplateId
     * Value:  251
     * ClientVibeMetadata
     */
    ClientVibeMetadataDatahandleTemplateId(251),

    /**
     * BTV Name:  UserProfileDatahandleTemplateId
     * Value:  253
     * User Profile
     */
    UserProfileDatahandleTemplateId(253),

    /**
     * BTV Name:  GetVibePropertiesDatahandleTemplateId
     * Value:  264
     * Properties for vibe
     */
    GetVibePropertiesDatahandleTemplateId(264),

    /**
     * BTV Name:  DirectoryFullViewDataHandleTemplateId
     * Value:  269
     * Directory Full View for category
     */
    DirectoryFullViewDataHandleTemplateId(269),

    /**
     * BTV Name:  GetImageHandlesDataHandleTemplateId
     * Value:  271
     * Get Image Handles
     */
    GetImageHandlesDataHandleTemplateId(271),

    /**
     * BTV Name:  InitialUseRecommendedVibesTemplateId
     * Value:  277
     * Recommended Vibes
     */
    InitialUseRecommendedVibesTemplateId(277),

    /**
     * BTV Name:  TmsProgramIdFullViewTemplateId
     * Value:  305
     * Tms Program Id Full View
     */
    TmsProgramIdFullViewTemplateId(305),

    /**
     * BTV Name:  NativeIdConversion
     * Value:  331
     * Template for native id conversion
     */
    NativeIdConversion(331),

    /**
     * BTV Name:  SearchDataHandleTemplate
     * Value:  377
     * SearchDataHandleTemplate
     */
    SearchDataHandleTemplate(377),

    /**
     * BTV Name:  TranslateTemplate
     * Value:  378
     * TranslateTemplate
     */
    TranslateTemplate(378),

    /**
     * BTV Name:  ProgramFormatVibeToProgramVibeTemplate
     * Value:  379
     * ProgramFormatVibeToProgramVibeTemplate
     */
    ProgramFormatVibeToProgramVibeTemplate(379),

    /**
     * BTV Name:  ChromecastDataHandleTemplate
     * Value:  380
     * ChromecastDataHandleTemplate
     */
    ChromecastDataHandleTemplate(380),

    /**
     * BTV Name:  SettingsMenu
     * Value:  381
     * Settings Menu
     */
    SettingsMenu(381),

    /**
     * BTV Name:  TmsProgramIdRemoteSummaryView
     * Value:  383
     */
    TmsProgramIdRemoteSummaryView(383),

    /**
     * BTV Name:  SearchResultTemplate
     * Value:  384
     * SearchResultTemplate
     */
    SearchResultTemplate(384),

    /**
     * BTV Name:  ClientStrings
     * Value:  386
     * ClientStrings
     */
    ClientStrings(386),

    /**
     * BTV Name:  MyCollectionsTemplate
     * Value:  387
     * MyCollectionsTemplate
     */
    MyCollectionsTemplate(387),

    /**
     * BTV Name:  OverflowMenuItem_AddRemoveItemInQueue
     * Value:  388
     * OverflowMenuItem_AddRemoveItemInQueue
     */
    OverflowMenuItem_AddRemoveItemInQueue(388),

    /**
     * BTV Name:  MyCollections_MyQueue_Home_Modules
     * Value:  389
     * MyCollections_MyQueue_Home_Modules
     */
    MyCollections_MyQueue_Home_Modules(389),

    /**
     * BTV Name:  ChannelGuideFavoritesBlankState
     * Value:  390
     * ChannelGuideFavoritesBlankState
     */
    ChannelGuideFavoritesBlankState(390);

    private final long mValue;

    /**
     * Keys are Long because mValue is long. fromInt must box through Long.valueOf, since an
     * Integer key never equals a Long key and every lookup would miss.
     */
    private static final Map<Long, NamedDataHandle> intToTypeMap = new HashMap<Long, NamedDataHandle>();

    static
    {
        for (NamedDataHandle type : NamedDataHandle.values())
        {
            intToTypeMap.put(type.mValue, type);
        } // end for
    } // end static init

    private NamedDataHandle(final long value)
    {
        mValue = value;
    } // end ctor

    /**
     * Unlike the other enums in this package, unknown values return null, so callers must check
     * the result.
     */
    public static NamedDataHandle fromInt(int i)
    {
        Long value = Long.valueOf(i);

        if (intToTypeMap.containsKey(value))
        {
            return intToTypeMap.get(value);
        }
        else
        {
            return null;
        } // end if/else
    } // end fromInt

    /**
     * Get the configured data handle for this name, with each "{index}" placeholder in
     * its transform params replaced by the matching entry of params.
     */
    public void getDataHandle(final List<Object> params, final Callback<DataHandle> callback) {

        // The callback must not be null; it is called without a check. A null config reports
        // failure, but a missing named handle reports success with null.
        AppConfig.getConfig(new Callback<AppConfig>() {

            @Override
            public void success(AppConfig config) {

                if (config != null) {

                    // Extract the data handle configured for this name.
                    DataHandle dataHandle = config.getNamedDataHandle(NamedDataHandle.this);

                    if (dataHandle != null) {

                        // Only complex vibe handles have their transform params filled in. Any
                        // other handle is returned unchanged.
                        if (dataHandle.getVibeHandle() instanceof ComplexVibeHandle) {

                            ComplexVibeHandle complexVibeHandle = (ComplexVibeHandle) dataHandle.getVibeHandle();

                            // The loop works on a copy of the transform list, which is set back on
                            // the handle afterwards.
                            final List<TransformHandle> transformHandleList = new ArrayList<TransformHandle>(complexVibeHandle.getTransforms());

                            for (final TransformHandle transformHandle : transformHandleList) {

                                // Transforms with empty or null params are skipped and keep their
                                // value.
                                if (!TextUtils.isEmpty(transformHandle.getParams())) {

                                    String replacementString = transformHandle.getParams();

                                    // Example: params ["abc", 5] turn "id={0}&n={1}" into
                                    // "id=abc&n=5". Every occurrence is replaced, in index order,
                                    // and the braces keep "{1}" from matching inside "{10}". A
                                    // null param leaves its placeholder in the text. A value that
                                    // itself contains a later placeholder is substituted again.
                                    if (params != null) {
                                        for (int iParam = 0; iParam < params.size(); iParam++) {

                                            final Object objectValue = params.get(iParam);
                                            if (objectValue != null) {

                                                final String stringValue;

                                                // Lists and Dictionary subclasses such as Hashtable
                                                // become JSON. Other maps, including HashMap, are
                                                // not a Dictionary and go through toString.
                                                if ((objectValue instanceof List) || (objectValue instanceof Dictionary)) {

                                                    // Serialize to JSON.
                                                    stringValue = AppContext.getInstance().getGson().toJson(objectValue);
                                                } else {
                                                    stringValue = objectValue.toString();
                                                }

                                                replacementString = replacementString.replace("{" + iParam + "}", stringValue);
                                            }
                                        }
                                    }

                                    transformHandle.setParams(replacementString);
                                }
                            }

                            // Replace transform list.
                            complexVibeHandle.setTransforms(transformHandleList);
                        }
                    }

                    // Call callback
                    callback.success(dataHandle);
                } else {

                    // Call callback
                    callback.failure();
                } // end if/else
            } // end success

            @Override
            public void failure() {

                // Call callback
                callback.failure();
            } // end failure
        });

    } // end getDataHandle

    public long getValue()
    {
        return mValue;
    } // end getValue
} // end enum NamedDataHandle
