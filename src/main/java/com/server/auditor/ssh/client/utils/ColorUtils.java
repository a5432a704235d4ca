/*
 * Reads colours and resource ids for attributes from a context's theme, uses them to style menus
 * and badges, and switches an AppCompat activity between light and dark. Lookups return 0 rather
 * than throwing when the theme lacks an attribute, and tintMenuIcons treats 0 as no colour.
 */
package com.server.auditor.ssh.client.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.view.menu.MenuBuilder;

import com.server.auditor.ssh.client.R;

/**
 * Colours and themes read from the current theme. Colour scheme 0 is the light theme, 1 the dark one.
 */
public final class ColorUtils {

    private ColorUtils() {
    }

    /**
     * The colour (or a colour list's default colour) that the theme of context gives attr; 0 when
     * the theme does not set it.
     */
    @ColorInt
    public static int getColorFromAttr(Context context, @AttrRes int attr) {
        // The attribute array has one entry, so index 0 is attr; recycle in finally releases the
        // TypedArray even if getColor throws.
        TypedArray array = context.obtainStyledAttributes(new int[]{attr});
        try {
            return array.getColor(0, 0);
        } finally {
            array.recycle();
        }
    }

    /**
     * The resource id (a drawable, say) that the theme of context gives attr; 0 when not set.
     */
    public static int resolveThemeAttr(Context context, @AttrRes int attr) {
        TypedValue value = new TypedValue();
        // resolveRefs true follows references to the final value; a false return means the theme
        // lacks attr and gives 0.
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    /**
     * The primary text colour of the theme in its disabled state.
     */
    @ColorInt
    public static int getDisabledTextColor(Context context) {
        TypedArray array = context.obtainStyledAttributes(new int[]{android.R.attr.textColorPrimary});
        try {
            ColorStateList colors = array.getColorStateList(0);
            // When textColorPrimary is unset there is no list, and 0 is returned.
            if (colors == null) return 0;
            // The state set {-state_enabled} matches a list entry for the disabled state; a list
            // without such an entry yields its default colour.
            return colors.getColorForState(new int[]{-android.R.attr.state_enabled}, colors.getDefaultColor());
        } finally {
            array.recycle();
        }
    }

    /**
     * Must run before super.onCreate: the activity then inflates its views in that scheme.
     */
    public static void applyTheme(Activity activity, int colorScheme) {
        // Other activities keep their theme unchanged; for AppCompat ones, any scheme other than 1
        // selects light.
        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).getDelegate().setLocalNightMode(colorScheme == 1
                    ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    public static String getThemeName(int themeIndex) {
        // Any index but 1, including negatives, is named Light.
        return themeIndex == 1 ? "Dark" : "Light";
    }

    /**
     * Tints the icons of a menu with the toolbar element colour of the menu's theme. Each icon is
     * mutated first, so alpha or tint set on one item later leaves the shared drawable alone.
     */
    public static void tintMenuIcons(Menu menu) {
        if (menu == null) return;
        // Stays null for menus that are not a MenuBuilder, whose context cannot be reached here;
        // their icons are still mutated and set again, but not tinted.
        Integer color = null;
        if (menu instanceof MenuBuilder) {
            color = getColorFromAttr(((MenuBuilder) menu).getContext(), R.attr.toolbarElementColor);
        }
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            if (icon == null) continue;
            icon = icon.mutate();
            // A 0 colour, which getColorFromAttr returns for an unset attribute, also skips the
            // tint.
            if (color != null && color != 0) icon.setTint(color);
            // Setting the icon again makes the item show the mutated drawable.
            item.setIcon(icon);
        }
    }

    /**
     * A counter badge in a navigation menu item: accent-coloured text.
     */
    public static void styleBadge(Context context, TextView badge) {
        if (badge == null) return;
        // The colour comes from the passed context's theme, not from the badge's own context.
        badge.setTextColor(getColorFromAttr(context, R.attr.colorAccent));
    }
}
