package app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

/**
 * A grid of a set number of columns that shows all its rows (it sits inside a list or a scroll
 * view), with optional lines between its cells and under its last row.
 */
public class ColumnGridView extends GridView {

    private final Paint linePaint = new Paint();
    private int columnNum = 1;
    private boolean showGridline = false;
    private boolean showLastRowLine = false;

    public ColumnGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xFFE5E5E5);
        linePaint.setStrokeWidth(2);
    }

    /** The number of columns that the lines are drawn for. */
    public void setCloumnNum(int columnNum) {
        this.columnNum = Math.max(1, columnNum);
    }

    public void setShowGridline(boolean show) {
        showGridline = show;
    }

    public void setShowLastRowLine(boolean show) {
        showLastRowLine = show;
    }

    /** Lays the cells out again in the set number of columns, after the adapter is set. */
    public void layoutColumns() {
        setNumColumns(columnNum);
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // as tall as all its rows
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        int count = getChildCount();
        if (!showGridline || count == 0) {
            return;
        }
        int rows = (count + columnNum - 1) / columnNum;
        for (int i = 0; i < count; i++) {
            View cell = getChildAt(i);
            if ((i + 1) % columnNum != 0) {
                canvas.drawLine(cell.getRight(), cell.getTop(), cell.getRight(), cell.getBottom(), linePaint);
            }
            if (i / columnNum < rows - 1 || showLastRowLine) {
                canvas.drawLine(cell.getLeft(), cell.getBottom(), cell.getRight(), cell.getBottom(), linePaint);
            }
        }
    }
}
