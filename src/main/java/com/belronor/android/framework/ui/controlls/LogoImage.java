/*
 * Image view that sizes and fills itself from one static logo Icon, read only in the constructor.
 * setLogoIcon must be called before a LogoImage is inflated, or that instance shows nothing from
 * the icon.
 */
package com.belronor.android.framework.ui.controlls;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belronor.android.framework.settings.skins.Icon;

public class LogoImage extends ImageView {

    /**
     * Shared by all instances and set at most once, while it is null, by setLogoIcon.
     */
    private static Icon logoIcon;

    public LogoImage(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Width and height apply only when greater than zero; each one sets both the minimum and
        // maximum so the view keeps that exact size.
        if (logoIcon != null) {

            if (logoIcon.getSize() != null) {
                if (logoIcon.getSize().getWidth() > 0) {
                    setMinimumWidth((int) logoIcon.getSize().getWidth());
                    setMaxWidth((int) logoIcon.getSize().getWidth());
                }
                if (logoIcon.getSize().getHeight() > 0) {
                    setMinimumHeight((int) logoIcon.getSize().getHeight());
                    setMaxHeight((int) logoIcon.getSize().getHeight());
                }
            }

            // The URL must contain a dot: the text before the last dot is looked up as a drawable
            // in the app's package, so "logo.png" finds the drawable named "logo".
            if (logoIcon.getUrl() != null && logoIcon.getUrl().length() > 0) {
                setImageResource(getResources().getIdentifier(
                        logoIcon.getUrl().substring(0, logoIcon.getUrl().lastIndexOf(".")), "drawable",
                        getContext().getPackageName()));
            }
        }
    }

    public static void setLogoIcon(Icon staticLogoIcon) {
        // Later calls are ignored once an icon is set; passing null leaves the field open for a
        // later call.
        if (logoIcon == null) {
            logoIcon = staticLogoIcon;
        }
    }

}
