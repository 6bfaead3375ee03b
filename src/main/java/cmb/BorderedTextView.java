package cmb;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that draws a one-pixel border on the sides chosen with {@link #setBorders}
 * (top, right, bottom, left, as in CSS), in the border colour, while the border is visible.
 */
public class BorderedTextView extends TextView {

	private final Paint borderPaint = new Paint();
	private boolean borderVisible = false;
	private boolean top = true;
	private boolean right = true;
	private boolean bottom = true;
	private boolean left = true;

	public BorderedTextView(Context context) {
		this(context, null);
	}

	public BorderedTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		borderPaint.setColor(Color.BLACK);
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth(1f);
	}

	public void setBorderColor(int color) {
		borderPaint.setColor(color);
		invalidate();
	}

	public void setBorderVisible(boolean visible) {
		borderVisible = visible;
		invalidate();
	}

	/** Which sides get a border: top, right, bottom, left. */
	public void setBorders(boolean top, boolean right, boolean bottom, boolean left) {
		this.top = top;
		this.right = right;
		this.bottom = bottom;
		this.left = left;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!borderVisible) {
			return;
		}
		float w = getWidth() - 1;
		float h = getHeight() - 1;
		if (top) {
			canvas.drawLine(0, 0, w, 0, borderPaint);
		}
		if (right) {
			canvas.drawLine(w, 0, w, h, borderPaint);
		}
		if (bottom) {
			canvas.drawLine(0, h, w, h, borderPaint);
		}
		if (left) {
			canvas.drawLine(0, 0, 0, h, borderPaint);
		}
	}
}
