// Stands in for the TextClock backport library: a TextView with a ticking clock; setT(long) is the app's own.
package cz.calrafen.textclockbackport;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextClock extends TextView {
	/** 显示时间与本机时间之差 */
	private long mOffset;

	private final Runnable mTicker = new Runnable() {
		public void run() {
			removeCallbacks(this);
			long now = System.currentTimeMillis() + mOffset;
			setText(DateFormat.format("yyyy-MM-dd HH:mm:ss", now));
			postDelayed(this, 1000 - now % 1000);
		}
	};

	public TextClock(Context context) {
		this(context, null);
	}

	public TextClock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 显示 serverMillis 表示的时间，之后随本机时钟走 */
	public void setT(long serverMillis) {
		mOffset = serverMillis - System.currentTimeMillis();
		mTicker.run();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mTicker.run();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		removeCallbacks(mTicker);
	}
}
