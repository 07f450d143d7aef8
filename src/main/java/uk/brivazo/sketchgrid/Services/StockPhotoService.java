/*
 * Declares one photos/search request, with the search text as its query parameter.
 */
package uk.brivazo.sketchgrid.Services;

import d.b.f;
import d.b.t;

import uk.brivazo.sketchgrid.model.SearchResults;

public interface StockPhotoService {
    @f(a = "photos/search")
    d.b_2<SearchResults> getPhotos(@t(a = "query") String query);
}
