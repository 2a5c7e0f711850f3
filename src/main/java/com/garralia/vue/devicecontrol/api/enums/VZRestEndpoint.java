/*
 * Names device REST endpoints as a tree: each constant holds a parent and one path segment, and
 * getPath joins the segments from the root down. The static builders turn an IP and a path into a
 * URI with the scheme from VZRestApiUtils and a host that gets the default port if it has none.
 * Path building first checks supportedEndpoints. Supported endpoints use their own path directly.
 * Other endpoints can be swapped through the ApiSpecVersion audio or display map, chosen by the
 * app name. They are then prefixed with that app name, and for the audio app the "tv_information"
 * segment becomes "speaker_information".
 */
package com.garralia.vue.devicecontrol.api.enums;

import android.net.Uri;
import android.text.TextUtils;

import com.garralia.vue.core.util.StringUtils;
import com.garralia.vue.devicecontrol.api.VZRestApiUtils;
import com.garralia.vue.devicecontrol.models.settingmodels.GarraliaDeviceInfo;

import java.util.EnumSet;

/**
 * <p>Represents all the endpoints for V1 API device calls</p>
 */
public enum VZRestEndpoint {

	/** API Root Endpoints */
	G_UNKNOWN(null, ""),

	/** OOBE Endpoint */
	OOBE(null, "oobe"),
	/**
	 * Supported endpoints resolve to their plain tree path, so this one yields
	 * "/oobe/currentstate" with no app-name or menu prefix.
	 */
	OOBE_CURRENT_STATE(OOBE, "currentstate"),

	/** Device State Endpoint */
	STATE(null, "state"),
	STATE_DEVICE(STATE, "device"),
	STATE_DEVICE_INFO(STATE_DEVICE, "deviceinfo"),
	STATE_DEVICE_POWER_MODE(STATE_DEVICE, "power_mode"),
	STATE_DEVICE_CHARGING_STATUS(STATE_DEVICE, "charging_status"),
	/**
	 * Three levels deep, so getPath recurses twice and yields "/state/device/battery_level".
	 */
	STATE_DEVICE_BATTERY_LEVEL(STATE_DEVICE, "battery_level"),

	G_PIN(null, "pin"),
		/**
		 * Resolves to "/pin/confirm_pin"; G_PIN is a root because its parent is null.
		 */
		S_CONFIRM_PIN(G_PIN, "confirm_pin"),
		S_SET_PIN(G_PIN, "set_pin"),

	/** Pairing */
	PAIRING(null, "pairing"),
		G_PAIRING_BT(PAIRING, "bt"),
		G_PAIRING_START(PAIRING, "start"),
		G_PAIRING_PAIR(PAIRING, "pair"),
		G_PAIRING_CANCEL(PAIRING, "cancel"),
		/**
		 * Its parent is G_PAIRING_BT, not PAIRING, so the path is "/pairing/bt/getauthtoken".
		 */
		G_BT_GET_AUTH_TOKEN(G_PAIRING_BT, "getauthtoken"),

	/** General Update Code Endpoints */
	ULI(null, "uli"),
		ULI_UPDATE_STATUS(ULI, "update_status"),
		ULI_AVAILABLE_UPDATE_INFO(ULI, "available_update_info"),
		ULI_START_UPDATE(ULI, "start_update"),
		ULI_REGISTER(ULI, "register"),
		ULI_REGISTRATION_CHECK(ULI, "is_device_registered"),
		ULI_OWNER_REGISTRATION_CHECK(ULI, "is_owner_registered"),

	/** General Key Command Endpoints */
	KEY_COMMAND(null, "key_command"),

	/** General App Endpoints */
	APP(null, "app"),
		APP_CURRENT(APP, "current"),

	/** General Device Operation Endpoints */
	G_DEVICE_SETTINGS_ROOT(null, ""),

	/** General Device Settings (Non RPI) Endpoints */
	G_TV_SETTINGS_ROOT(null, "tv_settings"),
	/**
	 * Its segment "audio_settings" is the app name that lookupMappedEndpoint and resolveSegment
	 * compare against, case-insensitively, to pick the audio map and the speaker-information
	 * rewrite.
	 */
	G_AUDIO_SETTINGS_ROOT(null, "audio_settings"),
	G_TIMERS(null, "timers"),
		G_SLEEP_TIMER(G_TIMERS, "sleep_timer"),

	/** Network */
	G_NETWORK(null, "network"),
		G_CURRENT_SSID(G_NETWORK, "current_ssid_name"),
		G_MANUAL_SETUP(G_NETWORK, "manual_setup"),
		G_MANUAL_SETUP_INFO(G_NETWORK, "manual_setup_info"),
		G_HIDDEN_NETWORK(G_NETWORK, "hidden_network"),
		G_HIDDEN_NETWORK_INFO(G_NETWORK, "hidden_network_info"),
		G_WIRELESS_ACCESS_POINTS(G_NETWORK, "wireless_access_points"),
		G_CURRENT_ACCESS_POINT(G_NETWORK, "current_access_point"),
		G_NETWORK_TEST_CONN(G_NETWORK, "test_connection"),
			/**
			 * Its full path is "/network/test_connection/test_connection".
			 * fromSegment("test_connection") returns G_NETWORK_TEST_CONN, because that constant is
			 * declared first.
			 */
			G_NETWORK_TEST_CONN_NESTED(G_NETWORK_TEST_CONN, "test_connection"), // has an extra test_connection
			G_NETWORK_TEST_CONN_RETEST(G_NETWORK_TEST_CONN, "retest"),
	        G_NETWORK_TEST_CONN_RESULTS(G_NETWORK_TEST_CONN, "test_connection_results"),
		G_SET_WIFI_PASSWORD(G_NETWORK, "set_wifi_password"),
        G_START_WIFI_SCAN(G_NETWORK, "start_ap_search"),
        G_STOP_WIFI_SCAN(G_NETWORK, "stop_ap_search"),
        G_IP_ADDRESS(G_NETWORK, "ip_address"),
        G_SUBNET_MASK(G_NETWORK, "subnet_mask"),
        G_PREF_DNS_SERVER(G_NETWORK, "pref_dns_server"),
        G_ALT_DNS_SERVER(G_NETWORK, "alt_dns_server"),
        G_DEFAULT_GATEWAY(G_NETWORK, "default_gateway"),
		G_WIRELESS_MAC_ADDRESS(G_NETWORK, "wireless_mac_address"),

	/** Mobile Devices */
	G_MOBILE_DEVICES(null, "mobile_devices"),
		G_DELETE_PAIRED_DEVICE(G_MOBILE_DEVICES, "delete_paired_device"),

	/** Cast devices */
	G_CAST_SETTINGS(null, "cast"),
		G_CAST_TOS_ACCEPTED(G_CAST_SETTINGS, "tos_accepted"),
		G_CAST_DEVICE_NAME(G_CAST_SETTINGS, "device_name"),

	/** System */
	G_SYSTEM(null, "system"),
		G_SYSTEM_POWER_INDICATOR(G_SYSTEM, "power_indicator"),
		G_MENU_LANGUAGE(G_SYSTEM, "menu_language"),
		/**
		 * fromSegment("country") returns this constant ("/system/country") rather than G_COUNTRY,
		 * since the scan stops at the first match in declaration order.
		 */
		G_COUNTRY_LEGACY(G_SYSTEM, "country"),
		G_POWER_MODE(G_SYSTEM, "power_mode"),
		G_SYSTEM_CAST_NAME(G_SYSTEM, "cast_name"),
		G_SYSTEM_MOBILE_DEVICES(G_SYSTEM, "mobile_devices"),
		/**
		 * Resolves to "/system/mobile_devices/delete_paired_device", which is distinct from
		 * G_DELETE_PAIRED_DEVICE's "/mobile_devices/delete_paired_device".
		 */
		G_SYSTEM_DELETE_PAIRED_DEVICE(G_SYSTEM_MOBILE_DEVICES, "delete_paired_device"),		
		G_LOCAL_TIME_SETTINGS(G_SYSTEM, "local_time_settings"),
			G_COUNTRY(G_LOCAL_TIME_SETTINGS, "country"),
			G_USE_INTERNET_TIME(G_LOCAL_TIME_SETTINGS, "use_internet_time"),
			G_TIME_FORMAT(G_LOCAL_TIME_SETTINGS, "time_format"),
			G_TIME_ZONE(G_LOCAL_TIME_SETTINGS, "timezone"),
			G_TIME_DST(G_LOCAL_TIME_SETTINGS, "daylight_savings_time"),
			G_DATE_TIME(G_LOCAL_TIME_SETTINGS, "date_time"),
		G_RESET_AND_ADMIN(G_SYSTEM, "reset_and_admin"),
		    G_ADMIN_POWER_INDICATOR(G_RESET_AND_ADMIN, "power_indicator"),
    		G_SMART_INTERACTIVITY(G_RESET_AND_ADMIN, "smart_interactivity"),
    		G_SYSTEM_PIN(G_RESET_AND_ADMIN, "system_pin"),
    		G_SYSTEM_PIN_CONFIRMATION(G_RESET_AND_ADMIN, "system_pin_confirmation"),
    		G_GARRALIA_PRIVACY_POLICY(G_RESET_AND_ADMIN, "garralia_privacy_policy"),
            G_FACTORY_RESET(G_RESET_AND_ADMIN, "factory_reset"),
            /**
             * Its parent is G_SYSTEM, so the path is "/system/reset_to_defaults", outside the
             * reset_and_admin branch.
             */
            G_RESET_TO_DEFAULTS(G_SYSTEM, "reset_to_defaults"),
        G_SYSTEM_INFORMATION(G_SYSTEM, "system_information"),
	    	G_NETWORK_INFORMATION(G_SYSTEM_INFORMATION, "network_information"),
	    		G_RJ45_MAC_ADDRESS(G_NETWORK_INFORMATION, "rj45_mac_address"),
	    		G_WLAN_MAC_ADDRESS(G_NETWORK_INFORMATION, "wlan_mac_address"),
	    	G_ULI_INFORMATION(G_SYSTEM_INFORMATION, "uli_information"),
	    		G_ULI_INFORMATION_NP(G_ULI_INFORMATION, "np"),
	    	/**
	    	 * resolveSegment rewrites this segment for the audio app, so
	    	 * "/system/system_information/tv_information" becomes
	    	 * "/system/system_information/speaker_information".
	    	 */
	    	G_TV_INFORMATION(G_SYSTEM_INFORMATION, "tv_information"),
	    	G_SPEAKER_INFORMATION(G_SYSTEM_INFORMATION, "speaker_information"),
	    		/**
	    		 * Children of G_TV_INFORMATION. For the audio app, G_MODEL_NAME therefore resolves
	    		 * to "/system/system_information/speaker_information/model_name".
	    		 */
	    		G_MODEL_NAME(G_TV_INFORMATION, "model_name"),
	    		G_CAST_NAME(G_TV_INFORMATION, "cast_name"),
	    		G_SERIAL(G_TV_INFORMATION, "serial_number"),
	    	/**
	    	 * It has the same parent and segment as G_TV_INFORMATION, so both produce the same
	    	 * path, and fromSegment returns G_TV_INFORMATION.
	    	 */
	    	G_DEVICE_SYSTEM_INFO(G_SYSTEM_INFORMATION, "tv_information"),
	    
	/** Audio */
	G_AUDIO(null, "audio"),
		G_VOLUME(G_AUDIO, "volume"),
		G_EQUALIZER(G_AUDIO, "equalizer"),
		G_AUDIO_SURROUND_SOUND(G_AUDIO, "surround_sound"),
		G_AUDIO_DELETE_AUDIO_MODE(G_AUDIO, "delete_audio_mode"),
		G_AUDIO_VOLUME_LEVELING(G_AUDIO, "volume_leveling"),
		G_AUDIO_MUTE(G_AUDIO, "mute"),

	/** Audio Only Settings */
	G_ECO_POWER_AUDIO_ONLY(G_SYSTEM, "eco_power"),

	/** Devices (Inputs) */
	G_DEVICES(null, "devices"),
		G_DEVICES_PICTURE_SIZE(G_DEVICES, "picture_size"),
		G_DEVICES_PICTURE_POSITION(G_DEVICES, "picture_position"),
		G_DEVICES_PICTURE_AUTO_SIZE_POSITION(G_DEVICES, "auto_size_position"),
		G_NAME_INPUT(G_DEVICES, "name_input"),
			G_CAST_INPUT(G_NAME_INPUT, "cast"),
			G_TV_INPUT(G_NAME_INPUT, "tv"),
			G_TUNER_INPUT(G_NAME_INPUT, "tuner"),
		G_CURRENT_INPUT(G_DEVICES, "current_input"),
		G_DEVICES_HDMI1(G_DEVICES, "hdmi1"),
		G_DEVICES_HDMI2(G_DEVICES, "hdmi2"),
		G_DEVICES_HDMI3(G_DEVICES, "hdmi3"),
		G_DEVICES_HDMI4(G_DEVICES, "hdmi4"),
		G_DEVICES_HDMI5(G_DEVICES, "hdmi5"),
		/**
		 * Nested under its HDMI input, giving "/devices/hdmi1/hdmi_color".
		 * fromSegment("hdmi_color") returns this HDMI1 variant because it is declared first.
		 */
		G_DEVICES_HDMI1_COLOR(G_DEVICES_HDMI1, "hdmi_color"),
		G_DEVICES_HDMI2_COLOR(G_DEVICES_HDMI2, "hdmi_color"),
		G_DEVICES_HDMI3_COLOR(G_DEVICES_HDMI3, "hdmi_color"),
		G_DEVICES_HDMI4_COLOR(G_DEVICES_HDMI4, "hdmi_color"),
		G_DEVICES_HDMI5_COLOR(G_DEVICES_HDMI5, "hdmi_color"),
		
	/** Audio Inputs */
	G_AUDIO_INPUT(null, "input"),
		G_AUDIO_CAST_INPUT(G_AUDIO_INPUT, "cast"),
		G_BT(G_AUDIO_INPUT, "bt"),
		G_USB7(G_AUDIO_INPUT, "usb7"),
		G_AUDIO_CURRENT_INPUT(G_AUDIO_INPUT, "current_input"),
		/**
		 * Its parent is G_DEVICES, so its path "/devices/name_input" equals G_NAME_INPUT's path.
		 */
		G_DISCOVER_INPUTS(G_DEVICES, "name_input"),

	/** Display (Picture) Endpoints */
	G_PICTURE(null, "picture"),
			G_PICTURE_MORE(G_PICTURE, "more_picture"),
		G_PICTURE_MODE(G_PICTURE, "picture_mode"),
		G_PICTURE_AUTO_SIZE_POSITION(G_PICTURE, "auto_size_position"),
		G_PICTURE_AUTO_BRIGHTNESS(G_PICTURE, "auto_brightness_control"),
		G_PICTURE_SIZE(G_PICTURE, "picture_size"),
		G_PICTURE_POSITION(G_PICTURE, "picture_position"),
		G_PICTURE_MODE_EDIT(G_PICTURE, "picture_mode_edit"),
	    G_PICTURE_ACTIVE_LED_ZONES(G_PICTURE, "active_led_zones"),
		G_PICTURE_CLEAR_ACTION(G_PICTURE, "clear_action"),
		G_PICTURE_GAME_LOW_LATENCY(G_PICTURE, "game_low_latency"),
        G_PICTURE_BACKLIGHT_CONTROL(G_PICTURE, "backlight_control"),
			/**
			 * Its parent is G_PICTURE_MODE_EDIT, giving
			 * "/picture/picture_mode_edit/lock_unlock_picture_mode".
			 */
			G_PICTURE_LOCK_UNLOCK(G_PICTURE_MODE_EDIT, "lock_unlock_picture_mode"),
	        G_PICTURE_REDUCE_JUDDER(G_PICTURE_MORE, "reduce_judder"),
			G_PICTURE_REDUCE_SIGNAL_NOISE(G_PICTURE_MORE, "reduce_signal_noise"),
			G_PICTURE_REDUCE_MOTION_BLUR(G_PICTURE_MORE, "reduce_motion_blur"),
	        G_PICTURE_REDUCE_BLOCK_NOISE(G_PICTURE_MORE, "reduce_block_noise"),
	        G_PICTURE_FILM_MODE(G_PICTURE_MORE, "film_mode"),
	        G_SAVE_PICTURE_MODE(G_PICTURE_MODE_EDIT, "save_picture_mode"),
	        G_DELETE_PICTURE_MODE(G_PICTURE_MODE_EDIT, "delete_picture_mode"),
	        G_RESET_PICTURE_MODE(G_PICTURE_MODE_EDIT, "reset_picture_mode"),
	    G_COLOR_CALIBRATION(G_PICTURE, "color_calibration"),
	    	G_COLOR_CALIB_PICTURE_MODE(G_COLOR_CALIBRATION, "picture_mode"),
	    	G_COLOR_TUNER(G_COLOR_CALIBRATION, "color_tuner"),
	    		/**
	    		 * Its parent is G_COLOR_CALIBRATION, so the path is
	    		 * "/picture/color_calibration/reset_color_tuner".
	    		 */
	    		G_RESET_COLOR_TUNER(G_COLOR_CALIBRATION, "reset_color_tuner"),
	    	G_COLOR_CALIBRATION_TESTS(G_COLOR_CALIBRATION, "calibration_tests"),
	    		G_COLOR_SMPTE_TEST(G_COLOR_CALIBRATION_TESTS, "smpte_test_pattern"),
	    		G_COLOR_UNIFORMITY_TEST(G_COLOR_CALIBRATION_TESTS, "uniformity_analyzer_test_pattern"),
    		G_COLOR_TUNER_TABLE(G_COLOR_TUNER, "color_tuner_table"),
	    		G_COLOR_TUNER_TABLE_HEADER(G_COLOR_TUNER_TABLE, "header"),
    				/**
    				 * This is the deepest branch: getPath climbs five parents to give
    				 * "/picture/color_calibration/color_tuner/color_tuner_table/header/red".
    				 */
    				G_COLOR_TUNER_TABLE_RED(G_COLOR_TUNER_TABLE_HEADER, "red"),
	    			G_COLOR_TUNER_TABLE_GREEN(G_COLOR_TUNER_TABLE_HEADER, "green"),
	    			G_COLOR_TUNER_TABLE_BLUE(G_COLOR_TUNER_TABLE_HEADER, "blue"),
    		G_LUT_SELECTION_NORMAL(G_COLOR_CALIBRATION, "lut_selection_normal"),
    		G_LUT_SELECTION_COMPUTER(G_COLOR_CALIBRATION, "lut_selection_computer"),
    		G_LUT_SELECTION_COOL(G_COLOR_CALIBRATION, "lut_selection_cool"),
		
	/** TUNER ENDPOINTS */
	G_TUNER(null, "tuner"),	
		/**
		 * Its parent is null, so it is a root: "/channels", with children such as
		 * "/channels/percent_complete".
		 */
		G_CHANNELS(null, "channels"),
			G_AUTO_CHANNELS_SCAN(G_CHANNELS, "auto_channel_scan"),
			G_PERCENT_COMPLETE(G_CHANNELS, "percent_complete"),
			G_ANALOG_CHANNEL_COUNT(G_CHANNELS, "analog"),
			G_DIGITAL_CHANNEL_COUNT(G_CHANNELS, "digital"),
			G_CURRENT_CHANNEL(G_CHANNELS, "current_channel");

	/**
	 * Set only by the constructor. A null parent marks a root. A constant can only name a constant
	 * declared before it, so every parent chain ends.
	 */
	private VZRestEndpoint parent = null;
	/**
	 * One path piece without slashes. getPath and fromSegment both use it, and fromSegment
	 * compares it case-insensitively.
	 */
	private String segment = null;

	VZRestEndpoint(VZRestEndpoint parent, String path) {
		this.parent = parent;
		this.segment = path;
	}

    /**
     * A Set of RESTful API endpoint calls that are supported.
     *
     */
    public static final EnumSet<VZRestEndpoint> supportedEndpoints = EnumSet.of(
            OOBE,
            OOBE_CURRENT_STATE,
            STATE,
            STATE_DEVICE,
            STATE_DEVICE_INFO,
            STATE_DEVICE_POWER_MODE,
            STATE_DEVICE_CHARGING_STATUS,
            STATE_DEVICE_BATTERY_LEVEL,
            G_PIN,
            S_CONFIRM_PIN,
            S_SET_PIN,
            PAIRING,
            G_PAIRING_BT,
            G_PAIRING_START,
            G_PAIRING_PAIR,
            G_PAIRING_CANCEL,
            G_BT_GET_AUTH_TOKEN,
            ULI,
            ULI_UPDATE_STATUS,
            ULI_AVAILABLE_UPDATE_INFO,
            ULI_START_UPDATE,
            ULI_REGISTER,
            ULI_REGISTRATION_CHECK,
            ULI_OWNER_REGISTRATION_CHECK,
            KEY_COMMAND,
            APP,
            APP_CURRENT
    );

    /**
     * Builds a Base URI using the IP
     *
     * @param ip
     *            address to build the Url for.
     * @return Uri for the URL.
     */
    public static Uri.Builder buildBaseUri(String ip) {
        // encodedAuthority inserts the host string as given, without escaping it. buildHost
        // supplies the port when the IP lacks one.
        return Uri.EMPTY.buildUpon().scheme(VZRestApiUtils.SCHEME).encodedAuthority(buildHost(ip));
    }

    /**
     * Builds a Uri using the IP for a given path.
     *
     * @param ip
     *            address to build the Url for.
     * @param path
     *            'path/to/resource'
     * @return Uri for the URL.
     */
    public static Uri.Builder buildUri(String ip, String path) {
        // Paths from getPath begin with "/", which is stripped so that appendEncodedPath gets
        // "state/device" rather than "/state/device". Only one leading slash is removed. An empty
        // path throws StringIndexOutOfBoundsException here.
        if (path.charAt(0) == '/') {
            path = path.substring(1);
        }

        return buildBaseUri(ip).appendEncodedPath(path);
    }

    public static String buildDynamicMenuPath(VZRestEndpoint garraliaRestEndpoint,
                                              GarraliaDeviceInfo garraliaDeviceInfo) {
    	
        // Without device info, the app name defaults to the "tv_settings" segment and the settings
        // API version defaults to VER_1_0_0_0.
        String endPointSegment = VZRestEndpoint.G_TV_SETTINGS_ROOT.getSegment();
        VZRestApiUtils.ApiSpecVersion garraliaSettingsApiVersion = VZRestApiUtils.ApiSpecVersion.VER_1_0_0_0;

        if (null != garraliaDeviceInfo) {
            // The device's own settings root becomes the app name. It decides both the mapping
            // table and the path prefix.
            endPointSegment = garraliaDeviceInfo.getSettingsRoot();
            garraliaSettingsApiVersion = garraliaDeviceInfo.getApiSpecVersion();
        }

        // Example: G_PICTURE_MODE with app "tv_settings" and no mapping gives
        // "/menu_native/dynamic/tv_settings/picture/picture_mode", while the supported APP_CURRENT
        // gives just "/app/current".
        return buildPrefixedPath(endPointSegment, garraliaRestEndpoint, garraliaSettingsApiVersion, "/menu_native/dynamic");
    }

    public static String buildEndpointUrl(String ipAddress, VZRestEndpoint garraliaRestEndpoint) {
        // Uses the raw tree path with no support check or version mapping, unlike the
        // buildVersionedPath and buildPrefixedPath builders.
        return buildUri(ipAddress, garraliaRestEndpoint.getPath()).toString();
    }

    public static Uri buildEndpointUrlForPath(String ipAddress, String path) {
        return buildUri(ipAddress, path).build();
    }

    /**
     * The path of an endpoint, e.g. "/state/device/power_mode".
     */
    public static String getEndpoint(VZRestEndpoint garraliaRestEndpoint) {
        return garraliaRestEndpoint.getPath();
    }

    public static String buildVersionedPath(String appName, VZRestEndpoint garraliaRestEndpoint,
                                            VZRestApiUtils.ApiSpecVersion garraliaSettingsApiVersion) {
        String rval;

        // Supported endpoints skip mapping and app-name handling entirely.
        if (isSupportedEndpoint(garraliaRestEndpoint)) {
            rval = pathOrEmpty(garraliaRestEndpoint);
        } else {
            // A non-null result replaces the requested endpoint. A null result keeps the original.
            VZRestEndpoint endpointByApi = lookupMappedEndpoint(appName, garraliaRestEndpoint, garraliaSettingsApiVersion);

            if (null != endpointByApi) {
                garraliaRestEndpoint = endpointByApi;
            }

            // No app-name prefix is added here, but the audio rewrite still applies. With
            // "audio_settings", G_MODEL_NAME resolves to
            // "/system/system_information/speaker_information/model_name".
            rval = resolveSegment(appName, garraliaRestEndpoint, false);
        }

        return rval;
    }

    public static String buildPrefixedPath(String appName, VZRestEndpoint garraliaRestEndpoint, VZRestApiUtils.ApiSpecVersion garraliaSettingsApiVersion, String prefix) {
        String rval;

        if (isSupportedEndpoint(garraliaRestEndpoint)) {
            rval = pathOrEmpty(garraliaRestEndpoint);
        } else {
            VZRestEndpoint endpointByApi = lookupMappedEndpoint(appName, garraliaRestEndpoint, garraliaSettingsApiVersion);

            if (null != endpointByApi) {
                garraliaRestEndpoint = endpointByApi;
            }

            // The settings roots return their own path, such as "/tv_settings". Passing them to
            // resolveSegment would prepend the app name again, giving "/tv_settings/tv_settings".
            if (garraliaRestEndpoint == G_TV_SETTINGS_ROOT || garraliaRestEndpoint == G_AUDIO_SETTINGS_ROOT) {
                rval = garraliaRestEndpoint.getPath();
            } else {
                rval = resolveSegment(appName, garraliaRestEndpoint, true);
            }

            // The prefix is added only on this unsupported branch, so supported endpoints come
            // back without "/menu_native/dynamic".
            rval = prefix + rval;
        }

        return rval;
    }

    private static String resolveSegment(String appName,
                                         VZRestEndpoint garraliaRestEndpoint,
                                         boolean prefixWithAppName) {
        String rval;

        // A null endpoint yields a null path instead of throwing.
        if (null == garraliaRestEndpoint) {
            rval = null;
        } else if (isSupportedEndpoint(garraliaRestEndpoint)) {
            rval = pathOrEmpty(garraliaRestEndpoint);
        } else {
            rval = garraliaRestEndpoint.getPath();

            // A null or empty app name leaves the plain tree path, with neither the rewrite nor a
            // prefix.
            if (StringUtils.isNotEmpty(appName)) {
                if (appName.equalsIgnoreCase(G_AUDIO_SETTINGS_ROOT.getSegment())) {
                    rval = convertTvInfoEndpoint(rval);
                }

                if (prefixWithAppName) {
                    // Example: app "tv_settings" and path "/picture/picture_mode" give
                    // "/tv_settings/picture/picture_mode".
                    rval = "/" + appName + rval;
                }
            }
        }

        return rval;
    }

    /**
     * Checks to see if the supplied VZRestEndpoint is supported or not.
     *
     * @param endpoint to lookup.
     * @return boolean.
     */
    public static boolean isSupportedEndpoint(VZRestEndpoint endpoint) {
        // EnumSet.contains returns false for null, so a null endpoint counts as unsupported.
        return supportedEndpoints.contains(endpoint);
    }

    /**
     * Converts a Segment from the wire into an endpoint for processing.
     *
     * @param segment to convert.
     * @return VZRestEndpoint.
     */
    public static VZRestEndpoint fromSegment(String segment) {
        // The scan is linear and case-insensitive over declaration order. The first match wins, so
        // "" returns G_UNKNOWN. A null or unmatched segment returns null.
        if (null != segment) {
            for (VZRestEndpoint element : VZRestEndpoint.values()) {
                if (segment.equalsIgnoreCase(element.segment)) {
                    return element;
                }
            }
        }

        return null;
    }

    /**
     * Finds a mapped endpoint.
     *
     * @param keyType
     * 			the api key type to search on.
     * @param endpoint
     * 			the endpoint to seek.
     * @return VZRestEndpoint found or null.
     */
    private static VZRestEndpoint lookupMappedEndpoint(String keyType,
            VZRestEndpoint endpoint, VZRestApiUtils.ApiSpecVersion apiSpecVersion) {
        VZRestEndpoint rval;

        // Only an app name equal to "audio_settings", ignoring case, selects the audio map. An
        // empty, null or any other name selects the display map.
        if(StringUtils.isNotEmpty(keyType)) {
            if(keyType.equalsIgnoreCase(G_AUDIO_SETTINGS_ROOT.getSegment())) {
                rval = apiSpecVersion.getAudioMap().get(endpoint);
            } else {
                rval = apiSpecVersion.getDisplayMap().get(endpoint);
            }
        } else {
            rval = apiSpecVersion.getDisplayMap().get(endpoint);
        }

        return rval;
    }

    /**
     * Builds just the host.
     *
     * @param host
     *            the IP address or the host name.
     * @return String with host formatted.
     */
    private static String buildHost(String host) {
        // A null or empty host yields a null authority.
        if (TextUtils.isEmpty(host)) {
            return null;
        }

        StringBuilder authority = new StringBuilder().append(host);
        boolean hasPort = host.contains(":");
        String endElement = ":" + VZRestApiUtils.HOST_PORT;

        if (hasPort) {
            endElement = "";
        }

        authority.append(endElement);

        return authority.toString();
    }

    /**
     * Gets a Path for an element or the empty String if one doesn't exist.
     *
     * @param element
     *            to check for a Path.
     * @return String for a Path.
     */
    public static String pathOrEmpty(VZRestEndpoint element) {
        // The callers shown here reach this only after a support check succeeds, so there it
        // returns getPath. On an unsupported endpoint it returns "".
        return !isSupportedEndpoint(element) ? "" : element.getPath();
    }

    /**
     * Converts the TV Info Endpoint to the Speaker Info Endpoint
     *
     * @param path
     *            to convert.
     * @return String updated path
     */
    private static String convertTvInfoEndpoint(String path) {
        // String.replace swaps every occurrence of "tv_information" in the path, not just the
        // first.
        return path.replace(G_TV_INFORMATION.segment, VZRestEndpoint.G_SPEAKER_INFORMATION.segment);
    }

    /**
     * Gets the segment for this endpoint (not the whole path).
     *
     * @return String for the segment.
     */
    public String getSegment() {
        return segment;
    }

    /**
     * Creates a path to the endpoint by traversing it's parents ending at the
     * root. Creates a joined String of all segments resulting in a path.
     *
     * @return String url.
     */
    public String getPath() {
        // A root contributes "/" plus its segment. G_UNKNOWN, with its empty segment, therefore
        // yields "/".
        if (null == parent) {
            return "/" + segment;
        } else {
            // Builds the path by recursing to the root first and then appending each segment on
            // the way back down.
            return parent.getPath() + "/" + segment;
        }
    }
}
