/*
 * A TextView that loads the bold font asset named by a string resource in every constructor,
 * except when rendered in the layout editor's edit mode.
 */
package com.elvato.teplo.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.elvato.teplo.R;

public class TextViewMarkProBold extends TextView {

	/**
	 * Holds the constructor's context only outside edit mode; it stays null in a layout preview.
	 */
	private Context context;

	public TextViewMarkProBold(Context context) {
		super(context);

		// Edit-mode previews skip the asset lookup and keep the default typeface.
		if (!isInEditMode()) {
			this.context = context;
			// The asset name comes from a string resource, so each constructor needs that resource
			// and a matching font file in assets.
			setTypeface(Typeface.createFromAsset(this.context.getAssets(), this.context.getString(R.string.font_name_markpro_bold)));
		}
	}

	public TextViewMarkProBold(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (!isInEditMode()) {
			this.context = context;
			setTypeface(Typeface.createFromAsset(this.context.getAssets(), this.context.getString(R.string.font_name_markpro_bold)));
		}
	}

	public TextViewMarkProBold(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (!isInEditMode()) {
			this.context = context;
			setTypeface(Typeface.createFromAsset(this.context.getAssets(), this.context.getString(R.string.font_name_markpro_bold)));
		}
	}
}
