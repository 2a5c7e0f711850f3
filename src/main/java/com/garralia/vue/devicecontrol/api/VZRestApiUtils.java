package com.garralia.vue.devicecontrol.api;

import com.garralia.vue.core.util.Logger;
import com.garralia.vue.core.util.StringUtils;
import com.garralia.vue.devicecontrol.api.enums.VZRestEndpoint;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Pattern;

/**
 * Helpers for the REST API: API specification versions and lists of setting endpoints.
 */
public class VZRestApiUtils {
    // region constants
    private static final String TAG = VZRestApiUtils.class.getSimpleName();
    private static final Pattern VERSION_SANITIZE_PATTERN = Pattern.compile("[^0-9.]");
    /**
     * Splits on a literal dot; "1..2" yields an empty segment, which makes compareVersion return
     * false.
     */
    private static final Pattern VERSION_SPLIT_PATTERN = Pattern.compile("[.]");
    // endregion

    // region public fields
    public static final String SCHEME = "https";
    public static final int HOST_PORT = 9000;
    // endregion

    // region static initializers
    // Maps from the original endpoints to the endpoints used by a specific API version.
    private static final HashMap<VZRestEndpoint, VZRestEndpoint> VER_1_0_12_11_DISPLAY_MAP = new HashMap<VZRestEndpoint, VZRestEndpoint>() {
        {
            put(VZRestEndpoint.G_MOBILE_DEVICES, VZRestEndpoint.G_SYSTEM_MOBILE_DEVICES); // <- new endpoint
            put(VZRestEndpoint.G_DELETE_PAIRED_DEVICE, VZRestEndpoint.G_SYSTEM_DELETE_PAIRED_DEVICE); // <- new endpoint
            put(VZRestEndpoint.G_PICTURE_AUTO_SIZE_POSITION, VZRestEndpoint.G_DEVICES_PICTURE_AUTO_SIZE_POSITION); // <- new endpoint
            put(VZRestEndpoint.G_PICTURE_SIZE, VZRestEndpoint.G_DEVICES_PICTURE_SIZE); // <- new endpoint
            put(VZRestEndpoint.G_PICTURE_POSITION, VZRestEndpoint.G_DEVICES_PICTURE_POSITION); // <- new endpoint
            put(VZRestEndpoint.G_SYSTEM_POWER_INDICATOR, VZRestEndpoint.G_ADMIN_POWER_INDICATOR); // <- new endpoint
        }
    };
    /**
     * Attached only to VER_1_0_0_0, whose display map is empty.
     */
    private static final HashMap<VZRestEndpoint, VZRestEndpoint> VER_1_0_0_0_AUDIO_MAP = new HashMap<VZRestEndpoint, VZRestEndpoint>() {
        {
            put(VZRestEndpoint.G_DEVICE_SYSTEM_INFO, VZRestEndpoint.G_SPEAKER_INFORMATION); // <- new endpoint
            put(VZRestEndpoint.G_CAST_INPUT, VZRestEndpoint.G_AUDIO_CAST_INPUT); // <- new endpoint
            put(VZRestEndpoint.G_CURRENT_INPUT, VZRestEndpoint.G_AUDIO_CURRENT_INPUT); // <- new endpoint
            put(VZRestEndpoint.G_DISCOVER_INPUTS, VZRestEndpoint.G_AUDIO_INPUT); // <- new endpoint
            put(VZRestEndpoint.G_POWER_MODE, VZRestEndpoint.G_ECO_POWER_AUDIO_ONLY); // <- new endpoint
        }
    };
    // endregion

    // region public ENUMs
    @Retention(RetentionPolicy.SOURCE)
    public @interface VersionCompareStrategy {
        /** True if both versions have the same segment values and the same number of segments. */
        int IS_EQUAL_TO = 0;
        /** True if the version is greater than the spec version, comparing segments from left to right;
         * when the shared segments are equal, only if the version has more segments. */
        int IS_GREATER_THAN = 1;
        /** True if the version is greater than the spec version, comparing segments from left to right;
         * when the shared segments are equal, only if the version has at least as many segments. */
        int IS_GREATER_THAN_OR_EQUAL_TO = 2;
        /** True if the version is less than the spec version, comparing segments from left to right;
         * when the shared segments are equal, only if the version has fewer segments. */
        int IS_LESS_THAN = 3;
        /** True if the version is less than the spec version, comparing segments from left to right;
         * when the shared segments are equal, only if the version has at most as many segments. */
        int IS_LESS_THAN_OR_EQUAL_TO = 4;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface MenuEndpointMode {
        /** Dynamic menu path indicator */
        String MENU_DYNAMIC = "/menu_native/dynamic";
        /** Static menu path indicator */
        String MENU_STATIC = "/menu_native/static";
    }
    // endregion

    // region public ENUMs/ENUM logic/functions
    public enum ApiSpecVersion {
        /** The original API Specification Version */
        VER_1_0_0_0(0, "1.0.0.0", null, VER_1_0_0_0_AUDIO_MAP),
        /** The "1.0.12.11" API Specification Version */
        VER_1_0_12_11(1, "1.0.12.11", VER_1_0_12_11_DISPLAY_MAP, null);

        /**
         * Ids must be unique and ordered like the versions. computeSpecVersionFromString sorts by
         * id descending, and its TreeSet drops any version whose id equals another's.
         */
        private int specVersionId;
        private String specVersionName;
        private Map<VZRestEndpoint, VZRestEndpoint> specVersionDisplayMap;
        private Map<VZRestEndpoint, VZRestEndpoint> specVersionAudioMap;

        /**
         * Null maps become empty ones, so getAudioMap and getDisplayMap never return null, and
         * callers cannot modify what they return.
         */
        ApiSpecVersion(int versionId, String versionName, HashMap<VZRestEndpoint, VZRestEndpoint> versionDisplayMap, HashMap<VZRestEndpoint, VZRestEndpoint> versionAudioMap) {
            specVersionId = versionId;
            specVersionName = versionName;
            specVersionDisplayMap = setUnmodifiableMap(versionDisplayMap);
            specVersionAudioMap = setUnmodifiableMap(versionAudioMap);
        }

        /**
         * Finds the ApiSpecVersion with the given id
         *
         * @param id The ApiSpecVersion id to locate in the definition
         * @return The ApiSpecVersion Enum, or null
         */
        public static ApiSpecVersion fromId(int id) {
            // Linear scan; returns null for an unknown id.
            ApiSpecVersion[] versions = ApiSpecVersion.values();

            for (ApiSpecVersion v : versions) {
                if (id == v.getId()) {
                    return v;
                }
            }

            return null;
        }

        /**
         * Finds the ApiSpecVersion with the given name
         *
         * @param name The ApiSpecVersion name to locate in the definition (case-insensitive)
         * @return The ApiSpecVersion Enum, or null (if name is null or not found)
         */
        public static ApiSpecVersion fromName(String name) {
            ApiSpecVersion[] versions = ApiSpecVersion.values();

            for (ApiSpecVersion version : versions) {
                // A null name matches nothing, so the method returns null.
                if (name != null && name.equalsIgnoreCase(version.getName())) {
                    return version;
                }
            }

            return null;
        }

        private Map<VZRestEndpoint, VZRestEndpoint> setUnmodifiableMap(HashMap<VZRestEndpoint, VZRestEndpoint> mapToModify) {
            if (mapToModify == null) {
                return Collections.emptyMap();
            }
            return Collections.unmodifiableMap(mapToModify);
        }

        // getters
        public Map<VZRestEndpoint, VZRestEndpoint> getAudioMap() {
            return specVersionAudioMap;
        }

        public Map<VZRestEndpoint, VZRestEndpoint> getDisplayMap() {
            return specVersionDisplayMap;
        }

        public int getId() {
            return specVersionId;
        }

        public String getName() {
            return specVersionName;
        }
    }
    // endregion

    // region private static helper functions
    private static boolean compareVersion(String minimumVersion, @VersionCompareStrategy int strategy, ApiSpecVersion apiSpecVersion) {
        // target holds the spec version and actual the input; strategies read as "input compared
        // to spec".
        String[] target = VERSION_SPLIT_PATTERN.split(apiSpecVersion.getName());
        String[] actual = VERSION_SPLIT_PATTERN.split(minimumVersion);

        int minSegmentCount = target.length > actual.length ?
                actual.length : target.length;

        // compare the shared segments from left to right
        for (int i = 0; i < minSegmentCount; i++) {
            int first;
            int second;

            // parse before comparison
            try {
                // A non-numeric or empty segment makes every strategy return false, including
                // IS_EQUAL_TO.
                first = Integer.parseInt(actual[i]);
                second = Integer.parseInt(target[i]);
            } catch (NumberFormatException e) {
                return false;
            }

            if (first == second) {
                continue;
            }

            // The first differing segment decides the result; for IS_EQUAL_TO any difference is
            // already false.
            switch (strategy) {
                case VersionCompareStrategy.IS_EQUAL_TO:
                    return false;
                case VersionCompareStrategy.IS_GREATER_THAN:
                case VersionCompareStrategy.IS_GREATER_THAN_OR_EQUAL_TO:
                    if (first > second) {
                        return true;
                    } else if (first < second) {
                        return false;
                    }
                    break;
                case VersionCompareStrategy.IS_LESS_THAN:
                case VersionCompareStrategy.IS_LESS_THAN_OR_EQUAL_TO:
                    if (first < second) {
                        return true;
                    } else if (first > second) {
                        return false;
                    }
                    break;
            }
        }

        // the shared segments are equal, so the number of segments decides
        switch (strategy) {
            case VersionCompareStrategy.IS_EQUAL_TO:
                return actual.length == target.length;
            case VersionCompareStrategy.IS_GREATER_THAN:
                return actual.length > target.length;
            case VersionCompareStrategy.IS_GREATER_THAN_OR_EQUAL_TO:
                return actual.length >= target.length;
            case VersionCompareStrategy.IS_LESS_THAN:
                return actual.length < target.length;
            case VersionCompareStrategy.IS_LESS_THAN_OR_EQUAL_TO:
                return actual.length <= target.length;
            default:
                // An unknown strategy value is logged and falls through to false.
                Logger.builder().tag(TAG).message("Couldn't perform version comparison.").log();
        }

        return false;
    }
    // endregion

    // region public static helper functions
    /**
     * Determines the specVersion after stripping everything but digits and dots from the input version.
     * Returns the highest ApiSpecVersion that the version is greater than or equal to, disregarding
     * extra segments (ex: 1.0.0.0.5 matches 1.0.0.0), or VER_1_0_0_0 if none matches.
     */
    public static ApiSpecVersion computeSpecVersionFromString(String formatVersion) {
        // formatVersion must not be null; Pattern.matcher throws on null.
        formatVersion = VERSION_SANITIZE_PATTERN.matcher(formatVersion).replaceAll("");

        // Input with no digits or dots, such as "beta", falls back to the original version.
        if (!StringUtils.isNotEmpty(formatVersion)) {
            return ApiSpecVersion.VER_1_0_0_0;
        }

        // An exact name match skips the comparison loop.
        ApiSpecVersion specVersion = ApiSpecVersion.fromName(formatVersion);

        if (specVersion != null) {
            return specVersion;
        }

        // highest id first
        TreeSet<ApiSpecVersion> versionSet = new TreeSet<>((lhs, rhs) -> rhs.getId() - lhs.getId());

        versionSet.addAll(Arrays.asList(ApiSpecVersion.values()));

        // The first version the input is greater than or equal to wins. "1.0.13" gives
        // VER_1_0_12_11 (13 > 12), and "1.0.12" gives VER_1_0_0_0 because it has fewer segments
        // than 1.0.12.11.
        for (ApiSpecVersion enumVer : versionSet) {
            if (compareVersion(formatVersion, VersionCompareStrategy.IS_GREATER_THAN_OR_EQUAL_TO, enumVer)) {
                specVersion = enumVer;
                break;
            }
        }

        // Reached when the input is below every version, e.g. "0.9".
        return specVersion != null ? specVersion : ApiSpecVersion.VER_1_0_0_0;
    }

    /**
     * Finds the HASHVAL in the rows of a menu POST reply: each row is a list of [name, value]
     * pairs.
     *
     * @return the hash, or null when no row holds a numeric HASHVAL
     */
    public static Long extractHashValueFromPostMenuData(List<ArrayList<ArrayList<String>>> data) {
        if (data == null) {
            return null;
        }
        for (ArrayList<ArrayList<String>> row : data) {
            if (row == null) {
                continue;
            }
            for (ArrayList<String> pair : row) {
                if (pair != null && pair.size() > 1 && "HASHVAL".equalsIgnoreCase(pair.get(0))) {
                    try {
                        return Long.parseLong(pair.get(1).trim());
                    } catch (NumberFormatException | NullPointerException e) {
                        Logger.builder().tag(TAG).message("Not a hash value: %s", pair.get(1)).log();
                    }
                }
            }
        }
        return null;
    }
    // endregion

    // region public static lists
    /**
     * Paths of settings that are hidden.
     */
    public static final List<String> HIDDEN_SETTINGS = new ArrayList<String>() {
        {
            add(VZRestEndpoint.G_START_WIFI_SCAN.getPath());
            add(VZRestEndpoint.G_STOP_WIFI_SCAN.getPath());
            add(VZRestEndpoint.G_SET_WIFI_PASSWORD.getPath());
            add(VZRestEndpoint.G_NETWORK_TEST_CONN_NESTED.getPath());
            add(VZRestEndpoint.G_MANUAL_SETUP.getPath());
            add(VZRestEndpoint.G_HIDDEN_NETWORK.getPath());
            // Both the old and the new endpoint paths are listed so the setting stays hidden under
            // either spec version.
            add(VZRestEndpoint.G_DELETE_PAIRED_DEVICE.getPath());
            add(VZRestEndpoint.G_SYSTEM_DELETE_PAIRED_DEVICE.getPath());

            add(VZRestEndpoint.G_TUNER.getPath());
            add(VZRestEndpoint.G_LUT_SELECTION_NORMAL.getPath());
            add(VZRestEndpoint.G_LUT_SELECTION_COMPUTER.getPath());
            add(VZRestEndpoint.G_LUT_SELECTION_COOL.getPath());
            add(VZRestEndpoint.G_CAST_SETTINGS.getPath());

            // Parts of Audio Mute
            add(VZRestEndpoint.G_VOLUME.getPath());
            add(VZRestEndpoint.G_AUDIO_MUTE.getPath());

            // Parts of Input control
            add(VZRestEndpoint.G_CAST_INPUT.getPath());
            add(VZRestEndpoint.G_AUDIO_CAST_INPUT.getPath());
            add(VZRestEndpoint.G_TV_INPUT.getPath());
            add(VZRestEndpoint.G_TUNER_INPUT.getPath());
            add(VZRestEndpoint.G_BT.getPath());
            add(VZRestEndpoint.G_USB7.getPath());
            add(VZRestEndpoint.G_CURRENT_INPUT.getPath());
            add(VZRestEndpoint.G_AUDIO_CURRENT_INPUT.getPath());
        }
    };

    public static final List<String> HIDDEN_ON_DISABLED_SETTINGS = new ArrayList<String>() {
        {
            add(VZRestEndpoint.G_CURRENT_SSID.getPath());
            // Both picture size and position variants are listed to cover each spec version's
            // endpoint.
            add(VZRestEndpoint.G_PICTURE_SIZE.getPath());
            add(VZRestEndpoint.G_DEVICES_PICTURE_SIZE.getPath());
            add(VZRestEndpoint.G_PICTURE_POSITION.getPath());
            add(VZRestEndpoint.G_DEVICES_PICTURE_POSITION.getPath());
            add(VZRestEndpoint.G_SAVE_PICTURE_MODE.getPath());
            add(VZRestEndpoint.G_DELETE_PICTURE_MODE.getPath());
            add(VZRestEndpoint.G_RESET_PICTURE_MODE.getPath());
            add(VZRestEndpoint.G_RESET_COLOR_TUNER.getPath());
            add(VZRestEndpoint.G_EQUALIZER.getPath());
            add(VZRestEndpoint.G_AUDIO_DELETE_AUDIO_MODE.getPath());
            add(VZRestEndpoint.G_SMART_INTERACTIVITY.getPath());
            add(VZRestEndpoint.G_PICTURE_AUTO_BRIGHTNESS.getPath());
            add(VZRestEndpoint.G_PICTURE_REDUCE_JUDDER.getPath());
            add(VZRestEndpoint.G_PICTURE_REDUCE_SIGNAL_NOISE.getPath());
            add(VZRestEndpoint.G_PICTURE_REDUCE_MOTION_BLUR.getPath());
            add(VZRestEndpoint.G_PICTURE_REDUCE_BLOCK_NOISE.getPath());
            add(VZRestEndpoint.G_PICTURE_FILM_MODE.getPath());
            add(VZRestEndpoint.G_DATE_TIME.getPath());
            add(VZRestEndpoint.G_NAME_INPUT.getPath());
        }
    };

    /**
     * Entries are lowercase and List.contains is case-sensitive, so values must be lowercased
     * before lookup.
     */
    public static final List<String> OFF_TRANSLATED_STRINGS = new ArrayList<String>() {
        {
            // English
            add("off");
            // Spanish
            add("apagado");
            // French
            add("arrêté");
        }
    };

    public static final List<String> ON_OFF_TRANSLATED_STRINGS = new ArrayList<String>() {
        {
            // English
            add("on");
            // Spanish
            add("activado");
            // French
            add("activé");

            // OFF_TRANSLATED_STRINGS is declared first and so is initialized before this list;
            // moving it below would pass null to addAll.
            addAll(OFF_TRANSLATED_STRINGS);
        }
    };
    // endregion
}
