/*
 * Gives subclasses a toJson method that serialises the object through Helpers.toJson.
 */
package uk.brivazo.sketchgrid.model;

import uk.brivazo.sketchgrid.utils.Helpers;

public abstract class BaseModel {
    public BaseModel() { }

    public String toJson() {
        return Helpers.toJson(this);
    }
}
