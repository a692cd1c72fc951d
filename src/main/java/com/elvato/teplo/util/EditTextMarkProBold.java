/*
 * An EditText that applies the bold font asset named by a string resource in each of its three
 * constructors, skipping this in the layout editor's edit mode.
 */
package com.elvato.teplo.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.elvato.teplo.R;

public class EditTextMarkProBold  extends EditText {

	/**
	 * Assigned only outside edit mode, so it stays null when the view is previewed in the layout
	 * editor.
	 */
	private Context context;

	public EditTextMarkProBold(Context context) {
		super(context);

		// The font is not loaded in the layout preview; the field stays unset there.
		if (!isInEditMode()) {
			this.context = context;
			// Reads the font file name from resources and loads it through the app's AssetManager;
			// this throws if no asset has that name.
			setTypeface(Typeface.createFromAsset(this.context.getAssets(), this.context.getString(R.string.font_name_markpro_bold)));
		}
	}

	public EditTextMarkProBold(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (!isInEditMode()) {
			this.context = context;
			setTypeface(Typeface.createFromAsset(this.context.getAssets(), this.context.getString(R.string.font_name_markpro_bold)));
		}
	}

	public EditTextMarkProBold(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (!isInEditMode()) {
			this.context = context;
			setTypeface(Typeface.createFromAsset(this.context.getAssets(), this.context.getString(R.string.font_name_markpro_bold)));
		}
	}
}
