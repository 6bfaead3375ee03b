package cmb;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/**
 * The app's one key-value store on disk (SharedPreferences): texts and byte arrays
 * (kept as Base64 text).
 */
public class PrefStore {

	private static final String PREFS_NAME = "pbstore";
	private static final String BYTES_PREFIX = "b:";

	private static PrefStore instance = null;

	private Context context = null;
	private SharedPreferences prefs = null;

	public static synchronized PrefStore getInstance() {
		if (instance == null) {
			instance = new PrefStore();
		}
		return instance;
	}

	/** Binds the store to the application's context. */
	public synchronized void init(Context ctx) {
		if (ctx != null) {
			context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
			prefs = null;
		}
	}

	/** Opens the store (with the context given to init, else AppState's). */
	public synchronized void load() {
		prefs();
	}

	public String getString(String key) {
		SharedPreferences p = prefs();
		if (p == null || key == null) {
			return null;
		}
		return p.getString(key, null);
	}

	public void putString(String key, String value) {
		SharedPreferences p = prefs();
		if (p == null || key == null) {
			throw new IllegalStateException("store not initialised");
		}
		p.edit().putString(key, value == null ? "" : value).commit();
	}

	public byte[] getBytes(String key) {
		SharedPreferences p = prefs();
		if (p == null || key == null) {
			return new byte[0];
		}
		String text = p.getString(BYTES_PREFIX + key, "");
		if (text.length() == 0) {
			return new byte[0];
		}
		return Base64.decode(text, Base64.NO_WRAP);
	}

	public void putBytes(String key, byte[] value) {
		SharedPreferences p = prefs();
		if (p == null || key == null) {
			throw new IllegalStateException("store not initialised");
		}
		p.edit().putString(BYTES_PREFIX + key, value == null ? "" : Base64.encodeToString(value, Base64.NO_WRAP)).commit();
	}

	private synchronized SharedPreferences prefs() {
		if (prefs == null) {
			Context ctx = context != null ? context : AppState.getInstance().context;
			if (ctx == null) {
				return null;
			}
			prefs = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		}
		return prefs;
	}
}
