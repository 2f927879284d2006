/*
 * Controls an empty-state TextView, looked up by id in an activity or an inflated view. Callers
 * can set its text and top icon, show or hide it, and set its top padding. If the layout lacks
 * that view, every method does nothing.
 */
package com.welronia.hkf.util;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.welronia.hkf.R;

public class NoDataBgUtil {
    protected TextView nodata;
    public NoDataBgUtil(Activity activity){
        nodata = activity.findViewById(R.id.layout_nodata_bg);
    }
    public NoDataBgUtil(View view){
        nodata = view.findViewById(R.id.layout_nodata_bg);
    }
    public void setDate(String nodataStr,int id){
        if (nodata!=null){
            nodata.setText(nodataStr);
            // The drawable is drawn above the text at its intrinsic size; id must be a drawable
            // resource.
            nodata.setCompoundDrawablesWithIntrinsicBounds(null,
                    nodata.getContext().getResources().getDrawable(id), null, null);
        }
    }

    public void setNoData(boolean isNodata){
        if (nodata!=null) {
            nodata.setVisibility((isNodata)?View.VISIBLE:View.GONE);
        }
    }

    public void setPaddingTop(int top){
        if (nodata!=null) {
            nodata.setPadding(0,top,0,0);
        }
    }
}
