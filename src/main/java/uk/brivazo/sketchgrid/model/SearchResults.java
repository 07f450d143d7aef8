package uk.brivazo.sketchgrid.model;

import java.util.List;

/**
 * Wraps the list of Photo objects stored under the results key; getResults returns null until it
 * is set.
 */
public class SearchResults {

    @com.google.a.a.c_2(a = "results")
    public List<Photo> results;

    public List<Photo> getResults() {
        return results;
    }
}
