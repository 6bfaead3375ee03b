/*
 * Shows one page of favorites as a grid with gridlines, backed by a FavoriteAdapter built from a
 * FavoriteManager.PageDataMode. bindPages must run first: it stores the page data and installs the
 * adapter that setTouchHandler, enableEditMode and refresh cast and use. Touch events reach the
 * GridTouchHandler before the grid's own handling. setItemSelected keeps a cell's visibility and
 * the page data's selected flag in step.
 */
package cmb.pb.ui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cmb.AppUtils;
import cmb.FavoriteAdapter;
import cmb.FavoriteManager;
import cmb.GridTouchHandler;
import cmb.StringDecoder;

public class FavoritePageGridView extends GridlineView
{
    public static final int PAGE_LIMIT  = 27;
    public static final int COLUMN_COUNT = 3;
    public static final String EMPTY_TEXT = "";

    private Activity                        activity        = null;
    private FavoriteManager.PageDataMode    pageData        = null;
    private GridTouchHandler                touchHandler    = null;

    public FavoritePageGridView(Context context)
    {
        this(context, (AttributeSet) null);
    }

    public FavoritePageGridView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public FavoritePageGridView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        // The context must be an Activity, or this cast throws ClassCastException.
        this.activity = (Activity) context; 
        this.setGridlinesEnabled(true);
    }

    /**
     * bindPages builds a new adapter each time, and the handler reaches an adapter only here, so
     * call this after each bind.
     */
    public void setTouchHandler(GridTouchHandler handler) 
    {
        this.touchHandler = handler; 
        ((FavoriteAdapter)this.getAdapter()).setTouchHandler(this.touchHandler);
    }
    
    /**
     * A null data returns false and leaves the current adapter and page data in place.
     */
    public boolean bindPages(FavoriteManager.PageDataMode data, boolean isEdtMode, FavoriteViewPager.ViewMode viewMode) 
    {
        boolean binded = false;

        if (data != null)
        { 
            boolean isAlternateMode = (FavoriteViewPager.ViewMode.ALTERNATE == viewMode);
            this.pageData = data;  
            final FavoriteAdapter adapter = new FavoriteAdapter(activity, data, isEdtMode, isAlternateMode);
            this.setAdapter(adapter); 
            binded = true;
        }

        return binded;
    }
    
    public void enableEditMode() 
    {
        ((FavoriteAdapter)this.getAdapter()).setEditMode(true);
    }

    public void refresh() 
    {
        FavoriteAdapter adapter = ((FavoriteAdapter)this.getAdapter());
        adapter.notifyDataSetChanged();
    }

    public boolean setItemSelected(int position, boolean selected)
    {
        boolean result = false;
        // INVISIBLE rather than GONE keeps the cell's space, so the grid does not shift.
        int visible = (selected) ? View.VISIBLE: View.INVISIBLE;
        // Only on-screen rows have child views, so the position is made relative to the first
        // visible one: position 12 with first visible 9 gives child 3. Off-screen positions give
        // null, and false is returned with nothing changed.
        View vCell = this.getChildAt(position - this.getFirstVisiblePosition());

        if (vCell != null)
        {
            vCell.setVisibility(visible);
            pageData.setItemSelected(position, selected);
            result = true;
        }
		
		return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        switch (ev.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
            // Returning false on the down event, without calling super, declines the gesture, so
            // its later events are not delivered here; touchHandler must be set before any touch
            // arrives.
            if (!touchHandler.onDown(ev))
            {
                return false;
            }
            break;
        case MotionEvent.ACTION_MOVE: 
            AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
            touchHandler.onMove(ev);
            break;
        case MotionEvent.ACTION_CANCEL:
            touchHandler.onCancel();
            AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
            break;
        case MotionEvent.ACTION_UP:
            touchHandler.onUp(ev);
            AppUtils.logDebug(StringDecoder.toString(""), StringDecoder.toString(""));
            break;
        default:
            break;
        }

        return super.onTouchEvent(ev);
    }
}
