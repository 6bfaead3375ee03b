package cmb.pb.util.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cmb.pb.util.zxing.camera.CameraManager;

/**
 * Lies over the camera preview: darkens everything outside the scan frame, draws the
 * frame's corners and a scan line that runs down the frame.
 */
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY = 20L;
	private static final int MASK_COLOR = 0x60000000;
	private static final int CORNER_COLOR = 0xFF00CC00;
	private static final int BORDER_COLOR = 0x80FFFFFF;
	private static final int LASER_COLOR = 0xFF00CC00;
	private static final int LASER_STEP = 5;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private int laserTop = -1;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
	}

	@Override
	public void onDraw(Canvas canvas) {
		CameraManager manager = CameraManager.get();
		Rect frame = manager == null ? null : manager.getFramingRect();
		if (frame == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setColor(BORDER_COLOR);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		canvas.drawRect(frame, paint);

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(CORNER_COLOR);
		int len = (int) (20 * density);
		int thick = Math.max(1, (int) (4 * density));
		canvas.drawRect(frame.left, frame.top, frame.left + len, frame.top + thick, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + len, paint);
		canvas.drawRect(frame.right - len, frame.top, frame.right, frame.top + thick, paint);
		canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + len, paint);
		canvas.drawRect(frame.left, frame.bottom - thick, frame.left + len, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - len, frame.left + thick, frame.bottom, paint);
		canvas.drawRect(frame.right - len, frame.bottom - thick, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - thick, frame.bottom - len, frame.right, frame.bottom, paint);

		if (laserTop < frame.top || laserTop >= frame.bottom - thick) {
			laserTop = frame.top;
		} else {
			laserTop += (int) (LASER_STEP * density);
		}
		paint.setColor(LASER_COLOR);
		int laserBottom = Math.min(laserTop + Math.max(1, (int) (2 * density)), frame.bottom);
		canvas.drawRect(frame.left + thick, laserTop, frame.right - thick, laserBottom, paint);

		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}

	/** Starts drawing the frame afresh (called when scanning starts). */
	public void drawViewfinder() {
		laserTop = -1;
		invalidate();
	}
}
