// Stand-in for the support library's LinearLayoutManager: the vertical layout the ListView-backed RecyclerView already has.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager {

    public LinearLayoutManager(Context context) {
    }
}
