/*
 * Holds the result of a postal-code lookup: providers, provider types and lineups. Every static
 * helper gets this data through ApiService.getInstance().getLineupForPostalCode and reports back
 * through a Callback, passing failures on unchanged. getLineupForUser and setUserLineupId first
 * fetch the User through User.getUser. The filtering helpers join providers to lineups by provider
 * id and pick providers by MSO id.
 */
package com.garralia.vue.model.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.api.ApiService;
import com.garralia.vue.model.model.btvresid.MsoIdId;
import com.garralia.vue.model.model.util.Callback;

import java.util.ArrayList;
import java.util.List;

public class ProviderLineupInfo {

    @Expose
    @SerializedName("PostalCode")
    private String mPostalCode;
    @Expose
    @SerializedName("Providers")
    private List<Provider> mProviders;
    @Expose
    @SerializedName("Types")
    private List<ProviderType> mProviderTypes;
    @Expose
    @SerializedName("Lineups")
    private List<ProviderLineup> mProviderLineups;

    /**
     * On success it hands over the lineup list as deserialized, which is null if the response had
     * no Lineups member.
     */
    public static void getAllProviderLineupsForPostalCode(final String postalCode, final Callback<List<ProviderLineup>> callback) {
        getProviderLineupInfoForPostalCode(postalCode, new Callback<ProviderLineupInfo>() {
            @Override
            public void failure() {
                callback.failure();
            }

            @Override
            public void success(final ProviderLineupInfo providerLineupInfo) {
                callback.success(providerLineupInfo.getProviderLineups());
            }
        });
    }

    /**
     * Chains two requests: User.getUser, then a lookup with that user's postal code. A failure at
     * either step ends in callback.failure().
     */
    public static void getLineupForUser(final Callback<ProviderLineupInfo> callback) {
        User.getUser(new Callback<User>() {
            @Override
            public void failure() {
                callback.failure();
            }

            @Override
            public void success(final User user) {
                getProviderLineupInfoForPostalCode(user.getPostalCode(), new Callback<ProviderLineupInfo>() {
                    @Override
                    public void failure() {
                        callback.failure();
                    }

                    @Override
                    public void success(ProviderLineupInfo providerLineupInfo) {
                        callback.success(providerLineupInfo);
                    }
                });
            }
        });
    }

    public static void getProviderLineupInfoForPostalCode(final String postalCode, final Callback<ProviderLineupInfo> callback) {
        ApiService.getInstance().getLineupForPostalCode(postalCode, new Callback<ProviderLineupInfo>() {
            @Override
            public void failure() {
                callback.failure();
            }

            @Override
            public void success(ProviderLineupInfo providerLineupInfo) {
                // ApiService has already unwrapped the data payload from the API response.
                callback.success(providerLineupInfo);
            }
        });
    }

    public static void getProviderLineupsForPostalCodeWithMsoId(final String postalCode, final MsoIdId msoIdId, final Callback<List<ProviderLineup>> callback) {
        getProviderLineupInfoForPostalCode(postalCode, new Callback<ProviderLineupInfo>() {
            @Override
            public void failure() {
                callback.failure();
            }

            @Override
            public void success(final ProviderLineupInfo providerLineupInfo) {
                // This runs in two passes. The first collects the ids of providers whose MSO id
                // equals msoIdId's value; the second keeps, in their original order, the lineups
                // whose provider id is in that list. For example, providers {id 5, MSO 2} and {id
                // 6, MSO 3} with an msoIdId value of 2 give [5], so only lineups with provider id
                // 5 are returned.
                final List<ProviderLineup> providerLineups = new ArrayList<>();
                List<Long> providerIdList = new ArrayList<>();
                for (Provider provider : providerLineupInfo.getProviders()) {
                    // intValue() throws NullPointerException for a provider without an MsoId.
                    if (provider.getMsoId().intValue() == msoIdId.getValue()) {
                        providerIdList.add(provider.getId());
                    }
                }
                for (ProviderLineup providerLineup : providerLineupInfo.getProviderLineups()) {
                    // contains compares with Long.equals, so ids match by value and not by
                    // reference. No match gives an empty list, not a failure.
                    if (providerIdList.contains(providerLineup.getProviderId())) {
                        providerLineups.add(providerLineup);
                    }
                }
                callback.success(providerLineups);
            }
        });
    }

    /**
     * Succeeds with a provider whose MSO id is one of msoIdIds and whose id equals the lineup's
     * provider id. All pairs are checked, so with several matches the last one found is returned.
     * No ids or no match gives failure.
     */
    public static void isProviderSupported(final String postalCode, final ProviderLineup providerLineup, final Callback<Provider> callback, final MsoIdId... msoIdIds) {
        getProviderLineupInfoForPostalCode(postalCode, new Callback<ProviderLineupInfo>() {
            @Override
            public void failure() {
                callback.failure();
            }

            @Override
            public void success(ProviderLineupInfo providerLineupInfo) {
                boolean foundProvider = false;
                Provider p = null;
                for (MsoIdId msoIdId : msoIdIds) {
                    for(Provider provider : providerLineupInfo.getProviders()) {
                        // A lineup whose provider id is null throws NullPointerException here as
                        // soon as the loop reaches a provider.
                        if(provider.getMsoId().intValue() == msoIdId.getValue() && providerLineup.getProviderId().equals(provider.getId())) {
                            p = provider;
                            foundProvider = true;
                        }
                    }
                }
                if(foundProvider) {
                    callback.success(p);
                } else {
                    callback.failure();
                }
            }
        });
    }

    /**
     * On success the callback receives lineupId itself, not a value from the response. The
     * contents of the returned ResponseStatus are not read.
     */
    public static void setUserLineupId(final String postalCode, final Long lineupId, final Callback<Long> callback) {
        User.getUser(new Callback<User>() {
            @Override
            public void failure() {
                callback.failure();
            }

            @Override
            public void success(User user) {
                // This request is sent only after User.getUser succeeds. If the user fetch fails,
                // nothing is sent.
                ApiService.getInstance().putUserLineupId(postalCode, lineupId, new Callback<ResponseStatus>() {
                    @Override
                    public void failure() {
                        callback.failure();
                    }

                    @Override
                    public void success(ResponseStatus response) {
                        callback.success(lineupId);
                    }
                });
            }
        });
    }

    public String getPostalCode() {
        return mPostalCode;
    }

    public List<ProviderLineup> getProviderLineups() {
        return mProviderLineups;
    }

    public List<ProviderType> getProviderTypes() {
        return mProviderTypes;
    }

    public List<Provider> getProviders() {
        return mProviders;
    }
}
