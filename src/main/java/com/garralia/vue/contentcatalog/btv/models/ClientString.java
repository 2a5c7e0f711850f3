/*
 * Client string, an id/value pair that Gson fills, plus a static lookup by id. getString fetches
 * the ClientStrings named handle, expands it if needed, and scans the resulting list for
 * ClientString entries with the requested id. It reports the value, or null, through the callback,
 * and a failure in either asynchronous step is passed on as failure.
 */
package com.garralia.vue.contentcatalog.btv.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.garralia.vue.model.model.DataHandle;
import com.garralia.vue.model.model.DataModelBase;
import com.garralia.vue.model.model.btvresid.NamedDataHandle;
import com.garralia.vue.model.model.btvresid.TypeId;
import com.garralia.vue.model.model.util.Callback;

public class ClientString extends DataModelBase {

    @SerializedName("Id")
    @Expose
    private long mId;

    @SerializedName("Value")
    @Expose
    private String mValue;

    public ClientString() {
        super(TypeId.ClientStringDM);
    }

    public long getId() {
        return mId;
    }

    public String getValue() {
        return mValue;
    }

    public static void getString(final long pID,
                                 final Callback<String> pCallback) {
        NamedDataHandle.ClientStrings.getDataHandle(null, new Callback<DataHandle>() {
            @Override
            public void success(final DataHandle pObject) {
                DataHandle.expandIfNecessary(pObject, new Callback<DataHandle>() {
                    @Override
                    public void success(final DataHandle pObject) {
                        String toReturn = null;
                        // If the expanded data is not a list, the scan is skipped and success is
                        // reported with null, not failure.
                        if (pObject.getDataFrame().getData().getTypeId() ==
                                TypeId.List.getValue()) {
                            ListDM list = (ListDM)pObject.getDataFrame().getData();
                            for (int i = 0; i < list.getItems().size(); i++) {
                                // Entries of other types in the list are skipped, so mixed lists
                                // are allowed.
                                if (list.getItems().get(i).getTypeId() ==
                                        TypeId.ClientStringDM.getValue()) {
                                    ClientString current =
                                            (ClientString)list.getItems().get(i);
                                    // The scan does not stop at a match, so with duplicate ids the
                                    // last match wins: entries (7, "A") and (7, "B") give "B" for
                                    // id 7.
                                    if (current.getId() == pID) {
                                        toReturn = current.getValue();
                                    }
                                }
                            }
                        }
                        // Success with null means no entry had the id, which is different from a
                        // failed fetch.
                        pCallback.success(toReturn);
                    }

                    @Override
                    public void failure() {
                        pCallback.failure();
                    }
                });
            }

            @Override
            public void failure() {
                pCallback.failure();
            }
        });
    }
}
