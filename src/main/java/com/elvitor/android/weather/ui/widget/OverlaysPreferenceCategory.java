/*
 * Preference category that, on attaching, builds one child preference per configured GeoOverlay.
 * Category-based types get a CategoryBasedOverlayPreference and the other types get a
 * CheckBoxPreference, each keyed by a string prefix plus the type id. Exclusive category
 * preferences control the checkboxes: any selected category other than NONE disables all of them.
 * checkDependencies sets this state once all children are added, and onPreferenceChange updates it
 * on each user change. areDependentEnabled holds the last applied state.
 */
package com.elvitor.android.weather.ui.widget;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.elvitor.android.weather.R;
import com.elvitor.android.weather.ui.WeatherApp;
import com.belronor.android.framework.settings.GeoOverlay;
import com.belronor.android.framework.settings.OverlayCategory;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.wxdata.geodata.helpers.GeoDataType;

import java.util.ArrayList;

public class OverlaysPreferenceCategory extends PreferenceCategory implements
		Preference.OnPreferenceChangeListener {

	/**
	 * Category preferences whose type is exclusive; only their changes can enable or disable the
	 * checkboxes.
	 */
	private final ArrayList<CategoryBasedOverlayPreference> exclusivePreferences = new ArrayList<CategoryBasedOverlayPreference>();
	/**
	 * Every checkbox preference built here; all of them are enabled or disabled together.
	 */
	private final ArrayList<CheckBoxPreference> dependentPreferences = new ArrayList<CheckBoxPreference>();
	private boolean areDependentEnabled;
	private ArrayList<GeoOverlay> overlays;

	public OverlaysPreferenceCategory(final Context context,
			final AttributeSet attrs) {
		super(context, attrs);
	}

	public OverlaysPreferenceCategory(final Context context,
			final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
		super.onAttachedToHierarchy(preferenceManager);
		
		final Context context = getContext();
		final WeatherApp weatherApp = (WeatherApp) context.getApplicationContext();
		overlays = new ArrayList<GeoOverlay>(weatherApp.getSettingsAccessor().getOverlays().values());
		
		for (final GeoOverlay overlay : overlays) {
			final GeoDataType type = overlay.getType();
			
			if (type.isCategoryBased()) {
				final CategoryBasedOverlayPreference preference = new CategoryBasedOverlayPreference(
						getContext(), overlay);

				String key = context.getString(R.string.overlay_cat_key_prefix)
						+ type.getId();
				preference.setKey(key);
				// Adding the preference attaches it to the hierarchy, which resolves its selected
				// category before checkDependencies reads it.
				addPreference(preference);
				preference.setOnPreferenceChangeListener(this);

				if (type.isExclusive()) {
					exclusivePreferences.add(preference);
				}
			} else {
				final CheckBoxPreference preference = new CheckBoxPreference(
						getContext());
				preference
						.setKey(context.getString(R.string.overlay_key_prefix)
								+ type.getId());
				// The checkbox defaults to the overlay's on-by-default flag until the user changes
				// it.
				preference.setDefaultValue(overlay.isOnByDefault());

				String title = ResourceUtils.getString("overlay_"
						+ type.getTitle(), context);
				if (title == null) {
					title = overlay.getName();
				}
				
				preference.setTitle(title);
				addPreference(preference);

				dependentPreferences.add(preference);
			}
		}
		
		checkDependencies();
	}
	
	@Override
	public boolean onPreferenceChange(Preference preference,
			Object newValue) {
		// The cast holds because this listener is registered only on
		// CategoryBasedOverlayPreference, which passes an OverlayCategory.
		final OverlayCategory newCategory = (OverlayCategory) newValue;
		
		if (exclusivePreferences.contains(preference)) {
			// Choosing NONE, or a category that is null, enables the checkboxes; any other
			// category disables them.
			boolean enable = !isPreferenceEnabled(newCategory);

			// Skips the loop over the checkboxes when they are already in the requested state.
			if (enable != areDependentEnabled) {
				setDependentEnabled(enable);
			}
		}

		// Always accepts the change, so the category preference goes on to persist it.
		return true;
	}
	
	private void checkDependencies() {
		for (CategoryBasedOverlayPreference ecbp : exclusivePreferences) {
			final OverlayCategory selectedCategory = ecbp.getSelectedCategory();

			// The first exclusive preference with a real category disables every checkbox and ends
			// the check.
			if (isPreferenceEnabled(selectedCategory)) {
				setDependentEnabled(false);
				return;
			}
		}

		setDependentEnabled(true);
	}

	private boolean isPreferenceEnabled(OverlayCategory category) {
		// Categories are compared by featureId, so any category carrying NONE's id counts as not
		// enabled.
		return category != null && !OverlayCategory.NONE.featureId.equals(category.featureId);
	}

	private void setDependentEnabled(boolean areEnabled) {
		for (final CheckBoxPreference depPref : dependentPreferences) {
			depPref.setEnabled(areEnabled);
		}

		areDependentEnabled = areEnabled;
	}

}
