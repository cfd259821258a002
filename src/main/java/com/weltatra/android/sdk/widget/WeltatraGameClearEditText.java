/*
 * An EditText with a clear button drawn as its right compound drawable. The button appears only
 * while the field has focus and contains text, and tapping it empties the field. The focus
 * listener and the text watcher both call setClearIconVisible, and they share the focused flag.
 */
package com.weltatra.android.sdk.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.weltatra.android.sdk.util.ActivityHelper;

public class WeltatraGameClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {
	private Drawable clearIcon;
	private boolean focused;

	public WeltatraGameClearEditText(Context context) {
		this(context, null);
	}

	public WeltatraGameClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public WeltatraGameClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initClearIcon();
	}

	private void initClearIcon() {
		// Index 2 is the right-hand drawable. One set in XML is kept, and the bundled clear image
		// is loaded only when none is set.
		clearIcon = getCompoundDrawables()[2];
		if (clearIcon == null)
			clearIcon = getResources().getDrawable(ActivityHelper.getImageResId("weltatra_edit_btn_clear"));
		// Bounds must be set because setCompoundDrawables draws each drawable at its own bounds
		// instead of its intrinsic size.
		clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
		setClearIconVisible(false);
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (getCompoundDrawables()[2] != null) {
				// A tap counts when x lies between the start of the right padding area and the
				// inner padding edge. For example, with width 300, total right padding 60 and
				// right padding 10, x must fall in (240, 290).
				boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight()) && (event.getX() < ((getWidth() - getPaddingRight())));
				if (touchable) {
					// Clearing the text fires onTextChanged with length 0, which hides the icon.
					// The event still goes to super afterwards.
					this.setText("");
				}
			}
		}

		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.focused = hasFocus;
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	public void setClearIconVisible(boolean visible) {
		Drawable right = visible ? clearIcon : null;
		setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Because of the focused check, text set while the field lacks focus never shows the icon.
		if (focused)
			setClearIconVisible(s.length() > 0);
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
