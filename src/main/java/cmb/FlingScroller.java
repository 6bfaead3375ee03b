package cmb;

/** The scroller that moves a DrumPicker column after a fling (OverScroller's members of that name). */
public interface FlingScroller {

	void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY);

	boolean computeScrollOffset();

	int getCurrY();

	void forceFinished(boolean finished);
}
