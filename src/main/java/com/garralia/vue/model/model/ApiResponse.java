/*
 * Envelope that Gson fills from a service reply: the payload of type T sits under Value, beside
 * the status, host, elapsed time, a ClientContext and the names of expired dependencies.
 */
package com.garralia.vue.model.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ApiResponse<T>
{
    @Expose
    @SerializedName("ClientContext")
    private ClientContext mClientContext;
    @Expose
    @SerializedName("Elapsed")
    private String mElapsed;
    @Expose
    @SerializedName("ExpiredDependencies")
    private List<String> mExpriedDependencies;
    @Expose
    @SerializedName("Host")
    private String mHost;
    @Expose
    @SerializedName("Status")
    private ResponseStatus mStatus;
    /**
     * Gson can only build T with its real type when the reply is parsed with a full parameterized
     * Type, such as one from a TypeToken; otherwise T is erased.
     */
    @Expose
    @SerializedName("Value")
    private T mValue;

    public ClientContext getClientContext()
    {
        return mClientContext;
    }

    public String getElapsed()
    {
        return mElapsed;
    }

    public List<String> getExpriedDependencies()
    {
        return mExpriedDependencies;
    }

    public String getHost()
    {
        return mHost;
    }

    public ResponseStatus getStatus()
    {
        return mStatus;
    }

    public T getValue()
    {
        return mValue;
    }
}
