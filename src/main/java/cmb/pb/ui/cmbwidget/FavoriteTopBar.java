/*
 * Shows favorite entries as a row of tappable items and cycles the bar's background among three
 * drawables. Each entry's key is looked up in FavoriteManager's name list, and the XML child at
 * the same position supplies the item's name, description and logo key. The logo comes from a
 * bundled drawable if one matches, else from image bytes stored in PrefStore, else a default icon
 * while a download is queued. Clicks forward the event to the host, so the context must be an
 * Activity and, for clicks, a NewFavoriteActivity. The background index is restored from
 * preferences at construction, advanced on each pull-down refresh, and written back only when
 * saveCurrentIndex is called.
 */
package cmb.pb.ui.cmbwidget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cmb.pb.R;
import cmb.pb.lu.DownloadManager;
import cmb.pb.ui.NewFavoriteActivity;
import cmb.AppState;
import cmb.StringDecoder;
import cmb.PrefStore;
import cmb.FavoriteManager;
import cmb.AppUtils;
import cmb.XmlUtils;

import java.util.Hashtable;
import java.util.List;

import org.dom4j.Element;

public class FavoriteTopBar extends LinearLayout implements PullDownRefreshLayout.OnRefreshListener {
    /**
     * Maps a full logo key to its resolved drawable id and is shared by all instances. Only hits
     * with id > 0 are stored, so a key with no drawable is looked up again on every call.
     */
    protected static Hashtable<String, Integer> resourceIdCache = new Hashtable<String, Integer>();

    /**
     * Backgrounds chosen by currentIndex; its length bounds every index check in this class.
     */
    private static Integer[] backgroundIds = new Integer[]{R.drawable.favorite_topbar_bg_blue,
            R.drawable.favorite_topbar_bg_green, R.drawable.favorite_topbar_bg_orange};

    /**
     * Host taken from the constructor context. It inflates the item views and, cast to
     * NewFavoriteActivity, receives item clicks.
     */
    private Activity activity = null;

    private View contentView = null;

    public FavoriteTopBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (Activity)context;
        // Restores the last saved background at construction; loadSavedIndex already limits the
        // value to a valid index, so setCurrentIndex applies it.
        int currentIndex = loadSavedIndex();
        setCurrentIndex(currentIndex);
    }

    public FavoriteTopBar(Context context) {
        super(context);
        activity = (Activity)context;
        int currentIndex = loadSavedIndex();
        setCurrentIndex(currentIndex);
    }

    /**
     * A null list is ignored. Each item can still be skipped by addItem's own checks, so fewer
     * views than items may be added.
     */
    public void addItems(List<FavoriteManager.FavoriteEvent> itemList) {
        if (itemList == null) {
            return;
        }
        for (FavoriteManager.FavoriteEvent item : itemList) {
            addItem(item);
        }
    }

    /**
     * Reads the stored index as a string. An empty value, a non-number (the NumberFormatException
     * is swallowed) or a value outside 0..2 all give 0; for example "2" gives 2 and "5" gives 0.
     */
    public int loadSavedIndex() {
        int result = 0;
        try {
            String sIndex = PrefStore.getInstance().getString(StringDecoder
                    .toString(""));
            if (AppUtils.isEmpty(sIndex)) {
                return 0;
            }
            result = Integer.parseInt(sIndex);
            if ((result < 0)
                    || (result >= backgroundIds.length)) {
                result = 0;
            }
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Persists currentIndex as a decimal string. Out-of-range values and storage failures are
     * skipped silently.
     */
    public void saveCurrentIndex() {
        if ((currentIndex < 0)
                || (currentIndex > backgroundIds.length - 1)) {
            return;
        }
        try {
            PrefStore.getInstance().putString(StringDecoder
                            .toString(""),
                    String.valueOf(currentIndex));
        } catch (Exception e) {
        }
    }

    /**
     * Position in backgroundIds of the background now shown; setCurrentIndex rejects anything
     * outside 0..length-1, so it stays in range.
     */
    private int currentIndex = 0;

    /**
     * An out-of-range request leaves both the index and the background unchanged.
     */
    public void setCurrentIndex(int _currentIndex) {
        if ((_currentIndex < 0)
                || (_currentIndex > backgroundIds.length - 1)) {
            return;
        }
        currentIndex = _currentIndex;
        setBackgroundResource(backgroundIds[_currentIndex]);
    }

    public void switchBackground() {
        int count = backgroundIds.length;
        // Wraps around: with three backgrounds the index runs 0, 1, 2, 0. The modulo keeps it in
        // range, so setCurrentIndex always applies it.
        currentIndex = (currentIndex + 1) % count;
        setCurrentIndex(currentIndex);
    }

    @Override
    public void onRefresh() {
        // Each pull-down refresh advances the background one step; the new index is not saved
        // here.
        switchBackground();
    }

    /**
     * Builds one item view and appends it. Nothing is added if the event has no key, the favorites
     * tree or name list is unavailable, the key is not in the list, or no child exists at that
     * position.
     */
    private final void addItem(final FavoriteManager.FavoriteEvent event) {
        if (event == null) {
            return;
        }

        String fname = event.getKey();
        if (AppUtils.isEmpty(fname)) {
            return;
        }

        Element elemTree = FavoriteManager.getInstance().getRootElement();
        if (elemTree == null) {
            return;
        }
        List<String> names = FavoriteManager.getInstance().getFavoriteNames();
        if (names == null) {
            return;
        }
        // The key's position in the name list is used as the child position in the XML tree, so
        // both must list favorites in the same order.
        int index = names.indexOf(fname);
        if ((elemTree == null) || (-1 == index)) {
            return;
        }
        Element elem = XmlUtils.getChild(elemTree, index);
        if (elem == null) {
            return;
        }

        LayoutInflater inflater = activity.getLayoutInflater();
        // The bar is passed as parent only for layout parameters and the view is not attached yet;
        // addView at the end attaches it.
        View view = inflater.inflate(
                R.layout.favorite_topbar_item, this, false);

        ImageView ivLogo = (ImageView) view
                .findViewById(R.id.item_funcIcon);
        TextView tvName = (TextView) view
                .findViewById(R.id.item_funcName);
        TextView tvIntro = (TextView) view
                .findViewById(R.id.item_discription);

        String realName = XmlUtils.getAttribute(elem,
                StringDecoder.toString(""));
        if (realName == null) {
            realName = "";
        }
        // Long texts are shortened to their head and tail
        if ((realName != null)
                && (realName.length() > 6)
                && (realName.getBytes().length > 14)) {
            // Example: a 10-character name over 14 bytes keeps characters 0 to 2, then a decoded
            // marker, then its last two characters. A name of 6 characters or fewer is never
            // shortened, whatever its byte length.
            realName = realName.substring(0, 3)
                    + StringDecoder.toString("")
                    + realName.substring(realName.length() - 2);
        }
        tvName.setText(realName);

        String discp = XmlUtils.getAttribute(elem,
                StringDecoder.toString(""));
        if (discp == null) {
            discp = "";
        }
        if ((discp != null)
                && (discp.length() > 6)
                && (discp.getBytes().length > 14)) {
            // Same head-and-tail rule as the name: three leading characters, the marker, two
            // trailing characters.
            discp = discp.substring(0, 3)
                    + StringDecoder.toString("")
                    + discp.substring(discp.length() - 2);
        }
        tvIntro.setText(discp);

        String logoText = XmlUtils.getAttribute(elem,
                StringDecoder.toString(""));
        // Lowercased and trimmed so cache lookups and resource names match whatever the case or
        // padding; a missing attribute becomes empty.
        logoText = logoText == null ? "" : logoText.toLowerCase().trim();

        // A positive id means a bundled drawable matches this logo; otherwise the image is read
        // from stored bytes.
        int loadFromLocalRes = getResourceId(
                logoText,
                StringDecoder.toString(""),
                StringDecoder.toString(""));

        if (loadFromLocalRes <= 0) {
            boolean loadResError = false;
            try {
                // Any exception in reading or decoding counts as a load error. decodeByteArray
                // returns null for data it cannot decode, which is also treated as an error.
                byte[] imageData = PrefStore.getInstance().getBytes(logoText);
                Bitmap bmp = BitmapFactory.decodeByteArray(
                        imageData, 0, imageData.length);
                if (bmp != null) {
                    AppUtils.logDebug(StringDecoder
                            .toString(""), StringDecoder
                            .toString("")
                            + logoText);
                    ivLogo.setImageBitmap(bmp);
                    loadResError = false;
                } else {
                    loadResError = true;
                }
            } catch (Exception e) {
                loadResError = true;
                AppUtils.logDebug(StringDecoder
                        .toString(""), StringDecoder
                        .toString("")
                        + logoText
                        + StringDecoder.toString("")
                        + e.getMessage());
            }
            if (loadResError) {
                // Show the default icon and fetch the missing image
                ivLogo.setImageResource(R.drawable.default1);
                AppUtils.logDebug(StringDecoder
                        .toString(""), StringDecoder
                        .toString("")
                        + logoText);
                DownloadManager.enqueue(logoText);
            }
        } else {
            ivLogo.setImageResource(loadFromLocalRes);
        }

        // The click hands the original event back to the host activity; the cast throws if the
        // host is not a NewFavoriteActivity.
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NewFavoriteActivity source = (NewFavoriteActivity) activity;
                source.onFavoriteEvent(event);
            }
        });

        // Every item gets weight 1.0, so leftover space in the bar is split equally among items.
        addView(
                view,
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
    }

    /**
     * Resolves a resource from the part of the name before a decoded marker and caches it under
     * the full name. Returns 0 when the name has no marker or nothing matches. name must not be
     * null, because Hashtable rejects null keys.
     */
    protected int getResourceId(String name, String defType,
                                String defPackage) {
        int id = 0;
        if (resourceIdCache.containsKey(name)) {
            id = resourceIdCache.get(name).intValue();
        } else {
            int index = name.indexOf("");
            if (index != -1) {
                String baseName = name.substring(0, index);
                id = AppState.getInstance().context
                        .getResources().getIdentifier(
                                baseName.toLowerCase(), defType,
                                defPackage);
                // getIdentifier returns 0 when no resource matches, so only real ids are cached.
                if (id > 0) {
                    resourceIdCache.put(name, Integer.valueOf(id));
                } else {
                    id = 0;
                }
            }
        }
        return id;
    }
}
