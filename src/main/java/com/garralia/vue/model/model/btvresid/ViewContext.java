/*
 * Lists the rendering contexts a model item can be laid out in, each tied to an int code. The
 * codes are sparse and include negatives (HomePageCatalogHeader is -2, HomePageLaunchpadTemp is
 * -3). They also skip around in declaration order, so only getValue() gives the code. fromInt
 * resolves a code through a map built at class load and falls back to Wildcard. The four
 * ContextContains predicates work differently: each tests a raw int against a small fixed set of
 * codes taken from specific constants.
 */
package com.garralia.vue.model.model.btvresid;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum ViewContext {
    Wildcard(0),
    HomePage(1),
    HomePageCatalogHeader(-2),
    Magazine(2),
    HomePageLaunchpadTemp(-3),
    MagazineItem(3),
    Debug(4),
    FullView(5),
    TileView_2x2(6),
    TileView_1x1(7),
    TileView_2x1(8),
    FullPageHeader(9),
    TwoPaneProfilePageRightSideSummary(10),
    BestListItemView(11),
    RightHandSideVibeFullPage(12),
    HierarchicalNavList(14),
    DropDownList(15),
    Existence(16),
    ProfilePageMagazineItem(17),
    SeriesPageMagazineTileListViewItem(18),
    Popup(19),
    PopupList(20),
    PopupListItem(21),
    PinSource(22),
    PinTarget(23),
    PinSourceListItem(24),
    HeaderRelated(25),
    HeaderItem(26),
    HomeHeader(27),
    HomeHeaderItem(28),
    EpisodeGuideMagazineItem(29),
    Tile_ic(30),
    Tile_oc(31),
    Title(32),
    TileView_1x1_ic(33),
    TileView_1x1_oc(34),
    TileView_2x1_ic(35),
    TileView_2x1_oc(36),
    TileView_2x2_ic(37),
    TileView_2x2_oc(38),
    MagazineItem_ic(45),
    MagazineItem_oc(46),
    BestListItemView_oc(47),
    BestListItemView_ic(48),
    PopupListItem_ic(49),
    PopupListItem_oc(50),
    Directory(52),
    TileViewBasic_1x1(53),
    TileViewBasic_1x1_ic(54),
    TileViewBasic_1x1_oc(55),
    TiledImageItem(56),
    SearchResultListItem(58),
    StreamingListItem(59),
    ScheduledListItem(62),
    HomePageListItem(63),
    SimpleListItem(64),
    PersonProfileTileListViewItem(65),
    BackgroundHeaderImage(67),
    BackgroundHeaderImage_1Fg(68),
    BackgroundHeaderImage_2Fg(69),
    ForegroundHeaderImage(70),
    SectionMagazine(71),
    GarraliaHomePage(72),
    VueCatalogPage(73),
    FeaturedModule(74),
    ModuleListItem(75),
    DetailModule(76),
    StarRating(77),
    GarraliaModule(79),
    SummaryRating(80),
    TextTiledModule(81),
    FooterModule(82),
    BillboardModule(84),
    MerchandiseModule(85),
    TiledModule(86),
    TextTiledModuleItem(87),
    Badge(88),
    VueDetailsPage(90),
    BorderedImageTiledModuleListItem(91),
    HeroModule(92),
    PromoModule(93),
    ContentModuleItem_2x3(94),
    ContentModuleItem_1x1(95),
    CollectionModuleItem_2x3(96),
    CollectionModuleItem_1x1(97),
    RecommendModuleItem_2x3(98),
    RecommendModuleItem_1x1(99),
    ChannelModuleItem_1x1(100),
    PlayModuleItem_16x9(101),
    TitledCarouselListModule_2x3(102),
    TitledListModuleWithTwoColumnListItem(103),
    TwoColumnListItem(104),
    ContentModuleItem_3x4(105),
    CastModule(106),
    HeroDetailModule(107),
    HeroSourceImageView(108),
    HeroAuxilaryImageView(109),
    StationListModuleWithAiringListItem(111),
    StationAiringSummaryListIteM(112),
    TabbedListSummaryWithListItemSummary(113),
    HeroHomeModule(114),
    ListItemSummary(115),
    MyQueueSummaryItem(116),
    AddFavoriteSummaryListItem(118),
    TitledListModule_3_1x1(119),
    TitledListModule_2_2x3(120),
    HeaderRatingSummary(121),
    TitledListModule_2_16x9(122),
    RemoteSummary(123),
    SearchAuxButton(124),
    GridAuxButton(125),
    TitledCarouselListModule_16x9(126),
    HeroSourceImageView_Centered(127),
    SettingsList(128),
    CollectionList(129),
    CategoryListItem(130),
    TitledCarouselListModule_3x4(132),
    SearchResultData(133),
    SearchTopResultModule(134),
    SearchResultModule(135),
    VueCollectionDetails(136),
    VueCollectionSettings(137),
    BlankStateCollection(138),
    TwoPaneModule(139),
    MyQueueHomeModule(140),
    MyCollectionsHomeModule(141),
    ManageCatalog(142),
    DeviceSettings(143),
    ProviderSettings(144),
    MyQueueCollectionsModule(145),
    ButtonPanel(146),
    Firehose(147),
    Ratings(148),
    AddToQueue(149),
    AddToCollection(150),
    WatchNow(151),
    EditCollection(152),
    EditFavoriteStation(153),
    ChannelGuide(154),
    Search(155),
    Action(156),
    DropDownListItem(157),
    Default(158),
    BlankStateCollectionOverlay(159),
    CheckboxStandard(160),
    CheckboxSlider(161),
    AiringNowData(163),
    OnDemandData(162),
    SearchResultListItem_1x1(165),
    SearchResultListItem_2x3(166),
    SearchResultListItem_3x4(167),
    HomePageCatalogSummary(168),
    HomePageLaunchpadSummary(169),
    HamburgerSettingsItem(170),
    HamburgerCatalogSettingsItem(171),
    HomePageManageCatalog(172),
    ProductionQuality(173),
    PricingModel(174),
    TitledCarouselListModule_1x1(175),
    HomePageAd(176);

    /**
     * Code for this constant. Codes are distinct across constants and may be negative.
     */
    private final int mValue;

    ViewContext(int value) {
        mValue = value;
    }

    /**
     * Filled once by the static block below, with each code boxed to an Integer key.
     */
    private static final Map<Integer, ViewContext> intToTypeMap = new HashMap<>();
    static {
        for (ViewContext context : ViewContext.values()) {
            intToTypeMap.put(context.mValue, context);
        }
    }

    /**
     * Unknown codes, including gap values such as 13 or 51, return Wildcard rather than null,
     * which makes them look the same as fromInt(0). Negative codes resolve normally; for example,
     * fromInt(-2) gives HomePageCatalogHeader.
     */
    public static ViewContext fromInt(int i) {
        Integer l = Integer.valueOf(i);
        if (!intToTypeMap.containsKey(l)) {
            return ViewContext.Wildcard;
        } else {
            return intToTypeMap.get(l);
        }
    }

    /**
     * Builds a fresh list of codes on every call and checks membership. contextId is autoboxed, so
     * Integer.equals compares values. Returns true only for 101, 122 and 126. The argument never
     * passes through fromInt, so an unknown code simply yields false.
     */
    public static boolean LandscapeContextContains(int contextId) {
        List<Integer> contextList = new ArrayList<>();
        contextList.add(PlayModuleItem_16x9.getValue());
        contextList.add(TitledListModule_2_16x9.getValue());
        contextList.add(TitledCarouselListModule_16x9.getValue());
        return contextList.contains(contextId);
    }

    /**
     * Returns true for 7, 95, 105 and 100. Every code that SquaredViewContextContains accepts is
     * also accepted here.
     */
    public static boolean TitledViewContextContains(int contextId) {
        List<Integer> contextList = new ArrayList<>();
        contextList.add(TileView_1x1.getValue());
        contextList.add(ContentModuleItem_1x1.getValue());
        contextList.add(ContentModuleItem_3x4.getValue());
        contextList.add(ChannelModuleItem_1x1.getValue());
        return contextList.contains(contextId);
    }

    /**
     * Returns true for 95 and 100, a subset of the titled set. For example, 105 passes the titled
     * test but fails this one.
     */
    public static boolean SquaredViewContextContains(int contextId) {
        List<Integer> contextList = new ArrayList<>();
        contextList.add(ContentModuleItem_1x1.getValue());
        contextList.add(ChannelModuleItem_1x1.getValue());
        return contextList.contains(contextId);
    }

    /**
     * Returns true only for 100, so that code passes the titled, squared and centered tests at
     * once. By contrast, 95 passes only the titled and squared tests.
     */
    public static boolean CenteredViewContextContains(int contextId) {
        List<Integer> contextList = new ArrayList<>();
        contextList.add(ChannelModuleItem_1x1.getValue());
        return contextList.contains(contextId);
    }


    /**
     * Returns the stored code, which can be negative and differs from ordinal(). For example,
     * Magazine is declared fourth but returns 2.
     */
    public int getValue() {
        return mValue;
    }

}
