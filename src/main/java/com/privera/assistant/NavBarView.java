/*
 * A compound view that inflates its bar layout into itself in the constructor. Its child views,
 * such as the title text, therefore exist as soon as the view is built.
 */
package com.privera.assistant;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privera.master.da.R;

/**
 * The top bar: a back control (action_back, wired by each page) and the title.
 */
public class NavBarView extends LinearLayout {
    public NavBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.view_nav_bar, this, true);
    }

    /**
     * Looks the title view up on every call, which works any time after construction because
     * inflation has already run.
     */
    public void setTitle(String title) {
        ((TextView) findViewById(R.id.txt_nav_title)).setText(title);
    }
}
