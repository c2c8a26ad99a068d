/*
 * Dialog preference for choosing a map layer from the settings' layers, preceded by a "none" entry
 * whose URL is "NONE"; the persisted value is the layer's URL. init builds the layer list and its
 * adapter. onCreateView maps the persisted URL to a title and list index, or selects and persists
 * the none entry when nothing is stored. In the dialog, tapping a row marks a positive result and
 * closes it, and onDialogClosed then persists the URL, if the change listener accepts it, and
 * reports the layer name to analytics. clickedDialogEntryIndex is shared by the adapter's radio
 * drawing, the click handler and onDialogClosed.
 */
package com.elvitor.android.weather.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvitor.android.weather.R;
import com.elvitor.android.weather.ui.WeatherApp;
import com.belronor.android.framework.settings.Layer;
import com.belronor.android.framework.ui.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.Collection;

public class LayerSelectionPreference extends DialogPreference {

	/**
	 * Drawable state sets passed to setImageState to show each row's radio image as checked or
	 * unchecked.
	 */
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };
	private static final int[] UNCHECKED_STATE_SET = {};

	ArrayList<Layer> layers;
	private String value;
	private LayersListAdapter layersAdapter;

	/**
	 * Stays -1 until a row is chosen or a persisted URL is matched; onDialogClosed ignores a
	 * confirmation while it is negative.
	 */
	int clickedDialogEntryIndex = -1;

	/**
	 * Text color for rows whose layer has a logo resource; it is blue unless changed through the
	 * setter.
	 */
	int localLayerColorInt = Color.BLUE;

	public LayerSelectionPreference(final Context context,
			final AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public LayerSelectionPreference(final Context context,
			final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	@Override
	protected void onPrepareDialogBuilder(final AlertDialog.Builder builder) {
		super.onPrepareDialogBuilder(builder);

		builder.setAdapter(layersAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Set before the positive-result call so onDialogClosed reads the row that was
				// just tapped.
				clickedDialogEntryIndex = which;

				LayerSelectionPreference.this.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
				dialog.dismiss();

				final Layer layer = layers.get(which);
				setTitle(getLayerTitle(layer, getContext()));
			}
		});

		// Picking a list item confirms the choice, so no positive button is shown
		builder.setPositiveButton(null, null);
	}

	@Override
	protected void onDialogClosed(final boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult && clickedDialogEntryIndex >= 0 && layers != null) {

			final Layer layer = layers.get(clickedDialogEntryIndex);
			// The URL, not the name, is the persisted value; for the none entry it is "NONE".
			value = layer.getUrl();

			if (callChangeListener(value)) {
				setValue(value);

				getWeatherApp().getAnalyticsProvider().onLayerSelection(layer.getName());
			}
		}
	}

	@Override
	protected Object onGetDefaultValue(final TypedArray typedArray,
			final int index) {
		// The default value is the plain string from the XML attribute.
		return typedArray.getString(index);
	}

	private void init() {
		final WeatherApp weatherApp = (WeatherApp) getContext()
				.getApplicationContext();
		Collection<Layer> items = weatherApp.getSettingsAccessor().getLayers().values();
		
		// The extra slot holds the none entry at index 0; the other layers follow in the order the
		// settings map returns them.
		layers = new ArrayList<Layer>(items.size() +1);
		layers.add(getNoneLayer());
		layers.addAll(items);
		
		layersAdapter = new LayersListAdapter(getContext(),
				R.layout.layer_selection_item_layout,
				android.R.id.text1,
				layers);
	}
	
	private Layer getNoneLayer() {
		Layer none = new Layer();
		none.setName(getContext().getString(R.string.settings_none_layer_selected));
		none.setUrl("NONE");
		
		return none;
	}

	@Override
	protected View onCreateView(final ViewGroup parent) {
		String value = getPersistedString(null);

		if (value != null) {
			// If no layer's URL equals the stored value, the title and clickedDialogEntryIndex are
			// left unchanged.
			for (final Layer layer : layers) {
				String url = layer.getUrl();

				if (value.equals(url)) {
					setTitle(getLayerTitle(layer, getContext()));
					clickedDialogEntryIndex = layers.indexOf(layer);
					
					break;
				}
			}
		} else {
			// Nothing stored yet: the none entry at index 0 is selected and "NONE" is persisted as
			// the value.
			final Layer layer = layers.get(0);

			String url = layer.getUrl();

			setTitle(getLayerTitle(layer, getContext()));
			setValue(url);
			clickedDialogEntryIndex = 0;
		}

		return super.onCreateView(parent);
	}

	/**
	 * Looks up a string named "layer_" + URL, for example "layer_NONE" for the none entry, and
	 * falls back to the layer's name.
	 */
	static String getLayerTitle(Layer layer, Context context) {
		String title;
		title = ResourceUtils.getString("layer_" + layer.getUrl(), context);

		if (title == null) {
			title = layer.getName();
		}

		return title;
	}

	public int getLocalLayerColorInt() {
		return localLayerColorInt;
	}

	public void setLocalLayerColorInt(int localLayerColorInt) {
		this.localLayerColorInt = localLayerColorInt;
	}

	private void setValue(final String value) {
		this.value = value;
		persistString(value);
	}

	private WeatherApp getWeatherApp() {
		return (WeatherApp) getContext().getApplicationContext();
	}

	public class LayersListAdapter extends ArrayAdapter<Layer> {
		
		/**
		 * Holds the text colors of the first row drawn, so rows without a logo can be reset after
		 * a recycled view was tinted.
		 */
		private ColorStateList colors;

		public LayersListAdapter(Context context, int resource,
				int textViewResourceId, ArrayList<Layer> layers) {
			super(context, resource, textViewResourceId, layers);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The row layout's root is cast to LinearLayout; the base adapter fills text1 with
			// toString, which is replaced just below.
			LinearLayout v = (LinearLayout) super.getView(position, convertView, parent);
			
			final Layer layer = layers.get(position);
			final TextView t = (TextView) v.findViewById(android.R.id.text1);
			t.setText(getLayerTitle(layer, getContext()));
			
			if (colors == null) {
				colors = t.getTextColors();
			}

			final ImageView radio = (ImageView) v.findViewById(R.id.select_layer_radio_image);
			final ImageView logo = (ImageView) v.findViewById(R.id.select_layer_logo);
			
			// The radio image is redrawn on every row bind, so recycled rows never keep a stale
			// checked state.
			if (position == clickedDialogEntryIndex) {
				radio.setImageState(CHECKED_STATE_SET, false);
			} else {
				radio.setImageState(UNCHECKED_STATE_SET, false);
			}

			// A logo resource id above zero counts as present; such rows get the logo and the
			// local layer color.
			if (layer.getLogoNameResource() > 0) {
				t.setTextColor(localLayerColorInt);

				logo.setImageResource(layer.getLogoNameResource());
				logo.setVisibility(View.VISIBLE);
			} else {
				logo.setVisibility(View.GONE);
				t.setTextColor(colors);
			}

			return v;
		}
	}
}
