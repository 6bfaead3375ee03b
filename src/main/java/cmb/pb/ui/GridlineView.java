/*
 * A GridView that, when enabled, draws light gray separator lines over its children after normal
 * drawing. Line spacing comes from the first child's measured size plus a one-dp border. Row lines
 * start at the first visible child's bottom and repeat one item height apart. Gridlines stay off
 * until setGridlinesEnabled(true) is called, and that setter does not request a redraw itself.
 */
package cmb.pb.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;

public class GridlineView extends GridView
{
	// change this to reflect the number of columns in your grid
	public static final int columnCount = 3;
	
	private Paint gridPaint = new Paint();
	private boolean gridlinesEnabled = false;
	
	public GridlineView(Context context) 
	{
		this(context, null);
	}

	public GridlineView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}
	
	public GridlineView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setGridlinesEnabled(boolean gridlinesEnabled_)
	{
		gridlinesEnabled = gridlinesEnabled_;		
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas_)
	{
		super.dispatchDraw(canvas_);

		if( gridlinesEnabled )
		{
			int numColumns = columnCount;
			int numRows = 0;
			
			int childCount = getChildCount();
			DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
			DisplayMetrics metricsAlt = getContext().getResources().getDisplayMetrics();
			
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			
			// One dp in pixels, rounded; at density 2.0, (int)(2.0 + 0.5) gives 2.
			int borderSize = (int)(metrics.density * 1 + 0.5);
			
			int itemWidth = 0;
			int itemHeight = 0;
			
			if( childCount > 0 )
			{
				View child = getChildAt(0);
			
				if( child == null )
					return;
				
				itemWidth = child.getMeasuredWidth() + borderSize;
				itemHeight = child.getMeasuredHeight() + borderSize;
			}
			else
				return;
			
			gridPaint.setColor(0xFFE5E5E5);
			gridPaint.setStrokeWidth(2);
			
			int bottom = 0;
			
			// Rounds up: 7 children in 3 columns gives 2, then 3 rows.
			numRows = childCount / numColumns;
			
			if( childCount % numColumns > 0 )
				numRows++;
			
			bottom = numRows * itemHeight;
			
			// Extends lines to the last whole item fitting the view: height 500 and itemHeight 120
			// give 480.
			if( bottom < height)
				bottom = height / itemHeight * itemHeight;
			
			for(int col=1; col<numColumns; col++)
			{
				int x = itemWidth * col;
				
				x -= borderSize;
				
				canvas_.drawLine(x, 0, x, bottom - borderSize, gridPaint);
			}
			
			// child views are indexed from the first visible item
			int rowBottom = getChildAt(0).getBottom();
			int row=0;
	
			// Keeps drawing until both the row count and the bottom are reached.
			while(row<numRows || rowBottom<bottom)
			{
				canvas_.drawLine(0, rowBottom, width, rowBottom, gridPaint);
				rowBottom += itemHeight;
				row++;
			}
		}
	}
}
