/*
 * A FrameLayout that inflates pageitem_layout into itself on construction, attaching the inflated
 * views as its own children; only the single-argument constructor is provided.
 */
package com.talbemex.hyuvms.ui.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.talbemex.hyuvms.R;

public class PageItemView extends FrameLayout {

    private Context context;

	public PageItemView(Context context) {
		super(context);
		this.context = context;
		inflateLayout();
	}


	private void inflateLayout() {
		LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.pageitem_layout, this, true);
	}


}
