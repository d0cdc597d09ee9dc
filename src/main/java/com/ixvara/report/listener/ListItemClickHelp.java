/*
 * Callback fired when a widget inside a list row is clicked.
 */
package com.ixvara.report.listener;

import android.view.View;

public interface ListItemClickHelp {
    void onClick(View item,View widget,int position, int which,int position_id);

}
