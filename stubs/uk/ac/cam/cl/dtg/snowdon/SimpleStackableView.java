// Stand-in for the snowdon graph library: only the members this project calls.
package uk.ac.cam.cl.dtg.snowdon;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A plain view on which graphs are stacked. */
public class SimpleStackableView extends View {
  public SimpleStackableView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
