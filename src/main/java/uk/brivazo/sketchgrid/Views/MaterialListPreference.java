/*
 * Replaces the ListPreference's stock dialog with one made by the materialdialogs builder, using
 * the preference's title, icon, negative button text and entries. Picking an entry stores the
 * matching entry value, subject to the change listener. If a custom dialog view is created, the
 * dialog shows it; otherwise it shows the dialog message.
 */
package uk.brivazo.sketchgrid.Views;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;

import com.afollestad.materialdialogs.f;

public class MaterialListPreference extends ListPreference {
    private Context context;
    private f.a_2 dialogBuilder;

    public MaterialListPreference(Context context) {
        super(context);
        this.context = context;
    }

    public MaterialListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    protected void showDialog(Bundle state) {
        dialogBuilder = new f.a_2(context);
        dialogBuilder.a(getTitle());
        dialogBuilder.a(getDialogIcon());
        dialogBuilder.c(null);
        dialogBuilder.d(getNegativeButtonText());
        dialogBuilder.a(getEntries());
        dialogBuilder.a(new f.e() {
            @Override
            public void a(f dialog, View itemView, int which, CharSequence text) {
                // Passes a positive-button click to the inherited DialogPreference click handler
                // before the value is applied.
                onClick(null, DialogInterface.BUTTON_POSITIVE);
                dialog.dismiss();

                // The value at index which in the entry-values array is used. Negative indexes, or
                // a preference with no entry values, change nothing.
                if (which >= 0 && getEntryValues() != null) {
                    String value = getEntryValues()[which].toString();

                    // A registered change listener can reject the value; setValue runs only when
                    // it is accepted.
                    if (callChangeListener(value)) {
                        setValue(value);
                    }
                }
            }
        });

        // When super.onCreateDialogView returns a view, it is bound before being given to the
        // builder.
        View dialogView = super.onCreateDialogView();

        if (dialogView != null) {
            onBindDialogView(dialogView);
            dialogBuilder.a(dialogView, true);
        } else {
            dialogBuilder.b(getDialogMessage());
        }

        dialogBuilder.c();
    }
}
