// Stand-in for the material dialogs library: the builder makes a framework AlertDialog.
package com.afollestad.materialdialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

/**
 * The library's dialog extends Dialog with its own layout, not AlertDialog.
 */
public class f extends AlertDialog {
    protected f(Context context) {
        super(context);
    }

    public interface e {
        void a(f dialog, View itemView, int which, CharSequence text);
    }

    public static class a_2 {
        private final Context context;
        private CharSequence title;
        private Drawable icon;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private CharSequence content;
        private CharSequence[] items;
        private e itemsCallback;
        private View customView;
        private boolean wrapInScrollView;

        public a_2(Context context) {
            this.context = context;
        }

        public a_2 a(CharSequence title) {
            this.title = title;
            return this;
        }

        public a_2 a(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public a_2 c(CharSequence positiveText) {
            this.positiveText = positiveText;
            return this;
        }

        public a_2 d(CharSequence negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public a_2 a(CharSequence[] items) {
            this.items = items;
            return this;
        }

        public a_2 a(e callback) {
            this.itemsCallback = callback;
            return this;
        }

        public a_2 a(View view, boolean wrapInScrollView) {
            this.customView = view;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public a_2 b(CharSequence content) {
            this.content = content;
            return this;
        }

        public f c() {
            final f dialog = new f(context);
            dialog.setTitle(title);
            dialog.setIcon(icon);
            if (content != null) {
                dialog.setMessage(content);
            }
            LinearLayout body = new LinearLayout(context);
            body.setOrientation(LinearLayout.VERTICAL);
            if (items != null) {
                ListView list = new ListView(context);
                list.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, items));
                // Only the callback runs; the library's dialog also dismisses itself on an item
                // click by default.
                list.setOnItemClickListener((parent, view, which, id) -> itemsCallback.a(dialog, view, which, items[which]));
                body.addView(list);
            }
            if (customView != null) {
                View view = customView;
                if (wrapInScrollView) {
                    ScrollView scroll = new ScrollView(context);
                    scroll.addView(customView);
                    view = scroll;
                }
                body.addView(view);
            }
            dialog.setView(body);
            if (positiveText != null) {
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, (DialogInterface.OnClickListener) null);
            }
            if (negativeText != null) {
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, (DialogInterface.OnClickListener) null);
            }
            dialog.show();
            return dialog;
        }
    }
}
