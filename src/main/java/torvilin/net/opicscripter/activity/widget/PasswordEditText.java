/*
 * An EditText for passwords that draws an eye icon at its end side and toggles masking when that
 * icon is tapped. init() masks the text and places the icon through
 * setCompoundDrawablesWithIntrinsicBounds, which passes through the overridden
 * setCompoundDrawables; that override remembers the end-side drawable so onTouchEvent knows a hit
 * area exists. An optional linked confirm field is masked and unmasked along with this one, but it
 * has no icon and handles touches normally. The shown/hidden flag is saved in a Bundle around the
 * superclass state.
 */
package torvilin.net.opicscripter.activity.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import torvilin.net.opicscripter.R;
import torvilin.net.opicscripter.application.JHApplication;
import torvilin.net.opicscripter.util.LOG;

public class PasswordEditText extends AppCompatEditText
{
	/**
	 * Key in the saved Bundle for the shown/hidden flag; the superclass state goes under
	 * SUPER_STATE_KEY.
	 */
	private static final String IS_SHOWING_PASSWORD_STATE_KEY  = "IS_SHOWING_PASSWORD_STATE_KEY";
	private static final String SUPER_STATE_KEY 			   = "SUPER_STATE_KEY";
	private Drawable drawableEnd;
	private boolean isShowingPassword = false;
	private boolean leftToRight = true;
	private PasswordEditText confirmEditText;
	/**
	 * Index into getCompoundDrawables(), which returns left, top, right, bottom, so 2 is the right
	 * slot.
	 */
	private final int DRAWABLE_RIGHT = 2;
	private int visibilityIndicatorShow;
	private int visibilityIndicatorHide;
	private int mDefaultHintColor;
	private boolean isEnable = true;
	private boolean isConfirmEditText;
	
	public PasswordEditText(Context context)
	{
		super(context);
		init();
	}

	public PasswordEditText(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public PasswordEditText(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		// The dark eye is drawn while masked and the orange eye while unmasked.
		visibilityIndicatorShow = R.drawable.btn_eye_dark_sm;
		visibilityIndicatorHide = R.drawable.btn_eye_orange_sm;
		leftToRight = isLeftToRight();
		setMaxLines(1);
		setSingleLine(true);
		setPrivateImeOptions("defaultInputmode=english");
		isShowingPassword = false;
		maskPassword();
		setSaveEnabled(true);
		// Must run after leftToRight is set, since it picks the left or right slot from it.
		showPasswordVisibilityIndicator(true);
		setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		// Kept so setEnabled(true) can restore the hint color after a disabled grey.
		mDefaultHintColor = getHintTextColors().getDefaultColor();
		setLongClickable(false);
	}

	private boolean isLeftToRight()
	{
		// Layout direction only exists from API 17 on, so earlier devices are treated as
		// left-to-right.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
			return true;
		int direction = getResources().getConfiguration().getLayoutDirection();
		return direction != View.LAYOUT_DIRECTION_RTL;
	}

	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom)
	{
		// Only a non-null drawable on the end side is recorded, so a later call with null there
		// keeps the previous drawableEnd.
		if (leftToRight && (right != null))
		{
			this.drawableEnd = right;
		} else if (!leftToRight && (left != null))
		{
			this.drawableEnd = left;
		}
		super.setCompoundDrawables(left, top, right, bottom);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		LOG.d("PasswordEditText", "onTouchEvent");
		// The confirm field and a disabled field skip icon handling entirely.
		if (isConfirmEditText || !isEnable){
			return super.onTouchEvent(event);
		}

		if (drawableEnd != null)
		{
			int compoundPaddingRight = getCompoundPaddingRight();
			// A hit is a touch inside the end compound padding. With width 600 and right padding
			// 80, any x of 520 or more counts in left-to-right layouts. In right-to-left layouts
			// the test is x at or below the left padding.
			if ((leftToRight && (((int) event.getX()) >= (this.getWidth() - compoundPaddingRight))) || (!leftToRight && ((int) event.getX()) <= this.getCompoundPaddingLeft()))
			{
				if (event.getAction() == MotionEvent.ACTION_DOWN)
				{
					// Consuming DOWN keeps the gesture with this view so the matching UP arrives
					// here.
					return true;
				} else if (event.getAction() == MotionEvent.ACTION_UP)
				{
					togglePasswordVisibility();
					// The UP is turned into CANCEL before super sees it, so the tap toggles
					// without being handled as a normal tap on the text.
					event.setAction(MotionEvent.ACTION_CANCEL);
				}
			}
		}
		return super.onTouchEvent(event);
	}

	private void showPasswordVisibilityIndicator(boolean show)
	{
		Drawable drawables[] = getCompoundDrawables();
		Drawable left = drawables[0];
		Drawable top = drawables[1];
		Drawable right = drawables[DRAWABLE_RIGHT];
		Drawable bottom = drawables[3];
		if (show)
		{
			Drawable showIndicator = null;
			// The icon reflects the state the field is in now, so callers must update
			// isShowingPassword before calling this.
			if (this.isShowingPassword)
			{
				showIndicator = ContextCompat.getDrawable(getContext(), visibilityIndicatorHide);
			}
			else
				showIndicator = ContextCompat.getDrawable(getContext(), visibilityIndicatorShow);
			// mutate() gives this view its own drawable state, so the alpha changes in setEnabled
			// do not reach other users of the same resource.
			showIndicator.mutate();
			if (this.leftToRight)
			{
				setCompoundDrawablesWithIntrinsicBounds(left, top, showIndicator, bottom);
			}
			else
				setCompoundDrawablesWithIntrinsicBounds(showIndicator, top, right, bottom);
		}
		else if (this.leftToRight)
		{
			setCompoundDrawablesWithIntrinsicBounds(left, top, null, bottom);
		}
		else
			setCompoundDrawablesWithIntrinsicBounds(null, top, right, bottom);
	}

	private void unmaskPassword()
	{
		if (confirmEditText != null)
		{
			// A null transformation shows plain text in both this field and the linked one.
			confirmEditText.setTransformationMethod(null);
		}
		setTransformationMethod(null);
	}

	private void maskPassword()
	{
		if (confirmEditText != null)
		{
			confirmEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
		}
		setTransformationMethod(PasswordTransformationMethod.getInstance());
	}

	@Override
	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		isEnable = enabled;
		Drawable[] compoundDrawables = getCompoundDrawables();
		// Each present compound drawable, including the eye icon, is dimmed or restored along with
		// the enabled state.
		for (Drawable compoundDrawable : compoundDrawables) {
			if (compoundDrawable != null)
				setAlphaBlending(compoundDrawable , !enabled);
		}
		if(enabled)
			setHintTextColor(mDefaultHintColor);
		else
			setHintTextColor(getColor(R.color.charcoal_grey_20));
	}

	public void setAlphaBlending(Drawable compoundDrawable , boolean isDim)
	{
		// A disabled field has its drawables dimmed to alpha 50 out of 255.
		if(isDim)
			compoundDrawable.setAlpha(50);
		else
			compoundDrawable.setAlpha(255);
	}

	public int getColor(int id)
	{
		// API 23 and later go through ContextCompat; older ones use Resources.getColor. Both read
		// from the application context.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			return ContextCompat.getColor(JHApplication.context,id);
		}
		else
			return JHApplication.context.getResources().getColor(id);
	}

	public void togglePasswordVisibility()
	{
		// The selection of whichever field has focus is read before the mask change and set again
		// afterwards, so the cursor ends where it was.
		int selectionStart = getSelectionStart();
		int selectionEnd = getSelectionEnd();
		if ((confirmEditText != null) && (confirmEditText.hasFocus()))
		{
			selectionStart = confirmEditText.getSelectionStart();
			selectionEnd = confirmEditText.getSelectionEnd();
		}
		if (isShowingPassword)
		{
			maskPassword();
		}
		else
			unmaskPassword();
		if ((confirmEditText != null) && (confirmEditText.hasFocus()))
		{
			confirmEditText.setSelection(selectionStart, selectionEnd);
		}
		else
			setSelection(selectionStart, selectionEnd);
		// The flag flips only after masking, and the icon is redrawn from the new value.
		this.isShowingPassword = (!this.isShowingPassword);
		showPasswordVisibilityIndicator(true);
	}

	public void setTogglePasswordVisibility(boolean vis)
	{
		// The flag is set first so the icon and the mask both follow the requested state.
		isShowingPassword = vis;
		showPasswordVisibilityIndicator(true);
		if (isShowingPassword)
		{
			unmaskPassword();
		}
		else
			maskPassword();
	}

	public void setConfirmEditText(PasswordEditText editText)
	{
		// editText must not be null; it is used at once. It takes this field's mask state at the
		// next mask or unmask call.
		this.confirmEditText = editText;
		confirmEditText.showPasswordVisibilityIndicator(false);
		confirmEditText.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		confirmEditText.isConfirmEditText = true;
	}

	@Override
	protected void finalize() throws Throwable
	{
		drawableEnd = null;
		super.finalize();
	}


	@Override
	public Parcelable onSaveInstanceState()
	{
		// The returned Bundle holds both the superclass state and the flag, and
		// onRestoreInstanceState unwraps it the same way.
		Bundle bundle = new Bundle();
		Parcelable superState = super.onSaveInstanceState();
		bundle.putParcelable(SUPER_STATE_KEY, superState);
		bundle.putBoolean(IS_SHOWING_PASSWORD_STATE_KEY, this.isShowingPassword);
		return bundle;
	}

	@Override
	public void onRestoreInstanceState(Parcelable state)
	{
		if (state instanceof Bundle)
		{
			Bundle bundle = (Bundle) state;
			this.isShowingPassword = bundle.getBoolean(IS_SHOWING_PASSWORD_STATE_KEY, false);
			// init() has already masked the field, so only the shown case needs action.
			if (this.isShowingPassword)
			{
				unmaskPassword();
			}
			state = bundle.getParcelable(SUPER_STATE_KEY);
		}
		super.onRestoreInstanceState(state);
	}



}
