/*
 * Maps the numeric type codes carried in the data model to named constants and back. Each constant
 * stores its long code. A static map built once at class load turns a code into its constant, and
 * getValue goes the other way. Codes are sparse and do not follow declaration order: Slideshow is
 * 108 while its neighbours are 32 and 33, so ordinal() cannot stand in for getValue(). isOfType
 * asks a Transformable whether it matches a given constant and answers false for null.
 */
package com.garralia.vue.model.model.btvresid;

import com.garralia.vue.model.model.Transformable;

import java.util.HashMap;
import java.util.Map;

public enum TypeId {
    Wildcard(0L),
    Typed(1L),
    TypedBase(2L),
    ComplexVibeHandle(12L),
    DataFrame(13L),
    DataHandle(14L),
    DataModel(15L),
    Debug(16L),
    Magazine(17L),
    SimpleVibeHandle(18L),
    Transformable(19L),
    TransformList(20L),
    VibeHandle(21L),
    Flipper(23L),
    AiringSummary(24L),
    ByLineHeadline(25L),
    ByLineHeadlines(26L),
    DvrSummary(27L),
    FilmStrip(28L),
    Headlines(29L),
    OttSummary(30L),
    SimplePercentSummary(31L),
    SimpleSummary(32L),
    Slideshow(108L),
    VideoSummary(33L),
    ViewDataModel(36L),
    ConfigurationSummary(38L),
    UnknownMapping(41L),
    VibeItemHandle(42L),
    VibeList(62L),
    VibeListSegment(63L),
    DataLinkNode(50L),
    AlertSettings(52L),
    ContentSummary(53L),
    PinList(54L),
    PinSummary(55L),
    TransformString(56L),
    TwoPaneContentPage(57L),
    TwoPaneNavPage(58L),
    TwoPaneProfilePage(59L),
    Wrapper(70L),
    ProgramSupportSummary(73L),
    NoData(75L),
    ClientVibeFilter(78L),
    PinSource(80L),
    PinTarget(82L),
    List(84L),
    VibeHeader(90L),
    UserFolderPinInfo(91L),
    UserPinInfo(92L),
    WatchlistItem(93L),
    ClientVibeMetadata(94L),
    ClientVibeSubscriptionInfo(95L),
    ImageHandle(97L),
    TemplatizedVibeHandleList(100L),
    ListSummary(101L),
    UserProfile(102L),
    HomePage(103L),
    TransformableBool(104L),
    UserVibePropertyInfo(128L),
    PinModResponse(129L),
    TransformableNumber(131L),
    RatingSummary(146L),
    SearchResultData(155L),
    VideoWatchedData(156L),
    TokenIdentifier(162L),
    AdView(164L),
    ActionBar(166L),
    DetailSummary(167L),
    Header(168L),
    RatingsCollection(169L),
    SimpleRating(170L),
    Text(171L),
    GarraliaHome(172L),
    ImageSummary(173L),
    ModulePage(174L),
    ModuleBar(175L),
    Button(176L),
    SelectionList(177L),
    SelectionListItem(178L),
    VibeImageRequestSet(179L),
    VibeImageResultSet(180L),
    TwoColumnListItem(181L),
    ReviewFullView(182L),
    ReviewSummary(183L),
    ReviewSummaryCollection(184L),
    MyQueue(185L),
    MyQueueCollection(186L),
    CreditSummaryModule(187L),
    StationAiringSummary(188L),
    CreditRoleSummary(189L),
    Tab(190L),
    TabbedListSummary(191L),
    VueCatalogHomeDm(192L),
    ChromecastInfo(193L),
    VueCatalogHome(194L),
    FireHose(195L),
    Input(196L),
    InputCheckbox(197L),
    InputGroup(198L),
    InputRadioButton(199L),
    InputSummary(200L),
    ChannelDetail(201L),
    ChannelDetailCollection(202L),
    FilterListSummary(203L),
    ActionBom(204L),
    ActionListBom(205L),
    CheckBoxBom(206L),
    CheckboxPanelBom(207L),
    ChildrenModificationActionBom(208L),
    DataNodeBom(209L),
    EventActionBom(210L),
    FirehoseFullView(211L),
    FormBom(212L),
    FormSubmissionBom(213L),
    InputBom(214L),
    InputSubmissionBom(215L),
    NodeBom(216L),
    NodeVisibilityActionBom(217L),
    PanelBom(218L),
    RadioButtonBom(219L),
    SetPropertyActionBom(220L),
    SubmitFormActionBom(221L),
    SubmitPanelBom(222L),
    TabCollection(223L),
    ChromecastState(224L),
    SettingsGroup(225L),
    SettingsCollection(226L),
    CollectionDetail(227L),
    MyCollection(228L),
    DataHandleNamedTemplateParams(231L),
    EventResponseBom(232L),
    IndicatorActionBom(233L),
    LabelBom(234L),
    NamedItem(235L),
    NodeReferenceBom(236L),
    OverflowMenuBom(237L),
    TemplateBom(238L),
    TemplatePropertyBom(239L),
    TransformableServerPayload(240L),
    ViewSwitcherBom(241L),
    WidgetBom(242L),
    WidgetListBom(243L),
    WidgetListItemBom(244L),
    DataRequestActionBom(245L),
    PrototypeValue(246L),
    ClientStringDM(247L),
    BlankState(248L),
    BlankStateCollection(249L),
    ClientActionBom(250L),
    Label(251L),
    Link(252L),
    TwoPaneModule(253L),
    SettingsItem(254L),
    StationHeader(255L),
    ProgramFormatPlayInfo(256L),
    DescriptionSummary(257L),
    EventData(3001002L);


    /**
     * Code for this constant. Every current code is distinct, which lets the reverse map reach
     * each constant; a repeated code would leave only the later constant reachable through
     * fromLong.
     */
    private final long mValue;

    TypeId(long value) {
        mValue = value;
    }

    /**
     * Reverse lookup from code to constant, filled in the static block below. Enum constants are
     * created before this static initializer runs, so values() is already complete there. Nothing
     * writes to the map after class load.
     */
    private static final Map<Long, TypeId> intToTypeMap = new HashMap<Long, TypeId>();
    static {
        for (TypeId type : TypeId.values()) {
            intToTypeMap.put(type.mValue, type);
        }
    }

    /**
     * Unknown codes fall back to NoData instead of null, so callers always get a constant.
     * Example: fromLong(5) finds no entry and returns NoData, the same result as fromLong(75). A
     * NoData result therefore cannot tell an unknown code from a real NoData one.
     */
    public static TypeId fromLong(long i) {
        Long l = Long.valueOf(i);
        if (!intToTypeMap.containsKey(l)) {
            return NoData;
        } else {
            return intToTypeMap.get(l);
        }
    }

    /**
     * Returns false for a null argument instead of throwing; otherwise the answer comes entirely
     * from the object's own isOfType. In the parameter list, Transformable names the imported
     * type, not the enum constant with the same name.
     */
    public static boolean isOfType(Transformable b, TypeId id) {
        if (b == null) return false;
        if (b.isOfType(id)) return true;
        else return false;
    }

    public long getValue() {
        return mValue;
    }

}
