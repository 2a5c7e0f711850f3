package com.garralia.vue.model.model.btvresid;

import java.util.HashMap;
import java.util.Map;

/**
 * BTV Name:  BTV.Enums.Selector.TransformType
 */
public enum TransformType {

    /**
     * BTV Name:  Wildcard
     * Value:  0
     * used for type maps and matching (expands to all other TransformType values)
     */
    Wildcard(0),

    /**
     * BTV Name:  Children
     * Value:  1
     * member of container; may or may not know what that container is
     */
    Children(1),

    /**
     * BTV Name:  PassAllDirective
     * Value:  2
     * identity transform that skips evaluation
     */
    PassAllDirective(2),

    /**
     * BTV Name:  Vibes
     * Value:  3
     * member of container; must have a parent vibe scope
     */
    Vibes(3),

    /**
     * BTV Name:  Data
     * Value:  4
     * contained data; is not itself a container
     */
    Data(4),

    /**
     * BTV Name:  SetSimpleVibeContextTransform
     * Value:  5
     */
    SetSimpleVibeContextTransform(5),

    /**
     * BTV Name:  Summary
     * Value:  6
     * A summary view for the vibe. Content varies by data type, but generally contains critical information
     * about the vibe.
     * Examples: Program fields (season, rating, episode, etc.); Vibe.Name; VibeList.Name
     */
    Summary(6),

    /**
     * BTV Name:  Magazine
     * Value:  7
     * Legacy magazine
     */
    Magazine(7),

    /**
     * BTV Name:  TopRecommended
     * Value:  9
     */
    TopRecommended(9),

    /**
     * BTV Name:  ForEach
     * Value:  10
     */
    ForEach(10),

    /**
     * BTV Name:  TitleContext
     * Value:  11
     */
    TitleContext(11),

    /**
     * BTV Name:  TopN
     * Value:  13
     */
    TopN(13),

    /**
     * BTV Name:  OverlayContextTransform
     * Value:  14
     */
    OverlayContextTransform(14),

    /**
     * BTV Name:  DataLinks
     * Value:  15
     */
    DataLinks(15),

    /**
     * BTV Name:  Title
     * Value:  19
     * A title variant preferably without any MSO-specific elements
     * primarily used to extract just a Name
     * Examples: Program names; Vibe.Name
     */
    Title(19),

    /**
     * BTV Name:  MostPopular
     * Value:  21
     */
    MostPopular(21),

    /**
     * BTV Name:  Flipper
     * Value:  22
     * Transform type for Flipper module template.
     */
    Flipper(22),

    /**
     * BTV Name:  Headlines
     * Value:  23
     * Headline Items
     */
    Headlines(23),

    /**
     * BTV Name:  HeadlineString
     * Value:  25
     * Headline String
     */
    HeadlineString(25),

    /**
     * BTV Name:  TwoPaneNavPage
     * Value:  27
     * Dual-pane navigation page used in Chan Guide, movies/tv/programs categories, NFL
     */
    TwoPaneNavPage(27),

    /**
     * BTV Name:  AlphabeticalItems
     * Value:  28
     * Directory items in alphabetical order
     */
    AlphabeticalItems(28),

    /**
     * BTV Name:  Upcoming
     * Value:  29
     * "upcoming" schedule items
     */
    Upcoming(29),

    /**
     * BTV Name:  VibeCoreInfo
     * Value:  30
     * converts a fully fleshed out vibe via an external id context
     */
    VibeCoreInfo(30),

    /**
     * BTV Name:  Videos
     * Value:  32
     * Video items besides trailers
     */
    Videos(32),

    /**
     * BTV Name:  VideoPreview
     * Value:  33
     * Video Preview
     */
    VideoPreview(33),

    /**
     * BTV Name:  News
     * Value:  35
     * News items
     */
    News(35),

    /**
     * BTV Name:  ArticleRecap
     * Value:  36
     * A small summary of an article vibe's text
     * similar to Summary for Actor/Movie vibes
     */
    ArticleRecap(36),

    /**
     * BTV Name:  Episodes
     * Value:  38
     * Episode items
     */
    Episodes(38),

    /**
     * BTV Name:  ScheduledProgramFormat
     * Value:  39
     * Channel guide club grid formats: TV lineups, movie lineups
     */
    ScheduledProgramFormat(39),

    /**
     * BTV Name:  StreamingProgramFormat
     * Value:  40
     * Streaming Program Format
     */
    StreamingProgramFormat(40),

    /**
     * BTV Name:  BestScheduledProgramFormatForProgram
     * Value:  41
     * Channel guide full page/cluster template detail variant.
     */
    BestScheduledProgramFormatForProgram(41),

    /**
     * BTV Name:  ScheduledPrograms
     * Value:  42
     * Scheduled Programs
     */
    ScheduledPrograms(42),

    /**
     * BTV Name:  BestFilteredProgramFormat
     * Value:  43
     * Channel guide best filtered program format in the context of a search term or program
     */
    BestFilteredProgramFormat(43),

    /**
     * BTV Name:  TwoPaneProfilePage
     * Value:  44
     * Dual-pane page; variant for the "user profile" pages of the activity streams widget
     */
    TwoPaneProfilePage(44),

    /**
     * BTV Name:  TwoPaneContentPage
     * Value:  45
     * Dual-pane page; variant for the "content page" (ie "view page") of the activity streams widget
     */
    TwoPaneContentPage(45),

    /**
     * BTV Name:  Photos
     * Value:  46
     * Photo items; the plural indicates that more than one is usually expected.
     */
    Photos(46),

    /**
     * BTV Name:  Slideshow
     * Value:  47
     */
    Slideshow(47),

    /**
     * BTV Name:  BestStreamingProgramFormatForProgram
     * Value:  48
     * Channel guide cluster template detail variant.
     */
    BestStreamingProgramFormatForProgram(48),

    /**
     * BTV Name:  ScheduledProgramFormats (Plural)
     * Value:  49
     * Scheduled Program Formats
     */
    ScheduledProgramFormats(49),

    /**
     * BTV Name:  StreamingProgramFormats (Plural)
     * Value:  51
     * Streaming Program Formats
     */
    StreamingProgramFormats(51),

    /**
     * BTV Name:  NextProgramForSeries
     * Value:  52
     * Returns the best program for the command [series]/[season]/[episode] for a given vibe.
     */
    NextProgramForSeries(52),

    /**
     * BTV Name:  Binge
     * Value:  53
     * Details the series panels shown on each series page in Channel Guide.
     */
    Binge(53),

    /**
     * BTV Name:  BingeWithSource
     * Value:  54
     * Returns a vibe with its source (if there is one) to avoid breaking up the multivibe chain
     */
    BingeWithSource(54),

    /**
     * BTV Name:  Root
     * Value:  55
     * Transform to root vibe. Useful in multivibes to restore when you change the current Vibe
     * typically used against the enclosing MultiVibe
     */
    Root(55),

    /**
     * BTV Name:  BestImage
     * Value:  56
     * Returns 0+ images contained in the vibe
     */
    BestImage(56),

    /**
     * BTV Name:  RelatedVibes
     * Value:  57
     */
    RelatedVibes(57),

    /**
     * BTV Name:  MetaData
     * Value:  58
     */
    MetaData(58),

    /**
     * BTV Name:  FullPage
     * Value:  59
     * Full Page that contains rich information about vibe
     */
    FullPage(59),

    /**
     * BTV Name:  StreamingItems
     * Value:  60
     * Provide a list of vibes with variants
     */
    StreamingItems(60),

    /**
     * BTV Name:  StreamingPrograms
     * Value:  61
     * StreamingProgramItem + element transform node for the [streaming] command
     * (ran at the level of elements, not containers)
     * Also provides a list of vibes with variants
     */
    StreamingPrograms(61),

    /**
     * BTV Name:  Content
     * Value:  62
     * showing a "vibe content stream" (non-persisted, action-filtered stream of vibe actions)
     */
    Content(62),

    /**
     * BTV Name:  VibeImages
     * Value:  63
     * contained images; is not itself a container
     */
    VibeImages(63),

    /**
     * BTV Name:  ImageViews
     * Value:  64
     * 0-n (image)views models
     */
    ImageViews(64),

    /**
     * BTV Name:  Season
     * Value:  65
     */
    Season(65),

    /**
     * BTV Name:  OnTv
     * Value:  66
     * "on tv" schedule items for existing series vibes
     */
    OnTv(66),

    /**
     * BTV Name:  TitleInfo
     * Value:  67
     * aka Specifiers used only within series/outings/activites
     * like "Friday" unlike Titles
     */
    TitleInfo(67),

    /**
     * BTV Name:  RankScore
     * Value:  68
     * Gets the rank score for this vibe as an int
     */
    RankScore(68),

    /**
     * BTV Name:  IsStreamable
     * Value:  69
     */
    IsStreamable(69),

    /**
     * BTV Name:  IsScheduled
     * Value:  70
     */
    IsScheduled(70),

    /**
     * Value:  71
     * BTV Name:  ViewsTree
     * Alternate hierarchy which summarizes views available for a vibe
     */
    ViewsTree(71),

    /**
     * BTV Name:  TMSId
     * Value:  72
     * TMS ID of a program.
     */
    TMSId(72),

    /**
     * BTV Name:  StreamingSummary
     * Value:  73
     * Currently used within relation id's corresponding to streamable items; no free-form text so appropriate on all encyclopedia and activity items etc
     */
    StreamingSummary(73),

    /**
     * BTV Name:  SummaryImages
     * Value:  74
     * Summary Images
     */
    SummaryImages(74),

    /**
     * BTV Name:  OnNowPrograms
     * Value:  75
     */
    OnNowPrograms(75),

    /**
     * BTV Name:  RatingBadge
     * Value:  76
     * Fetches rating description for TV badge.
     */
    RatingBadge(76),

    /**
     * BTV Name:  ScheduledViewItems
     * Value:  77
     * Variant of ScheduledItems that uses VibeOutlineViews.
     */
    ScheduledViewItems(77),

    /**
     * BTV Name:  ReviewScore
     * Value:  78
     * Fetches the Powerscore specified in the vibe view, otherwise returns 0.
     * ExternalReviews summary queries will output with a format "xx%".
     */
    ReviewScore(78),

    /**
     * BTV Name:  ProductionDate
     * Value:  80
     * Correspond to the ProductionTypeId's where Production Date is most significant
     */
    ProductionDate(80),

    /**
     * BTV Name:  InstawatchViewItems
     * Value:  81
     * Variant of ScheduledViewItems: for instawatch
     */
    InstawatchViewItems(81),

    /**
     * BTV Name:  PopularityScore
     * Value:  82
     * Only commonly used popularity resolver will be made available in this
     */
    PopularityScore(82),

    /**
     * BTV Name:  PfOrIdentity
     * Value:  83
     * If a PlatformFacet exists, return that, else the identity for search
     */
    PfOrIdentity(83),

    /**
     * BTV Name:  MetadataSummary
     * Value:  84
     * Describes the proper summary to use for a given program
     */
    MetadataSummary(84),

    /**
     * BTV Name:  ModuleList
     * Value:  86
     * Let's you retrieve a list of modules by their tags for a specific screen
     */
    ModuleList(86),

    /**
     * BTV Name:  Credits
     * Value:  87
     * Credits collection for specific vibe
     */
    Credits(87),

    /**
     * BTV Name:  RatingSummary
     * Value:  88
     * RatingSummary
     */
    RatingSummary(88),

    /**
     * BTV Name:  AvailableProgramFormatTypes
     * Value:  89
     * Along with ScheduledViewItems & StreamingViewItems, expans to ViewItems (with viewTypeIds for ProgramFormatTypes and roles)
     */
    AvailableProgramFormatTypes(89),

    /**
     * BTV Name:  Badges
     * Value:  90
     */
    Badges(90),

    /**
     * BTV Name:  Header
     * Value:  91
     */
    Header(91),

    /**
     * BTV Name:  VibeImageRequestSet
     * Value:  93
     * Creates DataHandles for each of the Template's VibeImages
     * Populates params if they are provided
     */
    VibeImageRequestSet(93),

    /**
     * BTV Name:  PickImage
     * Value:  94
     * Selects a best size of image from the request set based on size. Size defaults to Large if not supplied.
     */
    PickImage(94),

    /**
     * BTV Name:  TrendingChildren
     * Value:  95
     * Creates DataHandles which request only the first item of the nav page with the given key, populated a list.
     */
    TrendingChildren(95),

    /**
     * BTV Name:  NewChildren
     * Value:  96
     * Creates DataHandles which request only the first item of the nav page with the given key, populated a list.
     * Used for NewVibes special
     */
    NewChildren(96),

    /**
     * BTV Name:  FilterTagVibe
     * Value:  97
     * Resolver expected to parse a DataHandleParams and build a SimpleVibeHandle with that data
     */
    FilterTagVibe(97),

    /**
     * BTV Name:  SearchTerm
     * Value:  98
     * String used to search channel guide for programs.
     */
    SearchTerm(98),

    /**
     * BTV Name:  ContentCatalogCategories
     * Value:  99
     * Get Catalogs for certain vibe in grid of Catalogs
     */
    ContentCatalogCategories(99),

    /**
     * BTV Name:  DoesPassFilter
     * Value:  101
     * SelectProgramFormatOverlay.DoesPassFilter
     */
    DoesPassFilter(101),

    /**
     * BTV Name:  WatchNowOnDemand
     * Value:  102
     * Only transforms on-demand programs
     */
    WatchNowOnDemand(102),

    /**
     * BTV Name:  WatchNowLive
     * Value:  103
     * Only transforms live programs
     */
    WatchNowLive(103);

    /**
     * Wire value used by the server. The numbering has gaps (8, 12, 16 to 18 and others), and
     * those values have no constant.
     */
    private final long mValue;

    /**
     * Keys are boxed as Long. fromInt converts its int with Long.valueOf so lookups can match; an
     * Integer key would never equal a Long.
     */
    private static final Map<Long, TransformType> intToTypeMap = new HashMap<Long, TransformType>();

    /**
     * This runs after every constant is constructed. If two constants ever shared a value, the map
     * would keep the later one.
     */
    static
    {
        for (TransformType type : TransformType.values())
        {
            intToTypeMap.put(type.mValue, type);
        } // end for
    } // end static init

    private TransformType(final long value)
    {
        mValue = value;
    } // end ctor

    /**
     * Takes an int although the values are long. All current values fit in an int.
     */
    public static TransformType fromInt(int i)
    {
        Long value = Long.valueOf(i);

        if (intToTypeMap.containsKey(value))
        {
            return intToTypeMap.get(value);
        }
        else
        {
            // Unknown values, including the gaps, become Wildcard instead of null, so they cannot
            // be told apart from a real 0.
            return TransformType.Wildcard;
        } // end if/else
    } // end fromInt

    /**
     * The raw value to send back. For every constant here, fromInt((int) getValue()) returns the
     * same constant.
     */
    public long getValue()
    {
        return mValue;
    } // end getValue
} // end enum TransformType
