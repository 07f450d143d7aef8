/*
 * Subclasses the support library FileProvider without changing anything, so it keeps all of the
 * inherited behaviour.
 */
package uk.brivazo.sketchgrid.Providers;

import android.support.v4.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
