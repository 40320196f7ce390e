/*
 * A list-row holder that adds a quick-code line, filled from the item's client_1 value and styled
 * from app settings, which fall back to red text, the view's current size and the normal style.
 */
package com.syvito.clients;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.syvito.android.App;
import com.syvito.android.R;
import com.syvito.android.StandardGraphics;
import com.syvito.android.StandardHolder;
import com.syvito.common.AbstractItem;
import com.syvito.helper.StringHelper;

public class NSStandardHolder extends StandardHolder {
  public TextView quickCode;

  public void bind(AbstractItem _item, StandardGraphics _graphics) {    
    super.bind(_item,_graphics);
    // quickCode is null until findViews runs, or when the layout has no view with id other; then
    // only the base binding applies.
    if (quickCode!=null) {
      String code = _item.getString("client_1",null);
      // Hidden for a null or empty code, so rows without one take no space.
      if (StringHelper.isEmpty(code))
        quickCode.setVisibility(View.GONE);
      else {
        quickCode.setText(Html.fromHtml("NeverLost Quick Code&#8482;: "+code));
        quickCode.setVisibility(View.VISIBLE);
        quickCode.setTextColor(App.instanceApp.getColorWithKey("chromed.NeverLost.listTextColor",Color.RED));
        // Falls back to the view's current text size, in scaled points, when no size is configured.
        quickCode.setTextSize(App.instance.getInt("chromed.NeverLost.textSize",Math.round(quickCode.getTextSize()/quickCode.getResources().getDisplayMetrics().scaledDensity)));
        quickCode.setTypeface(quickCode.getTypeface(),App.instanceApp.getTextStyleWithKey("chromed.NeverLost.textStyle",Typeface.NORMAL));
      }
    }
  }

  /**
   * Returns a fresh holder with no views; findViews must be called on it before bind can show the
   * code.
   */
  public StandardHolder clone() {
    return new NSStandardHolder();
  }

  public void findViews(View _parent) {
    super.findViews(_parent);
    quickCode = (TextView)_parent.findViewById(R.id.other);
  }
    public void findViews(Activity _parent) {
        super.findViews(_parent);
        quickCode = (TextView)_parent.findViewById(R.id.other);
    }
}
