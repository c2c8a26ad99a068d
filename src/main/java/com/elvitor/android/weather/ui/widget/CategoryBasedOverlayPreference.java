/*
 * Dialog preference that lets the user pick one category of a single GeoOverlay and persists that
 * category's featureId string under its key. The constructor reads the overlay's type and
 * categories and looks up the display strings. When attached to the hierarchy, the persisted or
 * default id is resolved into the titles array and selectedCatIndex. The dialog shows the titles
 * as a single-choice list, and tapping an item closes it as a confirmation. onDialogClosed then
 * persists the choice, but only if the change listener accepts the OverlayCategory object, which
 * is passed instead of a string.
 */
package com.elvitor.android.weather.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.elvitor.android.weather.R;
import com.belronor.android.framework.settings.GeoOverlay;
import com.belronor.android.framework.settings.OverlayCategory;
import com.belronor.android.framework.ui.utils.ResourceUtils;
import com.belronor.android.framework.wxdata.geodata.helpers.GeoDataType;

import java.util.ArrayList;

public class CategoryBasedOverlayPreference extends DialogPreference {
	private static final String TAG = CategoryBasedOverlayPreference.class
			.getSimpleName();
	private ArrayList<OverlayCategory> categories;
	private String overlayTitle;
	private String exclusiveHint;
	private OverlayCategory selectedCategory;

	/**
	 * Stays -1 until a category matching the selected id is found; it is shared between the list
	 * dialog and onDialogClosed.
	 */
	int selectedCatIndex = -1;
	private GeoOverlay overlay;

	/**
	 * Display titles, kept parallel to categories so an index picks both a title and a category.
	 */
	String[] titles;
	private GeoDataType overlayType;

	public CategoryBasedOverlayPreference(final Context context,
			final GeoOverlay overlay) {
		super(context, null);

		this.overlay = overlay;

		init();
	}

	private void init() {
		overlayType = overlay.getType();
		categories = overlay.getCategories();
		overlayTitle = getOverlayTitle();
		exclusiveHint = getExclusiveHint();

		setLayoutResource(R.layout.category_overlay_item);
		initWidgetLayout();
	}

	private void initWidgetLayout() {
		int prefrenceDialogWidgetLayout;
		try {
			// Looks up the platform's internal preference_dialog layout by reflection; if that
			// fails, the error is logged and the default widget layout is kept.
			prefrenceDialogWidgetLayout = Class
					.forName("com.android.internal.R$layout")
					.getDeclaredField("preference_dialog").getInt(null);
			setWidgetLayoutResource(prefrenceDialogWidgetLayout);

		} catch (final Exception e) {
			Log.e(TAG, "initWidgetLayout: unable to init widget layout");
		}
	}

	@Override
	protected void onAttachedToHierarchy(final PreferenceManager preferenceManager) {
		super.onAttachedToHierarchy(preferenceManager);

		// With nothing stored, the overlay's default category id is used, or NONE's id when the
		// overlay has no default.
		String selectedCategoryId = getPersistedString(null);
		if (selectedCategoryId == null) {
			selectedCategoryId = getDefaultCategory().featureId;
		}

		final int catSize = categories.size();
		titles = new String[catSize];

		for (int i = 0; i < catSize; i++) {
			final OverlayCategory category = categories.get(i);
			final String categoryFeatureId = category.featureId;

			titles[i] = getCategoryTitle(categoryFeatureId);

			// If no category matches, selectedCategory and selectedCatIndex keep their previous
			// values, so the dialog may show no checked item.
			if (selectedCategoryId.equals(categoryFeatureId)) {
				selectedCategory = category;
				selectedCatIndex = i;
			}
		}

		// The title comes from the id itself, so it is set even when the id matches none of the
		// categories.
		setTitle(getCategoryTitle(selectedCategoryId));
	}

	@Override
	protected void onBindView(View view) {
		super.onBindView(view);

		final TextView overlayTitleView = (TextView) view
				.findViewById(R.id.co_overlay_title);
		if (overlayTitleView != null) {
			overlayTitleView.setText(overlayTitle);
		}

		final TextView categoryTitleView = (TextView) view
				.findViewById(R.id.co_category_title);
		if (categoryTitleView != null) {
			categoryTitleView.setText(getTitle());
		}

		final TextView exclusiveHintView = (TextView) view
				.findViewById(R.id.co_exclusive_hint);

		// The hint appears only for items after the first, and only when exclusiveHint is
		// non-null, which requires an exclusive overlay type.
		if (selectedCatIndex > 0 && exclusiveHint != null) {
			exclusiveHintView.setVisibility(View.VISIBLE);
			exclusiveHintView.setText(exclusiveHint);
		} else {
			exclusiveHintView.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);

		builder.setSingleChoiceItems(titles, selectedCatIndex,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog,
							final int which) {
						// Records a positive result, so closing the dialog through the dismiss
						// below counts as a confirmation.
						CategoryBasedOverlayPreference.this.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
						dialog.dismiss();
						selectedCatIndex = which;

						setTitle(titles[selectedCatIndex]);
					}
				});

		// Picking a list item confirms the choice, so no positive button is shown
		builder.setPositiveButton(null, null);
	}

	@Override
	protected void onDialogClosed(final boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			final OverlayCategory selectedCategory = categories
					.get(selectedCatIndex);

			// The change listener receives the OverlayCategory itself, which
			// OverlaysPreferenceCategory casts.
			if (selectedCategory != null && callChangeListener(selectedCategory)) {
				setSelected(selectedCategory);
			}
		}
	}

	@Override
	protected Object onGetDefaultValue(final TypedArray typedArray,
			final int index) {
		// The default comes from the overlay configuration; the XML attribute at the given index
		// is ignored.
		return getDefaultCategory().featureId;
	}

	/**
	 * Looks up a string named "overlay_" + type title + "_" + featureId, falling back to the raw
	 * featureId. A null id gives an empty title.
	 */
	private String getCategoryTitle(final String categoryFeatureId) {
		String title;

		if (categoryFeatureId == null) {
			title = "";
		} else {
			title = ResourceUtils.getString("overlay_" + overlayType.getTitle() + "_"
					+ categoryFeatureId, getContext());

			if (title == null) {
				title = (categoryFeatureId);
			}
		}
		return title;
	}

	private String getOverlayTitle() {
		String title;
		title = ResourceUtils.getString("overlay_" + overlayType.getTitle(),
				getContext());

		if (title == null) {
			title = "";
		}

		return title;
	}

	private String getExclusiveHint() {
		// Only exclusive overlay types get a hint, and it can still be null when the resource
		// lookup returns nothing.
		return overlayType.isExclusive() ? ResourceUtils.getString(
				"overlay_" + overlayType.getTitle() + "_hint", getContext())
				: null;
	}

	protected OverlayCategory getDefaultCategory() {
		final OverlayCategory cat = overlay.getDefaultCategory();

		return cat != null ? cat : OverlayCategory.NONE;
	}

	/**
	 * Keeps the in-memory selection in step with the persisted featureId.
	 */
	private void setSelected(OverlayCategory category) {
		selectedCategory = category;

		persistString(category.featureId);
	}

	public OverlayCategory getSelectedCategory() {
		return selectedCategory;
	}

}
