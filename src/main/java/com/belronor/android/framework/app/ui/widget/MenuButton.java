package com.belronor.android.framework.app.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.belronor.android.framework.ui.utils.UnitsConvertor;
import com.belronor.android.weather.R;

/**
 * The button that opens the navigation drawer: an icon and a label ("Menu"), or the icon alone, with a badge that
 * tells of new headlines.
 */
public class MenuButton extends LinearLayout {

    private final ImageView mIcon;
    private final TextView mLabel;
    private final View mHeadlineBadge;

    public MenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER_VERTICAL);
        mIcon = new ImageView(context);
        addView(mIcon);
        mLabel = new TextView(context);
        mLabel.setText(R.string.menu_button_label);
        mLabel.setTextColor(Color.WHITE);
        addView(mLabel);

        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.RED);
        mHeadlineBadge = new View(context);
        mHeadlineBadge.setBackground(dot);
        mHeadlineBadge.setVisibility(INVISIBLE);
        int size = UnitsConvertor.convertDipToPx(8);
        addView(mHeadlineBadge, new LayoutParams(size, size));
    }

    public void setMenuButtonIcon(int iconId) {
        mIcon.setImageResource(iconId);
    }

    /**
     * Shows the icon, not the label.
     */
    public void setMenuIconInsteadOfLabel() {
        mIcon.setVisibility(VISIBLE);
        mLabel.setVisibility(GONE);
    }

    /**
     * @param visibility the badge's: {@code View.VISIBLE} when there are new headlines
     */
    public void setHeadlineBadgeVisible(int visibility) {
        mHeadlineBadge.setVisibility(visibility);
    }
}
