/*
 * Shows a search header bar above a list of recommendation sections built from a loaded XML
 * config, and reacts to TaskManager results. onCreate installs ElementAdapter and registers with
 * TaskManager only when the config has child elements; onDestroy unregisters. The adapter puts a
 * lazily inflated header at position 0 and one section per config element after it, and caches
 * every view by position. createSection turns a matching element into a four-column grid whose
 * ItemClickListener logs an Analytics event and opens the tapped item's text. A task 6 result sets
 * the hot word, and a task 1 result queues a refresh that onResume starts.
 */
package app.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.json.JSONObject;

import cmb.pb.ui.BaseActivity;

/**
 * 搜索界面。
 * 继承自 BaseActivity，实现 TaskListener 接口。
 * 展示热词搜索栏和从配置加载的推荐分区列表，
 * 列表视图会被缓存复用。
 */
public class SearchActivity extends BaseActivity implements TaskListener {
    /** 上次记录的时间戳。 */
    public static long lastTimestamp;
    /** 搜索栏组件 */
    private SearchHeaderView searchBar;
    /** 推荐分区的 ListView */
    private ListView listView;
    /** 局部刷新标志位 */
    private boolean pendingRefresh = false;
    /** 缓存获取的全量数据 */
    ArrayList cachedList = null;
    RefreshHandler resultHandler = new RefreshHandler(this);
    /** 列表头部视图 */
    View headerView;
    /** 加载的推荐配置 */
    private Element config;

    /**
     * 初始化搜索视图。
     * 设置搜索栏颜色和热词文本，加载推荐配置。
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.setStatusBarStyle(0, false, true);
        super.onCreate(savedInstanceState);

        setContentView(2130968606);
        this.searchBar = ((SearchHeaderView) findViewById(2131755226));

        // Night theme picks the darker opaque grey 0xFF212121; any other mode gets 0xFF3A3A3A.
        this.searchBar.setColor(AppSettings.getInstance().themeMode == ThemeMode.NIGHT ? 0xFF212121 : 0xFF3A3A3A);
        // Stays empty until a task 6 result sets the hot word in onTaskResult.
        this.searchBar.setHotWord("");
        //显示搜索栏中的按钮
        this.searchBar.findViewById(2131756698).setVisibility(View.VISIBLE);
        this.searchBar.findViewById(2131756701).setVisibility(View.VISIBLE);
        this.searchBar.findViewById(2131756688).setVisibility(View.VISIBLE);
        this.listView = ((ListView) findViewById(2131755228));
        //加载推荐配置
        try {
            // A throw here is caught below and leaves config null, so the check after it ends
            // onCreate early.
            this.config = ConfigLoader.load(decodeString((byte) lookupBytes[72], (byte) lookupBytes[5], (byte) -lookupBytes[82]));
        } catch (Exception e) {
            decodeString((byte) lookupBytes[51], (byte) (lookupBytes[47] - 1), (byte) lookupBytes[5]);
            e.getMessage();
            LogUtil.debug();
        }
        //判断config有无数据
        if ((this.config == null) || (this.config.elements().size() == 0)) {
            byte logBase = (byte) (lookupBytes[58] + 1);
            // logBase is 44 and 44 & 0x17 is 4, so this builds a 17-byte string from indexes 42 to
            // 57.
            decodeString((byte) 35, logBase, (byte) (logBase & 0x17));
            LogUtil.info();
            // Returning here also skips setting the adapter and registering with TaskManager.
            return;
        }
        this.listView.setAdapter(new ElementAdapter(this.config));
        TaskManager.getInstance().register(this);
    }

    /**
     * 创建一个区段View
     *
     * @param parent 所属的搜索界面
     * @param ele    区段配置元素
     * @param pos    区段在列表中的位置
     * @return 区段视图；类型不匹配时为 null
     */
    public static View createSection(SearchActivity parent, Element ele, int pos) {
        byte typeStart = (byte) lookupBytes[12];
        byte typeBase = (byte) -lookupBytes[6];
        // typeStart is 19 and typeBase 6, so the value compared is 9 bytes from indexes 58 to 65,
        // and the attribute name is 4 bytes from 74 to 76. If the attribute is missing,
        // attributeValue gives null, equalsIgnoreCase returns false and the method returns null.
        if (decodeString(typeStart, typeBase, (byte) (typeBase << 1))
                .equalsIgnoreCase(ele.attributeValue(decodeString((byte) lookupBytes[79], (byte) lookupBytes[12], (byte) lookupBytes[34])))) {
            LayoutInflater inflater = LayoutInflater.from(parent);
            View divider = inflater.inflate(2130968751, null);
            String text = ElementText.plainText(ele);
            TextView title = (TextView) divider.findViewById(2131755427);
            title.setText(text);
            ((LinearLayout) divider.findViewById(2131755426)).setVisibility(View.VISIBLE);

            ColumnGridView gv = (ColumnGridView) divider.findViewById(2131755756);

            gv.setBackgroundColor(Color.WHITE);
            gv.setNumColumns(4);
            gv.setCloumnNum(4);
            gv.setShowGridline(false);
            gv.setShowLastRowLine(false);

            final List elements = ele.elements();

            // pos is this section's list position, at least 1 because position 0 is the header;
            // the listener labels it with pos + 1, so the first section is numbered 2.
            gv.setOnItemClickListener(new ItemClickListener(elements, pos));
            ElementGridAdapter adapter = new ElementGridAdapter(parent, elements, decodeString((byte) 41, (short) 32, (byte) -lookupBytes[82]));
            gv.setAdapter(adapter);
            gv.layoutColumns();

            return divider;
        }
        return null;

    }

    /**
     * 恢复时若有待刷新的数据则启动刷新线程。
     */
    @Override
    public void onResume() {
        super.onResume();
        // This only runs after a task 1 result has stored a task list. The flag is cleared first,
        // so a later resume does not start a second thread for the same data.
        if ((pendingRefresh == true) && (cachedList != null)) {
            pendingRefresh = false;

            DelayedMessageThread refreshThread = new DelayedMessageThread(this);
            refreshThread.start();
        }
    }

    /**
     * 创建列表头部视图。
     */
    public final void showHeader(ArrayList taskList) {
        // The header is inflated once and reused, and getView calls showHeader only while
        // headerView is still null.
        if (headerView == null) {
            headerView = LayoutInflater.from(this).inflate(2130968650, null);
        }
        decodeString((byte) 53, (short) 35, (byte) lookupBytes[65]);
        // taskList must not be null, since its size is read.
        taskList.size();
        LogUtil.info();
        headerView.findViewById(2131755426);
    }

    /**
     * 注销 TaskManager 观察者并清理资源。
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        TaskManager.getInstance().unregister(this);
    }

    /**
     * 处理任务结果：任务 6 时把热词显示在搜索栏中，
     * 任务 1 时重新获取任务列表并标记待刷新。
     */
    public final void onTaskResult(TaskResult result, int taskId) {
        if (6 == taskId) {
            //显示热词
            JSONObject json = result.getJson();
            if (json == null) {
                return;
            }
            String configKey = ConfigKey.get();
            try {
                JSONObject block = json.getJSONObject(configKey);
                if (block == null) {
                    return;
                }
                // getJSONObject and getString throw JSONException for a missing or mistyped key,
                // and the catch below logs it and leaves the search bar unchanged.
                JSONObject searchObj = block.getJSONObject(decodeString((byte) lookupBytes[4], (byte) lookupBytes[79], (byte) (key & 0x33)));

                // lookupBytes[55] is 7 and -lookupBytes[82] is 14, so this 7-byte key reads
                // indexes 77 to 82, the end of the table.
                String hotWord = searchObj.getString(decodeString((byte) lookupBytes[5], (byte) lookupBytes[55], (byte) -lookupBytes[82]));
                this.searchBar.setHotWord(hotWord);
            } catch (Exception e) {
                e.getMessage();
                LogUtil.error();
            }
        } else if (1 == taskId) {
            //刷新
            if (AppConfig.getInstance().paused) {
                return;
            }
            TaskManager.getInstance().fetch();
            pendingRefresh = true;
            // Together with pendingRefresh, cachedList sets up the next onResume to start the
            // refresh thread.
            this.cachedList = TaskManager.getInstance().fetch();

        }


    }

    /**
     * 各部分的点击监听器。
     */
    static final class ItemClickListener implements AdapterView.OnItemClickListener {
        /** 编码字符串表 */
        private static final byte[] lookupBytes = {97, -116, -113, 72, -6, 15, -7, -30, 17, -3, 1, 11, 39, -27, -9, 7, 5, 41, -39, 19, -4, 46, -37, 7, 10, -4, 79, -79, 3, 6, 41, -20, -5, -3, 48, -23, 3, 7, -7, 1, -45, -40, 52, -39, 19, -4, 46, -37, 7, 10, -4, 35, -25, -6, 3, 19, -5, 13, -9};
        /**
         * Field initializers run before the constructor body, so label already holds this 3-byte
         * prefix, from indexes 36 and 37, when the constructor appends to it.
         */
        private String label = decodeLabel((byte) lookupBytes[16], (byte) lookupBytes[29], (byte) (lookupBytes[10] - 1));
        private List<Element> items;

        ItemClickListener(List<Element> items, int section) {
            this.items = items;
            this.label += String.format(decodeLabel((byte) lookupBytes[28], (byte) -lookupBytes[22], (byte) lookupBytes[10]), section + 1);
        }

        /**
         * 处理单个项目的点击。
         */
        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (items == null) {
                return;
            }
            // items.get(position) needs the grid to show exactly these elements in this order, so
            // that position is a valid index.
            Element element = items.get(position);
            if (element == null) {
                return;
            }
            String url = ElementText.trimmedText(element);

            byte firstStart = (byte) (lookupBytes[10] - 1);
            byte firstBase = (byte) lookupBytes[8];
            // firstBase is 17, so 16 + 3 = 19 bytes are built from indexes 41 to 58, the last
            // entry of this class's table; both strings decoded here are discarded.
            decodeLabel(firstStart, firstBase, (byte) (firstBase - 1));
            byte secondStart = (byte) -lookupBytes[52];
            byte secondBase = (byte) (lookupBytes[10] - 1);
            decodeLabel(secondStart, secondBase, (byte) (secondBase | 0x12));
            LogUtil.debug();
            // Items with empty text are ignored: no event is logged and nothing is opened.
            if (!LogUtil.isEmpty(url)) {
                Analytics.getInstance().logEvent(label + String.format(decodeLabel((byte) lookupBytes[28], (byte) -lookupBytes[22], (byte) lookupBytes[10]), position + 1), "");
                Navigator.open(decodeLabel((byte) -lookupBytes[22], (byte) 22, (byte) lookupBytes[24]), url, null, true);
            }
        }

        /**
         * 从编码字符串表解码字符串。
         */
        private static String decodeLabel(byte start, byte base, byte lengthOffset) {
            int index = 0;
            // Builds lengthOffset + 3 bytes; the first is 111 - 2 * base, and each next one
            // subtracts lookupBytes[position] and adds 4. Reading starts at 41 - start, so n bytes
            // read indexes 41 - start to 39 - start + n.
            int length = lengthOffset + 3;
            int position = 41 - start;
            int value = 111 - base * 2;
            byte[] bytes = new byte[length];
            while (true) {
                bytes[index] = (byte) value;
                if (index == length - 1) {
                    // The String(byte[], int) constructor with high byte 0 maps each byte b to the
                    // char b & 0xFF.
                    return new String(bytes, 0).intern();
                }
                index++;
                byte delta = lookupBytes[position];
                position++;
                value = value - delta + 4;
            }
        }
    }

    /**
     * 推荐分区列表的适配器。
     * 继承自 BaseAdapter，缓存已创建的视图。
     */
    final class ElementAdapter extends BaseAdapter {
        /** 编码字符串表 */
        private static final byte[] lookupBytes = {108, -50, 40, 69, -3, -8, 6, -15, 7, -10, -3, -2, -19, 39, -47, 11, -12, 11, -12, -7, 22, -23, 0, -22, 83, -77, -14, 79, -82, -11, 5, -4, 60, 8, -71, -19, 9, 0, -23, 80, -69, -17, 6, 64, -69, -7, -4};
        /**
         * ElementAdapter hides the outer lookupBytes and key with its own. In getView, 133 & 3 = 1, so
         * that call uses start 1 and base 1 | 0xc = 13.
         */
        private static int key = 133;
        private SearchActivity outer;
        /**
         * Indexed by list position, with the header at index 0; an entry is null where
         * createSection returned null.
         */
        private ArrayList viewCache = new ArrayList();
        private List<Element> elements;

        public ElementAdapter(Element collection) {
            this.outer = SearchActivity.this;
            this.elements = collection.elements();

            SearchActivity.lastTimestamp = System.currentTimeMillis();
        }

        /**
         * 元素数量 + 1（用于头部）.
         */
        @Override
        public final int getCount() {
            return this.elements.size() + 1;
        }

        @Override
        public final Object getItem(int position) {
            decodeTag((byte) lookupBytes[22], (byte) lookupBytes[6], 13).intern();
            LogUtil.info();

            // position - 1 skips the header row, as getView does.
            return this.elements.get(position - 1);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        /**
         * 获取给定位置的视图，使用缓存。
         * 第 0 个项目是头部；其他项目使用 createSection 创建部分视图。
         * 结果放入缓存中以避免重复创建成本。
         */
        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            byte firstStart = (byte) (key & 3);
            // decodeTag receives these as lengthOffset 1, start 13 and base 4, so it builds 8
            // bytes from indexes 4 to 10.
            decodeTag(firstStart, (byte) (firstStart | 0xc), (byte) -lookupBytes[31]).intern();
            LogUtil.debug();
            LogUtil.info();
            // lastTimestamp is static, so it is shared by every instance and also reset in the constructor.
            SearchActivity.lastTimestamp = System.currentTimeMillis();

            View cached = null;
            if (viewCache.size() > position) {
                cached = (View) viewCache.get(position);
            }

            // A null entry counts as a miss, so a section whose createSection returned null is
            // rebuilt on the next call.
            if (cached != null) {
                return cached;
            }

            View result;
            if (position == 0) {
                if (outer.headerView == null) {
                    ArrayList allTasks = TaskManager.getInstance().fetch();
                    this.outer.showHeader(allTasks);
                }
                result = this.outer.headerView;
            } else {
                result = SearchActivity.createSection(this.outer, this.elements.get(position - 1), position);
            }
            // add(position, ...) needs position to be at most the cache size, so an uncached
            // position can be at most one past the last cached index; set replaces a null left by
            // an earlier miss.
            if (viewCache.size() > position) {
                viewCache.set(position, result);
            } else {
                viewCache.add(position, result);
            }

            byte secondBase = (byte) lookupBytes[22];
            // lengthOffset 24 gives 31 bytes, read from indexes 17 to 46, the last entry of this
            // table.
            decodeTag(24, secondBase, secondBase).intern();
            LogUtil.debug();
            SearchActivity.lastTimestamp = System.currentTimeMillis();
            return result;
        }

        /**
         * 从编码字符串表解码字符串。
         */
        private static String decodeTag(int lengthOffset, short start, int base) {
            // position is incremented before each read, so n bytes read indexes 17 - start to 15 -
            // start + n; each next byte subtracts the entry, then 4.
            int position = 16 - start;
            int index = 0;
            int length = lengthOffset + 7;
            int value = 116 - base;
            byte[] bytes = new byte[length];
            while (true) {
                bytes[index] = (byte) value;
                position++;
                if (index == length - 1) {
                    return new String(bytes, 0);
                }
                index++;
                value = value - lookupBytes[position] - 4;
            }
        }
    }

    /**
     * 从编码字符串表解码字符串。
     */
    private static String decodeString(byte start, short base, int lengthOffset) {
        // Builds 21 - lengthOffset bytes, the first base + 65 and each next adding
        // lookupBytes[position] from 77 - start upward, so n bytes read indexes 77 - start to 75 -
        // start + n. A lengthOffset of 21 or more leaves no room for the first write and throws.
        int value = base + 65;
        int index = 0;
        int position = 77 - start;
        byte[] bytes = new byte[21 - lengthOffset];
        int last = bytes.length - 1;
        while(true) {
            bytes[index] = ((byte)value);
            if(index++ == last) {
                return new String(bytes, 0).intern();
            }

            value += lookupBytes[position];
            ++position;
        }
    }

    /** 编码字符串表 */
    private static final byte[] lookupBytes = {122, -125, -79, -99, 11, 0, -6, 15, -7, -11, -67, 69, 19, -21, 13, -80, 82, -3, 0, 5, -6, 1, -11, 1, -3, 19, -19, 11, -3, 10, 1, -70, 69, -10, 17, -21, 11, 0, -6, 15, -7, -11, -27, 29, 0, 5, -38, 33, -11, 1, -69, 73, 10, -83, 78, 7, -9, 0, 43, -9, -5, -5, -22, 43, -15, 8, 2, 17, 43, 0, -31, 24, 9, 7, 37, -9, -11, 7, 5, 3, -8, 3, -14};
    /**
     * In onTaskResult, 222 & 0x33 = 18, so that decoded key is 21 - 18 = 3 bytes long.
     */
    private static int key = 222;
}
