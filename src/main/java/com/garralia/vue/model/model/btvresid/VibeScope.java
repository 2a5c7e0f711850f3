/*
 * Names the scope codes that a vibe is keyed by, pairing each constant with a long code. The codes
 * are sparse (there is no 5 or 7) and do not rise in declaration order: Song is 25 but is declared
 * after Album, which is 26. As a result ordinal() and getValue() differ; Season, for example, has
 * ordinal 5 but code 6. A static map built at class load resolves codes to constants through
 * fromLong, which never returns null, and getName gives each constant a string. Several names also
 * appear in TypeId with unrelated codes: DataLinkNode is 1030 here but 50 there, and ChannelDetail
 * is 1074 here but 201 there.
 */
package com.garralia.vue.model.model.btvresid;

import java.util.HashMap;
import java.util.Map;

public enum VibeScope {
    Empty(0L),
    Language(1L),
    Genre(2L),
    Series(3L),
    Program(4L),
    Season(6L),
    Person(8L),
    Country(9L),
    Rating(10L),
    VideoClip(11L),
    College(13L),
    Sport(14L),
    SportTeam(15L),
    SportDivision(16L),
    SportEventType(17L),
    SportCompetitionLevel(19L),
    SportVenue(20L),
    Timezone(22L),
    Locality(23L),
    UnityStation(24L),
    Album(26L),
    Song(25L),
    HomeVibe(1000L),
    WatchList(1006L),
    MostPopular(1007L),
    Upcoming(1008L),
    FavoriteStations(1013L),
    Station(1022L),
    ShowsHome(1023L),
    MoviesHome(1024L),
    Sports(1025L),
    Featured(1026L),
    ProgramFormat(1027L),
    Folder(1028L),
    WhatToWatch(1029L),
    DataLinkNode(1030L),
    BtvArticle(1031L),
    BtvSlideshow(1032L),
    Filter(1033L),
    ProgramFormatType(1034L),
    User(1035L),
    Directory(1036L),
    RecipeVibe(1037L),
    Container(1038L),
    SeriesNonEpisodic(1039L),
    SeriesEpisodic(1040L),
    TMSId(1050L),
    TransformObject(1051L),
    Client(1053L),
    AppType(1054L),
    Provider(1055L),
    Mso(1056L),
    Credit(1060L),
    ActorsHome(1061L),
    SearchCategory(1062L),
    Ads(1063L),
    StrategyVibe(1064L),
    Badge(1065L),
    ProductionQuality(1066L),
    LiveStreamingHome(1067L),
    LiveTVHome(1068L),
    ContentCatalog(1069L),
    RottenTomatoesReview(1070L),
    VueCatalogHome(1072L),
    Chromecast(1073L),
    ChannelDetail(1074L),
    Page(1075L),
    FilterTag(1076L),
    MyCollections(1078L),
    BlankState(1079L),
    MyOffers(1081L),
    FeatureList(20002L),
    FeatureItem(20003L),
    MobileApp(20004L);

    /**
     * Code exchanged with the data model. All current codes are distinct, so fromLong can recover
     * every constant from its code.
     */
    private final long mValue;

    VibeScope(long value) {
        mValue = value;
    }

    /**
     * Code-to-constant index, populated once by the static block below. A duplicate code would
     * make the later constant overwrite the earlier one.
     */
    private static final Map<Long, VibeScope> intToTypeMap = new HashMap<>();
    static {
        for (VibeScope scope : VibeScope.values()) {
            intToTypeMap.put(scope.mValue, scope);
        }
    }

    /**
     * Does a single map lookup and substitutes Empty when the code is absent, so the result is
     * never null. Example: fromLong(1081) returns MyOffers, while fromLong(5) returns Empty, which
     * cannot be told apart from fromLong(0).
     */
    public static VibeScope fromLong(long i) {
        Long l = Long.valueOf(i);
        VibeScope type = intToTypeMap.get(l);
        if (type == null) {
            type = VibeScope.Empty;
        }
        return type;
    }

    /**
     * Returns a hand-written string for each constant. For every current constant that string
     * equals the constant's identifier, so the result matches name(). The mapping is kept by hand,
     * so a constant added later without its own case falls to the default branch and gets null
     * instead of its identifier.
     */
    public String getName() {
        switch(this){
            case Empty:
                return "Empty";
            case Language:
                return "Language";
            case Genre:
                return "Genre";
            case Series:
                return "Series";
            case Program:
                return "Program";
            case Season:
                return "Season";
            case Person:
                return "Person";
            case Country:
                return "Country";
            case Rating:
                return "Rating";
            case VideoClip:
                return "VideoClip";
            case College:
                return "College";
            case Sport:
                return "Sport";
            case SportTeam:
                return "SportTeam";
            case SportDivision:
                return "SportDivision";
            case SportEventType:
                return "SportEventType";
            case SportCompetitionLevel:
                return "SportCompetitionLevel";
            case SportVenue:
                return "SportVenue";
            case Timezone:
                return "Timezone";
            case Locality:
                return "Locality";
            case UnityStation:
                return "UnityStation";
            case Album:
                return "Album";
            case Song:
                return "Song";
            case HomeVibe:
                return "HomeVibe";
            case WatchList:
                return "WatchList";
            case MostPopular:
                return "MostPopular";
            case Upcoming:
                return "Upcoming";
            case FavoriteStations:
                return "FavoriteStations";
            case Station:
                return "Station";
            case ShowsHome:
                return "ShowsHome";
            case MoviesHome:
                return "MoviesHome";
            case Sports:
                return "Sports";
            case Featured:
                return "Featured";
            case ProgramFormat:
                return "ProgramFormat";
            case Folder:
                return "Folder";
            case WhatToWatch:
                return "WhatToWatch";
            case DataLinkNode:
                return "DataLinkNode";
            case BtvArticle:
                return "BtvArticle";
            case BtvSlideshow:
                return "BtvSlideshow";
            case Filter:
                return "Filter";
            case ProgramFormatType:
                return "ProgramFormatType";
            case User:
                return "User";
            case Directory:
                return "Directory";
            case RecipeVibe:
                return "RecipeVibe";
            case Container:
                return "Container";
            case SeriesNonEpisodic:
                return "SeriesNonEpisodic";
            case SeriesEpisodic:
                return "SeriesEpisodic";
            case TMSId:
                return "TMSId";
            case TransformObject:
                return "TransformObject";
            case Client:
                return "Client";
            case AppType:
                return "AppType";
            case Provider:
                return "Provider";
            case Mso:
                return "Mso";
            case Credit:
                return "Credit";
            case ActorsHome:
                return "ActorsHome";
            case SearchCategory:
                return "SearchCategory";
            case Ads:
                return "Ads";
            case StrategyVibe:
                return "StrategyVibe";
            case Badge:
                return "Badge";
            case ProductionQuality:
                return "ProductionQuality";
            case LiveStreamingHome:
                return "LiveStreamingHome";
            case LiveTVHome:
                return "LiveTVHome";
            case ContentCatalog:
                return "ContentCatalog";
            case RottenTomatoesReview:
                return "RottenTomatoesReview";
            case VueCatalogHome:
                return "VueCatalogHome";
            case Chromecast:
                return "Chromecast";
            case ChannelDetail:
                return "ChannelDetail";
            case Page:
                return "Page";
            case FilterTag:
                return "FilterTag";
            case MyCollections:
                return "MyCollections";
            case BlankState:
                return "BlankState";
            case MyOffers:
                return "MyOffers";
            case FeatureList:
                return "FeatureList";
            case FeatureItem:
                return "FeatureItem";
            case MobileApp:
                return "MobileApp";
            // Reached only by a constant that has no case above; none of the current constants
            // does.
            default:
                return null;
        }
    }


    /**
     * Returns the code, not the ordinal. For example, Song returns 25 even though it is declared
     * after Album, which returns 26.
     */
    public long getValue() {
        return mValue;
    }
}
