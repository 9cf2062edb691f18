/*
 * A quantity editor with minus and add buttons around an EditText and a stock label. It keeps the
 * number in mValue within mMin..mMax. Button clicks, typed text, setValue and setMax each update
 * mValue and then set which buttons are enabled. A TextWatcher checks typed text, so setText calls
 * in code also pass through it. mValue is always updated before those calls, so the watcher sees
 * an equal number and returns early. The listener gets old and new values for clicks and valid
 * typed values, never for setValue or setMax.
 */
package com.example.csmall.ui.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.csmall.LogHelper;
import com.example.csmall.R;
import com.example.csmall.Util.ToastUtil;

/**
 * 自定义NumberPicker
 */
public class NumberPicker extends RelativeLayout {
	private static final String TAG = "NumberPicker";
	private int mValue = 1;
	private int mMax = 999;
	private int mMin = 1;
	/**
	 * Set to false by setMax when max is below mMin. The add click then stops disabling its button
	 * at mMax.
	 */
	private boolean mMaxFinite = true;
	private boolean mValid = true;
	private EditText etNumber;
	private TextView tvStorage;
	Button btnMinus;
	Button btnAdd;
	private OnValueChangeListener mExValueListener;

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		etNumber.setEnabled(enabled);
		// Re-enabling only turns on buttons that have room to move. A button sitting at a bound
		// keeps whatever state it already had.
		if (enabled) {
			if (mValue < mMax) {
				btnAdd.setEnabled(true);
			}
			if (mValue > mMin) {
				btnMinus.setEnabled(true);
			}
		} else {
			btnMinus.setEnabled(false);
			btnAdd.setEnabled(false);
		}
	}

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_numberpicker, this,
				true);

		btnMinus = (Button) findViewById(R.id.btn_np_minus);
		btnAdd = (Button) findViewById(R.id.btn_np_add);
		etNumber = (EditText) findViewById(R.id.et_np_number);
		tvStorage = (TextView) findViewById(R.id.tv_np_max);
		btnMinus.setOnClickListener(mClickListener);
		btnAdd.setOnClickListener(mClickListener);
		etNumber.setText(String.valueOf(mValue));
		etNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String sValue = s.toString();
				try {
					int iValue = Integer.parseInt(sValue);
					// Equal values are skipped, which keeps the setText calls below and in the
					// other paths from re-running this logic.
					if (iValue != mValue) {
						if (iValue >= mMin && iValue <= mMax) {
							int oldValue = mValue;
							mValue = iValue;
							if (mExValueListener != null) {
								mExValueListener.onValueChange(
										NumberPicker.this, oldValue, mValue);
							}
						} else {
							// Out-of-range input resets to mMin, not to the nearest bound. With
							// range 1..999, typing 0 or 5000 both give 1, and no listener is
							// called.
							mValue = mMin;
							ToastUtil.show("数字超出界限");
							etNumber.setText(String.valueOf(mValue));
						}
						btnAdd.setEnabled(mValue < mMax);
						btnMinus.setEnabled(mValue > mMin);
					}
				} catch (NumberFormatException e) {
					LogHelper.d(TAG, e.toString());
				}
			}
		});
		// With the defaults (value 1, range 1..999), only the minus button starts disabled.
		if (mValue == mMax) {
			btnAdd.setEnabled(false);
		}
		if (mValue == mMin) {
			btnMinus.setEnabled(false);
		}
	}

	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_np_add:
				// There is no range check here; the buttons' enabled states are the only guard.
				mValue++;
				etNumber.setText(String.valueOf(mValue));
				if (!btnMinus.isEnabled() && mValue > mMin) {
					btnMinus.setEnabled(true);
				}
				// While mMaxFinite is false, the add button stays enabled past mMax.
				if (mMaxFinite && mValue >= mMax) {
					btnAdd.setEnabled(false);
				}
				if (mExValueListener != null) {
					// The old value is rebuilt as mValue - 1 because each click moves by exactly
					// one.
					mExValueListener.onValueChange(NumberPicker.this,
							mValue - 1, mValue);
				}
				break;
			case R.id.btn_np_minus:
				mValue--;
				etNumber.setText(String.valueOf(mValue));
				if (!btnAdd.isEnabled() && mValue < mMax) {
					btnAdd.setEnabled(true);
				}
				if (mValue <= mMin) {
					btnMinus.setEnabled(false);
				}
				if (mExValueListener != null) {
					mExValueListener.onValueChange(NumberPicker.this,
							mValue + 1, mValue);
				}
				break;
			default:
				break;
			}
		}
	};

	public void setStorageInvisible() {
		tvStorage.setVisibility(View.GONE);
	}

	public void setOnValueChangeListener(OnValueChangeListener l) {
		this.mExValueListener = l;
	}

    /**
     * @return 商品数量编辑器的值
     */
	public int getValue() {
		// Returns 0 while setMax's last maximum is below mMin.
		return mValid ? mValue : 0;
	}

	/**
	 * Out-of-range counts are only logged; the field and buttons stay unchanged.
	 */
	public void setValue(int count) {
		if (count >= mMin && count <= mMax) {
			mValue = count;
			etNumber.setText(String.valueOf(mValue));
			if (mValue < mMax) {
				btnAdd.setEnabled(true);
			} else {
				btnAdd.setEnabled(false);
			}
			if (mValue > mMin) {
				btnMinus.setEnabled(true);
			} else {
				btnMinus.setEnabled(false);
			}
		} else {
			LogHelper.e(TAG, "mMin:" + mMin + " ,mMAx:" + mMax + " ,value:"
					+ count);
		}
	}

	/**
	 * mMax is stored even when invalid. A valid max clamps mValue down: with value 5, setMax(3)
	 * shows 3 and disables add, while setMax(10) re-enables add. The minus button is not
	 * re-enabled here.
	 */
	public void setMax(int max) {
		if (max < mMin) {
			LogHelper.e(TAG, "max < mMin");
			mValid = false;
		} else {
			mValid = true;
		}
		mMax = max;
		if (!mValid) {
			mMaxFinite = false;
			// An invalid max only changes the label; mValue and the buttons are left untouched.
			tvStorage.setText("无货");
		} else {
			mMaxFinite = true;
			tvStorage.setText(String.format("库存%d件", max));
			if (mValue >= mMax) {
				mValue = mMax;
				etNumber.setText(String.valueOf(mValue));
				btnAdd.setEnabled(false);
				if (mValue <= mMin) {
					btnMinus.setEnabled(false);
				}
			} else {
				btnAdd.setEnabled(true);
			}
		}
	}

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker numberPicker, int oldValue, int newValue);
	}
}
