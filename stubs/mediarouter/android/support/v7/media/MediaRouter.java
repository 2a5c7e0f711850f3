/*
 * A plain stand-in for the support library's MediaRouter (mediarouter-v7 is not served), not
 * MediaRouter itself. It carries only what the app reads from a route: its id, description and
 * extras (where a cast route keeps its CastDevice).
 */
package android.support.v7.media;

import android.os.Bundle;

public final class MediaRouter {

    private MediaRouter() {
    }

    /**
     * One route to a device, as discovery hands it over.
     */
    public static class RouteInfo {
        private final String id;
        private final String name;
        private final String description;
        private final Bundle extras;

        public RouteInfo(String id, String name, String description, Bundle extras) {
            this.id = id;
            this.name = name;
            this.description = description;
            this.extras = extras;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getDescription() {
            return description;
        }

        public Bundle getExtras() {
            return extras;
        }
    }
}
