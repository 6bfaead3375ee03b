package app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

import cmb.AppUtils;
import cmb.pb.ui.BaseActivity;

/**
 * Runs one phone verification. It reads its inputs from the intent, sends a request on a
 * background thread, and shows the outcome that ResultHandler receives. The sensor session is torn
 * down in onPause and onDestroy, and rebuilt on resume and after most results.
 */
public class PhoneVerifyActivity extends BaseActivity {
    static final short[] encodedShorts = {13, -44, -21, 8, -7992, -7964, -7981, -7965, -7947, -7991, -7990, -7954,
            -7976, -7962, -7960, -7992, -7982, -7963, -7964, -7958, -8006, -7990, -7983, -7975, -7955, -7985, -7972,
            -7917, -7992, -7964, -7981, -7965, -7947, -7991, -7990, -7954, -7976, -7962, -7949, -7998, -7970, -7929,
            -8004, -7985, -7972, -7969, -7968, -7981, -7890, -7972, -7992, -7964, -7981, -7965, -7947, -7991, -7990,
            -7954, -7976, -7932, -8005, -7988, -7960, -7984, -7958, -7982, -7976, -7971, -7971, -7958, -7991, -8012,
            -7968, -7967, -7980, -7977, -7928, -7966, -7965, -7992, -7964, -7981, -7965, -7947, -7991, -7990, -7954,
            -7976, -7962, -7953, -7991, -7990, -7954, -7976, -7952, -8000, -7965, -7958, -7991, -8015, -7969, -7971,
            -7959, -7984, -7961, -7933, -7993, -8000, -7968, -7964, -7932, -2792, -21490, 146, 19987, 21490, -3385,
            2769, 12488, -7971, -7971, -7971, -7991, -7990, -7954, -7976, -7949, -7990, -7985, -7973, -7962, -7979,
            -7995, -7992, -7975, -7963, -7953, -8004, -7952, -7983, -7974, -7921, -7958, -7990, -8016, -7960, -7992,
            -7912, -7958, -7996, -8000, -7967, -7974, -7933, -2268, -13674, -7970, -7941, -7988, -7991, -7969, -7957,
            -7910, -7972, -7970, -7928, -8018, -7958, -7967, -7990, -7956, -7910, -7972, -7987, -8006, -7970, -7964,
            -7973, -7982, -7972, -7954, -7972, -7932, -7977, -8016, -7960, -7992, -7912, -7992, -7964, -7981, -7965,
            -7947, -7991, -7990, -7954, -7976, -7962, -7959, -8005, -7952, -7982, -7967, -7982, -7940, -8000, -7965,
            -7990, -7985, -7973, -7962, -7979, -7922, -8015, -7960, -7972, -7992, -7964, -7981, -7965, -7947, -7991,
            -7990, -7954, -7976, -7962, -7958, -8000, -7968, -7964, -7970, -7943, -7990, -7985, -7973, -7963, -7963,
            -7910, -7972, -7958, -8006, -8000, -7968, -7964, -7932, -7993, -7990, -7983, -7975, -7955, -7985, -7972,
            -7917, -7983, -8000, -7967, -7974, -7933, -7978, -8015, -7969, -7971, -7959, -7984, -7961, -7933, -8016,
            -7971, -7968, -7974, -7934, -8009, -7959, -14549, -8022, -7950, -7973, -7982, -7975, -7960, -7977, -7970,
            -7958, -8008, -7992, -7975, -7963, -7953, -8004, -7952, -7983, -7974, -7921, -7978, -8012, -7968, -7967,
            -7980, -7977, -7928, -7966, -7965, -7958, -8000, -8006, -7970, -7964, -7973, -7982, -7972, -7954, -7972,
            -7932, -7992, -7964, -7981, -7965, -7947, -7991, -7990, -7954, -7976, -7962, -7943, -8015, -7969, -7971,
            -7959, -7984, -7961, 2266, -7148, -2268, -13674, -7958, -8000, -7992, -7990, -7960, -7982, -7972, -7954,
            -7972, -7932, -7971, -7971, -7971, -7927, -7971, -7994, -7971, -7943, -7971, -8008, -7971, -7977, -7971,
            -7992, -7964, -7981, -7965, -7947, -7991, -7990, -7954, -7976, -7962, -7944, -8000, -7990, -7952, -7992,
            -7964, -7981, -7965, -7947, -7991, -7990, -7954, -7976, -7962, -7953, -7991, -7990, -7954, -7976, -7949,
            -7990, -7985, -7973, -7962, -7979, -7987, -7992, -7990, -7960, -7982, -7972, -7954, -7972, -7932};
    /**
     * 225 is 0xE1. Its uses give mask & 0x157 = 65, mask & 7 = 1, mask | 0x1c = 253 and mask &
     * 0x150 = 64.
     */
    static int mask = 225;
    /**
     * Static fields initialise in textual order, so encodedShorts must stay declared above every
     * decode call made in a static initialiser.
     */
    static String tag = decode(37, 45, (byte) 17);
        
    /**
     * encodedShorts[3] is 8, so these two length seeds are 9 and 7, giving 10 and 8 chars.
     */
    public static String actionLabel = decode(36, 202, (byte) (encodedShorts[3] + 1));
    public static String dataKey = decode(23, 261, (byte) (encodedShorts[3] - 1));
    public static String messageKey = decode(31, 117, (byte) (9 + 1));
    static String lastRequest = "";
    static String lastResponse = "";
    String phoneNumber = null;
    String verifyCode = null;
    private String token = null;
    String email = null;
    private String expectedCode = null;
    private String title = null;
    /**
     * mask & 7 is 1, so the only item is two chars long.
     */
    final String[] items = { decode(21416, 268, (byte) (mask & 7)) };
    String country = null;
    boolean verified = false;
    boolean sending = false;
    String session = null;
    String statusText = "";
    ResultHandler handler = null;
    private TextView statusView = null;
    View statusContainer = null;
    ImageView iconView = null;
    LocationState sensorSession = null;
    boolean busy = false;
    LocationFetchTask task = new LocationFetchTask(this);

    /**
     * Always returns true, whatever the previous state.
     */
    static boolean markVerified(PhoneVerifyActivity activity) {
        activity.verified = true;
        return true;
    }

    static void logProgress() {}

    // Builds the verification request and starts it on a background thread.
    static void sendVerifyRequest(PhoneVerifyActivity activity, String requestValue, String requestExtra) {
        // The request is assembled from decoded fragments in a fixed order. An empty phone number
        // or email adds nothing, while an empty verify code is replaced by a decoded default.
        StringBuilder builder = new StringBuilder();
        builder.append(decode(encodedShorts[0] + 1, 240, (byte) encodedShorts[3]));
        builder.append(decode(encodedShorts[0] + 1, 248, 5));
        builder.append(decode(encodedShorts[0] + 1, (short) (mask | 0x1c), (byte) encodedShorts[3]));
        if (!AppUtils.isEmpty(activity.phoneNumber)) {
            builder.append(activity.phoneNumber);
        }
        builder.append(decode(encodedShorts[0] + 1, 92, (byte) (encodedShorts[3] + 1)));
        builder.append(decode(encodedShorts[0] + 1, 101, 5));
        if (!AppUtils.isEmpty(activity.verifyCode)) {
            builder.append(activity.verifyCode);
        } else {
            builder.append(decode(4, 74, 0));
        }
        builder.append(decode(encodedShorts[0] + 1, 234, 6));
        // encodedShorts[0] + 1 is 14. 14 | 0x71 is 127, and 127 & 0xa is 10.
        int seed = encodedShorts[0] + 1;
        short pos = (short) (seed | 0x71);
        builder.append(decode(seed, pos, (byte) (pos & 0xa)) + currentTimestamp()
                + decode(encodedShorts[0] + 1, 277, 11));
        builder.append(decode(encodedShorts[0] + 1, 387, (byte) (encodedShorts[3] + 1)) + requestValue
                + decode(encodedShorts[0] + 1, 329, 10));
        builder.append(decode(encodedShorts[0] + 1, 168, 10) + requestExtra + decode(encodedShorts[0] + 1, 297, 11));
        builder.append(decode(encodedShorts[0] + 1, 288, (byte) (encodedShorts[3] + 1)) + AppUtils.getDeviceInfo()
                + decode(encodedShorts[0] + 1, (short) (mask & 0x150), 10));
        int seed2 = encodedShorts[0] + 1;
        // 14 | 0x81 is 143, and 143 & 0x16 is 6.
        short pos2 = (short) (seed2 | 0x81);
        builder.append(decode(seed2, pos2, (byte) (pos2 & 0x16)));
        builder.append(decode(encodedShorts[0] + 1, 178, 5));
        if (!AppUtils.isEmpty(activity.email)) {
            builder.append(activity.email);
        }
        StringBuilder tail = builder.append(decode(encodedShorts[0] + 1, 137, 6));
        int seed3 = encodedShorts[0] + 1;
        // pos3 is 14, so the closing fragment has length seed 9.
        short pos3 = (short) seed3;
        String request = tail.append(decode(seed3, pos3, (byte) (pos3 - 5))).toString();
        // Without a handler the request is built, but nothing is shown or sent.
        ResultHandler resultHandler = activity.handler;
        if (resultHandler != null) {
            ProgressHelper.show(activity, "", decode(27445, 106, 11));
            // The progress dialog may be absent after show, so the key listener is attached only
            // when it exists.
            if (ProgressHelper.dialog != null) {
                ProgressHelper.dialog.setOnKeyListener(new DialogKeyListener(activity));
            }
            // Result fields are cleared before the thread starts, so values left by an earlier
            // request are gone first.
            activity.verified = false;
            activity.session = null;
            activity.statusText = "";
            new VerifyRequestThread(activity, request, resultHandler).start();
        }
    }

    static void showWaitingStatus(PhoneVerifyActivity activity) {
        if (activity.iconView != null) {
            activity.iconView.setImageResource(2130838679);
        }
        activity.showStatus(decode(36685, 325, 4));
    }

    static void startQuery(PhoneVerifyActivity activity, String value) {
        new QueryThread(activity, value).start();
    }

    static void hideStatus(PhoneVerifyActivity activity) {
        if (activity.statusContainer != null) {
            // The container is hidden and takes no layout space.
            activity.statusContainer.setVisibility(View.GONE);
        }
    }

    static void startLocationTask(PhoneVerifyActivity activity) {
        // The handler is created on first use if onCreate has not made one.
        if (activity.handler == null) {
            activity.handler = activity.new ResultHandler(activity);
        }
        activity.task.execute(new Void[0]);
    }

    // Rebuilds an obfuscated string from the short table.
    static String decode(int charSeed, int posSeed, int lenSeed) {
        // The first value is charSeed + 46. Each next value subtracts the table entry and 7971.
        int b2 = charSeed + 46;
        // Length is lenSeed + 1. Table reads run from posSeed + 5 to posSeed + 4 + lenSeed, and
        // lenSeed 0 reads nothing.
        char[] output = new char[lenSeed + 1];
        int k = posSeed;
        int n = output.length - 1;
        int j = -1;
        int i = k + 4;
        while (true) {
            j += 1;
            i += 1;
            output[j] = (char) b2;
            if (j == n) {
                return new String(output).intern();
            }
            b2 = b2 - encodedShorts[i] - 7971;
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        decode(
            mask & 0x157,
            9 + 150,
            9
        );

        AppUtils.enterScreen();
        super.onCreate(icicle);
        setContentView(R.layout.dialog_verify_phone_executing);

        Intent intent = this.getIntent();
        // getStringExtra gives null for a missing extra. phoneNumber, verifyCode, email,
        // expectedCode and title are tested with AppUtils.isEmpty before use.
        this.phoneNumber = intent.getStringExtra(decode(37, 308, (byte) 17));

        this.verifyCode = intent.getStringExtra(decode(37, 211, (byte) (encodedShorts[0] + 1)));

        this.token = intent.getStringExtra(decode(37, 23, (byte) (encodedShorts[0] - 1)));

        this.email = intent.getStringExtra(decode(37, 352, (byte) (encodedShorts[0] + 1)));

        this.expectedCode = intent.getStringExtra(decode(37, 183, (byte) (9 + 10)));

        // 263 - 264 is -1, so this key's table reads start at index 4.
        title = intent.getStringExtra(decode(37, 263 - 264, (byte) (9 + 6)));
        country = intent.getStringExtra(decode(37, 74, (byte) 18));
        // Created here so sendVerifyRequest, which sends only when a handler exists, works once
        // the screen is up.
        handler = new ResultHandler(this);
        TitleBarView tbv =
            (TitleBarView) findViewById(R.id.view_titlebar);

        // An empty or missing title extra falls back to a decoded default.
        String titleText = !AppUtils.isEmpty(title) ? title : decode(25625, 149, 2);

        TitleBarListener tbl = new TitleBarListener(this);
        ChoiceDialogClickListener choiceDialogClickListener = new ChoiceDialogClickListener(this);

        tbv.setCustomTitleBarForLocal(
            this, tbl, titleText,
            decode(0, 62, 2),
            choiceDialogClickListener
        );
        
        // If the layout lacks these ids the fields stay null. showStatus, hideStatus and
        // ResultHandler all check for that.
        statusContainer = findViewById(R.id.layout_verify_status);
        statusView = (TextView) findViewById(R.id.text_verify_status);
        iconView = (ImageView) findViewById(R.id.image_verify_status);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause clears sensorSession, so a resume after a pause always takes the restart branch.
        // The rebuild branch runs only on a session that still exists and is active.
        if (sensorSession != null) {
            LocationState state = sensorSession;
            if (state.active) {
                state.paused = false;
                state.active = true;
                state.sensorListener = new SensorListener(state.context);
                state.sensorListener.callback = new LocationStateCallback(state);
            }
        } else {
            restartSession();
        }

        decode(
            mask & 0x157,
            (short) mask,
            (byte) (encodedShorts[3] + 1)
        );

        AppUtils.enterScreen();
    }

    /**
     * busy is cleared first. Any old listener is then unregistered before the session is replaced,
     * so no listener stays registered for a dropped session.
     */
    final void restartSession() {
        this.busy = false;
        LocationState state;
        if (this.sensorSession != null) {
            state = this.sensorSession;
            if (state.sensorListener != null) {
                SensorListener listener = state.sensorListener;
                listener.sensorManager.unregisterListener(listener);
                state.sensorListener = null;
            }
        }

        this.sensorSession = null;

        this.sensorSession = new LocationState(this);

        this.sensorSession.interval = 1000;
        this.sensorSession.startDelay = 0;
        this.sensorSession.sensorListener = new SensorListener(this.sensorSession.context);

        LocationState current = this.sensorSession;
        // Every restart installs a fresh SensorTimeoutChecker as the callback.
        SensorTimeoutChecker checker = new SensorTimeoutChecker(this);
        if (current.sensorListener != null) {
            current.sensorListener.callback = checker;
        }
    }

    @Override
    protected void onPause() {
        decode(
            mask & 0x157,
            151,
            (byte) encodedShorts[3]
        );

        AppUtils.logScreenStop();
        // The listener is unregistered before the session is dropped, and super.onPause runs last.
        if (this.sensorSession != null) {
            LocationState state = this.sensorSession;
            if (state.sensorListener != null) {
                SensorListener listener = state.sensorListener;
                listener.sensorManager.unregisterListener(listener);
                state.sensorListener = null;
            }

            this.sensorSession = null;
        }

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        decode(
            mask & 0x157,
            (byte) 35,
            (byte) (9 + 1)
        );

        AppUtils.logScreenStop();
        // Same teardown as onPause. Nothing happens here if onPause already cleared the session.
        if (this.sensorSession != null) {
            LocationState state = this.sensorSession;
            if (state.sensorListener != null) {
                SensorListener listener = state.sensorListener;
                listener.sensorManager.unregisterListener(listener);
                state.sensorListener = null;
            }

            this.sensorSession = null;
        }

        super.onDestroy();
    }

    /**
     * Formats the current time using the default locale. On any failure it returns "", so the
     * request then carries an empty timestamp.
     */
    static String currentTimestamp() {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(
                decode(75, 339, (byte) encodedShorts[0])
            );

            return sdf.format(new Date(System.currentTimeMillis()));
        } catch (Exception e) {
            decode(23, 269, (byte) encodedShorts[3]);
            AppUtils.logException();
        }

        return "";
    }

    /**
     * An empty message or a missing text view leaves the display unchanged. The container is made
     * visible only after the text is set.
     */
    final void showStatus(String message) {
        if (AppUtils.isEmpty(message)) {
            return;
        }
        TextView tv = statusView;
        if (tv == null) {
            return;
        }
        tv.setText(message);

        View layout = statusContainer;
        if (layout != null) {
            layout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Acts only on what 3; what 1 returns at once and other codes do nothing. Most outcomes clear
     * busy and rebuild the sensor session. A result returned through finish and an unrecognised
     * result code do not rebuild it.
     */
    final class ResultHandler extends Handler {
        private static int mask = 41;
        private static final short[] encodedShorts = {71, 93, 115, -97, 111, 156, 194, 114, 166, 111, 156, 193, 118,
                168, 156, -6455, -542, 12413, 313, -15736, 4886, 6099, 26924, 29617, 4742, 9883, 797, -14764, -29618,
                141, -6455, -542, 12413, 313, -15736, 4886, 6099, 26924, 29617, 4742, 9883, 797, -14764, -29618, 142,
                -5440, 10047, -4082, 793, -898, 4109, -4245, 5576, 20532, 29617, 4426, 7264, 4425, -7114, 1569, 4892,
                -15736, 14565, -6758, 17568, 5576, -2032, 140, 2466, -11172, 19220, -6455, 9741, -1512, -545, 5645};
        private PhoneVerifyActivity activity;
        private WeakReference<PhoneVerifyActivity> activityRef;

        // Rebuilds an obfuscated string from the handler's short table.
        private static final String decode(int charSeed, byte lenSeed, int posSeed) {
            // Length is lenSeed + 1 and the first value is 26410 - charSeed. Each next value
            // subtracts the entry from posSeed + 5 onward and adds 156. With lenSeed 0 nothing is
            // read, so posSeed does not matter.
            char[] output = new char[lenSeed + 1];
            int j = 0;
            int b2 = 26410 - charSeed;
            int k = posSeed;
            int n = output.length - 1;
            int i = k + 4;
            while (true) {
                output[j] = (char) b2;
                if (j == n) {
                    return new String(output).intern();
                }
                i += 1;
                j += 1;
                b2 = b2 - encodedShorts[i] + 156;
            }
        }

        public ResultHandler(PhoneVerifyActivity activity) {
            this.activity = PhoneVerifyActivity.this;
            if ((activity != null)) {
                this.activityRef = new WeakReference<PhoneVerifyActivity>(activity);
            }
        }

        @Override
        public final void handleMessage(Message msg) {
            // Messages are dropped when no activity was given or it has been collected.
            if (this.activityRef == null) {
                return;
            }
            PhoneVerifyActivity target = activityRef.get();
            if (target == null) {
                return;
            }
            Bundle extras = msg.getData();

            switch (msg.what) {
                case 1: {
                    return;
                }
                case 3:
                    // 10100001, 10100002 and 10100003 are handled; any other value only clears
                    // busy.
                    int result = extras.getInt(PhoneVerifyActivity.actionLabel);
                    if (result == 10100001) {
                        if (
                            target.verifyCode != null
                            && decode(26362, (byte) 0, (byte) -1).equalsIgnoreCase(
                                target.verifyCode
                            )
                        ) {
                            if (target.iconView != null) {
                                target.iconView.setImageResource(
                                    R.drawable.ui_verify_success
                                );
                            }

                            // 41 >>> 1 is 20, and 20 << 1 is 40.
                            byte half = (byte) (mask >>> 1);

                            target.showStatus(decode(
                                1666, half,
                                (byte) ((byte) (half << 1))
                            ));

                            target.busy = false;
                            target.restartSession();
                        } else {
                            String temp = msg.getData().getString(
                                PhoneVerifyActivity.messageKey
                            );

                            if (AppUtils.isEmpty(temp)) {
                                if (target.iconView != null) {
                                    target.iconView.setImageResource(
                                        R.drawable.ui_verify_failure
                                    );
                                }

                                target.showStatus(
                                    decode(0, (byte) 15,25)
                                );

                                target.busy = false;
                                target.restartSession();
                            } else {
                                String paramValue = AppUtils.getTagValue(
                                    temp,
                                    decode(26341, (byte) 5, (byte) -1)
                                );

                                // 41 & 7 is 1, and 1 | 8 is 9.
                                byte low = (byte) (mask & 7);
                                if (
                                    !decode(26362, low, (byte) (low | 8))
                                    .equalsIgnoreCase(paramValue)
                                ) {
                                    // When the extracted value differs, another parameter from the
                                    // same message is shown instead. If that is empty, a decoded
                                    // fallback is shown.
                                    temp = AppUtils.getTagValue(
                                        temp,
                                        decode(26341, (byte) 5, (byte) 4)
                                    );

                                    if (AppUtils.isEmpty(temp)) {
                                        temp = decode(0, (byte) 15, 10);
                                    }

                                    target.showStatus(temp);

                                    if (target.iconView != null) {
                                        target.iconView.setImageResource(
                                            R.drawable.ui_verify_failure
                                        );
                                    }

                                    target.busy = false;
                                    target.restartSession();
                                } else {
                                    // An empty expectedCode stops here with a status message
                                    // instead of returning a result.
                                    if (AppUtils.isEmpty(target.expectedCode)) {
                                        target.showStatus(
                                            decode(858, (byte) 6, 60)
                                        );

                                        target.busy = false;
                                        target.restartSession();
                                        break;
                                    }

                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    // The whole message string, not the extracted parameter, is
                                    // returned. encodedShorts[2] is -21, so the key has length
                                    // seed 21.
                                    bundle.putString(
                                        PhoneVerifyActivity.decode(37, 366,
                                            (byte) -PhoneVerifyActivity.encodedShorts[2]), temp
                                    );

                                    intent.putExtras(bundle);
                                    target.setResult(RESULT_OK, intent);
                                    target.finish();
                                }
                            }
                        }
                    } else if (result == 10100002) {
                        target.busy = false;
                        target.restartSession();
                    } else if (result == 10100003) {
                        String text = extras.getString(
                            PhoneVerifyActivity.dataKey
                        );

                        if (AppUtils.isEmpty(text)) {
                            text = decode(0, (byte) 5, 5+61);
                        }

                        target.showStatus(text);

                        if (target.iconView != null) {
                            target.iconView.setImageResource(
                                R.drawable.ui_verify_failure
                            );
                        }

                        // restartSession clears busy itself, so the order of these two lines does
                        // not matter.
                        target.restartSession();
                        target.busy = false;
                    } else {
                        // Unrecognised results leave the sensor session untouched.
                        target.busy =
                            false;
                    }
                    break;
            }
        }
    }
}
