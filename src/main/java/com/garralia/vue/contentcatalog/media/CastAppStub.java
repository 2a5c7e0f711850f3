package com.garralia.vue.contentcatalog.media;

/**
 * Stands for "no application" once a receiver application has gone away.
 */
public class CastAppStub extends EmptyCastApplication {

    public CastAppStub() {
        super(null);
    }
}
