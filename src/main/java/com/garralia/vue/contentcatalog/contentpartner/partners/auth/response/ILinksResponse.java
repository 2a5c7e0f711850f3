/*
 * Result of a link lookup: a success flag, an error code and the Link entries.
 */
package com.garralia.vue.contentcatalog.contentpartner.partners.auth.response;

import java.util.List;

public interface ILinksResponse
{
    int getErrorCode();

    List<Link> getLinks();

    boolean isSuccess();
}
