/*
 * Shows the preferences from R.xml.preferences and puts a dialog of named colours behind the
 * "colour_picker" preference. The names and int values come from two resource arrays that are read
 * in onCreate before the summary is set or the click listener is attached. A pick stores the
 * chosen int and updates the summary through setColourSummary, which looks the value up again by
 * equality.
 */
package uk.brivazo.sketchgrid;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;

import uk.brivazo.sketchgrid.free.R;

/**
 * Settings screen: the grid's stroke width (a MaterialListPreference) and the grid colour, stored
 * as an int under "colour_picker". MainActivity applies both when it resumes.
 */
public class SettingsActivity extends PreferenceActivity {
    /**
     * Parallel arrays: colourNames[i] labels colourValues[i], and both the dialog rows and
     * setColourSummary depend on the two arrays keeping the same order and length.
     */
    private String[] colourNames;
    private int[] colourValues;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);

        colourNames = getResources().getStringArray(R.array.gridColourNames);
        colourValues = getResources().getIntArray(R.array.gridColourValues);

        final Preference colourPreference = findPreference("colour_picker");
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The first summary comes from the stored colour, or from default_grid_lines when nothing
        // has been stored yet.
        setColourSummary(colourPreference, prefs.getInt("colour_picker", getResources().getColor(R.color.default_grid_lines)));

        colourPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new AlertDialog.Builder(SettingsActivity.this)
                        .setTitle(colourPreference.getTitle())
                        .setItems(colourNames, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // which is the tapped row, so it indexes colourValues directly;
                                // apply() saves without blocking, and the summary is set from the
                                // same value rather than read back from prefs.
                                prefs.edit().putInt("colour_picker", colourValues[which]).apply();
                                setColourSummary(colourPreference, colourValues[which]);
                            }
                        })
                        .show();
                // Returning true marks the click as handled by this listener.
                return true;
            }
        });
    }

    private void setColourSummary(Preference preference, int colour) {
        // Linear search by value: a colour not in colourValues leaves the previous summary in
        // place, and if a value appears twice the last matching name is the one shown.
        for(int i = 0; i < colourValues.length; i++) {
            if(colourValues[i] == colour)
                preference.setSummary(colourNames[i]);
        }
    }
}
