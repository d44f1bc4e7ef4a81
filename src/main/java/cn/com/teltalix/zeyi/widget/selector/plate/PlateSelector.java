/*
 * A LinearLayout keypad for typing a vehicle plate. It offers two tabs: a grid of province
 * characters and a grid of digits and letters. The typed text lives in strPlate. Tapping any cell
 * appends that cell's text, and the delete icon drops the last character. After each change the
 * whole string is pushed to the host activity that built the selector through refresh. The host's
 * dismissPlateSelector is called when the down icon is tapped, or when the plate reaches 7
 * characters and passes HyrValidateUtils.validateCarNo.
 */
package cn.com.teltalix.zeyi.widget.selector.plate;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.utils.DisplayUtil;
import cn.com.teltalix.zeyi.common.utils.HyrValidateUtils;
import cn.com.teltalix.zeyi.truck.ui.AdvancedSearchActivity;
import cn.com.teltalix.zeyi.truck.ui.CreateTruckActivity;

import java.util.ArrayList;
import java.util.List;

public class PlateSelector extends LinearLayout implements View.OnClickListener {
    private LinearLayout llProvinces, llCharacterAndeNumber;
    private ImageView ivProvinceSelectedFlag, ivCharacterFlag, ivDeletePlateCharacter, ivDown;

    private GridView gvProvinces, gvCharacterAndNumber;
    private TextView titleProvinces, titleCharactersAndeNumbers;
    /**
     * Each constructor sets only its own field and leaves the other null. Click handlers test
     * advancedSearchContext first, so only the activity that built the selector gets refresh and
     * dismiss calls.
     */
    private AdvancedSearchActivity advancedSearchContext;
    private CreateTruckActivity createTruckContext;

    /**
     * The plate text typed so far, seeded from the constructor argument. It must be non-null,
     * because the delete handler calls length() on it. The host never edits this copy; it only
     * receives it through refresh.
     */
    private String strPlate;

    /**
     * Only the province grid gets this column count; the character grid's columns are not set in
     * this class.
     */
    private static final int PROVINCE_GRID_COLUMN_NUMS = 6;
    /**
     * Used by cells in both grids, because both grids use ProvinceAdapter;
     * TextView.setTextSize(float) reads it as scaled sp.
     */
    private static final int PROVINCE_GRID_ITEM_TEXT_SIZE = 20;

    public PlateSelector(AdvancedSearchActivity context, String strPlate) {
        super(context);
        this.advancedSearchContext = context;
        this.strPlate = strPlate;

        // With attachToRoot true, the inflated layout becomes a child of this view, which is what
        // lets findViewById in getView locate the widgets.
        LayoutInflater.from(context).cloneInContext(context).inflate(R.layout.plate_selector,
                this, true);

        // The order matters: initView and setView dereference the fields that getView assigns, so
        // calling them first would throw NullPointerException.
        getView();
        initView();
        setView();
    }

    public PlateSelector(CreateTruckActivity context, String strPlate) {
        super(context);
        this.createTruckContext = context;
        this.strPlate = strPlate;

        LayoutInflater.from(context).cloneInContext(context).inflate(R.layout.plate_selector,
                this, true);

        getView();
        initView();
        setView();
    }

    /**
     * Each cast must match the widget type declared for that id in plate_selector, or a
     * ClassCastException is thrown here.
     */
    private void getView() {
        ivProvinceSelectedFlag = (ImageView) findViewById(R.id.province_selected_tab_flag);
        ivCharacterFlag = (ImageView) findViewById(R.id.characters_tab_flag);
        llProvinces = (LinearLayout) findViewById(R.id.layout_provinces);
        llCharacterAndeNumber = (LinearLayout) findViewById(R.id.layout_characters_and_numbers);
        gvProvinces = (GridView) findViewById(R.id.gv_provinces);
        gvCharacterAndNumber = (GridView) findViewById(R.id.gv_characters_and_numbers);
        titleProvinces = (TextView) findViewById(R.id.title_provices);
        titleCharactersAndeNumbers = (TextView) findViewById(R.id.title_characters_and_numbers);
        ivDeletePlateCharacter = (ImageView)findViewById(R.id.iv_delete_plate_character);
        ivDown = (ImageView)findViewById(R.id.iv_down);
    }

    /**
     * All four clickable views share this object's onClick. The selector opens on the province
     * tab, with the character panel hidden until its title is tapped.
     */
    private void initView() {
        titleProvinces.setOnClickListener(this);
        titleCharactersAndeNumbers.setOnClickListener(this);
        ivDeletePlateCharacter.setOnClickListener(this);
        ivDown.setOnClickListener(this);
        llCharacterAndeNumber.setVisibility(View.GONE);
    }

    /**
     * Both grids use ProvinceAdapter, so digit and letter cells behave exactly like province
     * cells: a tap appends to strPlate.
     */
    private void setView() {
        gvProvinces.setNumColumns(PROVINCE_GRID_COLUMN_NUMS);
        gvProvinces.setSelector(getResources().getDrawable(R.drawable.com_item_bai));

        // 31 entries. In 6 columns that makes 6 rows: five full rows of 6, plus a last row with a
        // single cell.
        List<String> strList = new ArrayList<String>();
        strList.add("京");
        strList.add("津");
        strList.add("沪");
        strList.add("渝");
        strList.add("冀");
        strList.add("晋");
        strList.add("辽");
        strList.add("吉");
        strList.add("黑");
        strList.add("苏");
        strList.add("浙");
        strList.add("皖");
        strList.add("闽");
        strList.add("赣");
        strList.add("鲁");
        strList.add("豫");
        strList.add("湘");
        strList.add("鄂");
        strList.add("粤");
        strList.add("琼");
        strList.add("川");
        strList.add("贵");
        strList.add("云");
        strList.add("陕");
        strList.add("甘");
        strList.add("青");
        strList.add("藏");
        strList.add("蒙");
        strList.add("桂");
        strList.add("宁");
        strList.add("新");
        gvProvinces.setAdapter(new ProvinceAdapter(strList));

        // 36 entries: ten digits followed by the 26 letters A through Z.
        List<String> characterList = new ArrayList<String>();
        String characters[] = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C",
                "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S",
                "T", "U", "V", "W", "X", "Y", "Z"};
        for (String str : characters) {
            characterList.add(str);
        }
        gvCharacterAndNumber.setAdapter(new ProvinceAdapter(characterList));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The tabs swap which panel is shown and which indicator and title are highlighted.
            // The flags use INVISIBLE rather than GONE, so they keep their space and the titles do
            // not shift.
            case R.id.title_provices:
                llProvinces.setVisibility(View.VISIBLE);
                llCharacterAndeNumber.setVisibility(View.GONE);
                ivCharacterFlag.setVisibility(INVISIBLE);
                ivProvinceSelectedFlag.setVisibility(VISIBLE);
                titleProvinces.setTextColor(getResources().getColor(R.color.text_color));
                titleCharactersAndeNumbers.setTextColor(getResources().getColor(R.color.text_color_grey));
                break;
            case R.id.title_characters_and_numbers:
                llProvinces.setVisibility(View.GONE);
                llCharacterAndeNumber.setVisibility(View.VISIBLE);
                ivCharacterFlag.setVisibility(VISIBLE);
                ivProvinceSelectedFlag.setVisibility(INVISIBLE);
                titleProvinces.setTextColor(getResources().getColor(R.color.text_color_grey));
                titleCharactersAndeNumbers.setTextColor(getResources().getColor(R.color.text_color));
                break;
            case R.id.iv_delete_plate_character:
                // Removes one trailing character; for example "京A123" becomes "京A12". On an empty
                // plate nothing is removed, but the host is still refreshed with the empty string.
                if(strPlate.length() != 0)
                    strPlate = (String)strPlate.subSequence(0, strPlate.length() - 1);
                if(null != advancedSearchContext) {
                    advancedSearchContext.refresh(strPlate);
                } else if(null != createTruckContext) {
                    createTruckContext.refresh(strPlate);
                }
                break;
            // Closes the selector through the host and leaves strPlate unchanged.
            case R.id.iv_down:
                if(null != advancedSearchContext) {
                    advancedSearchContext.dismissPlateSelector();
                } else if(null != createTruckContext) {
                    createTruckContext.dismissPlateSelector();
                }
                default:
                break;
        }
    }

    /**
     * Serves any string list as clickable text cells; each grid gets its own instance.
     */
    class ProvinceAdapter extends BaseAdapter {
        private List<String> strList;
        private TextView tvSelected;

        public ProvinceAdapter(List<String> list) {
            this.strList = list;
        }

        @Override
        public int getCount() {
            return strList.size();
        }

        @Override
        public Object getItem(int position) {
            return strList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final String str = strList.get(position);

            TextView tvProvince = null;

            if(null != advancedSearchContext) {
                tvProvince = new TextView(advancedSearchContext);
                tvProvince.setBackgroundResource(R.drawable.plate_selector);
                tvProvince.setPadding(0, 3, 0, 3);
                tvProvince.setGravity(Gravity.CENTER);

                // 35 is passed through DisplayUtil.dip2px, and setHeight takes the result in
                // pixels.
                tvProvince.setHeight(DisplayUtil.dip2px(advancedSearchContext, 35));
                tvProvince.setTextSize(PROVINCE_GRID_ITEM_TEXT_SIZE);
                tvProvince.setTextColor(advancedSearchContext.getResources().getColor(R.color.text_color));
                tvProvince.setText(str);
                tvProvince.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Appends the tapped text and refreshes the host. For example, "京A1234"
                        // plus "5" gives 7 characters, which reaches the validation check below.
                        strPlate += str;
                        advancedSearchContext.refresh(strPlate);

                        // Length is tested first, so validateCarNo runs only on 7-character
                        // plates. A valid plate closes the selector; an invalid one keeps it open
                        // so the user can delete. Appending beyond 7 characters is not prevented
                        // here.
                        if(7 == strPlate.length() && HyrValidateUtils.validateCarNo(advancedSearchContext, "车牌号", strPlate)) {
                            advancedSearchContext.dismissPlateSelector();
                        }
                    }
                });
            }

            // Mirrors the block above, but refreshes and dismisses through createTruckContext.
            if(null != createTruckContext) {
                tvProvince = new TextView(createTruckContext);
                tvProvince.setBackgroundResource(R.drawable.plate_selector);
                tvProvince.setPadding(0, 3, 0, 3);
                tvProvince.setGravity(Gravity.CENTER);

                tvProvince.setHeight(DisplayUtil.dip2px(createTruckContext, 35));
                tvProvince.setTextSize(PROVINCE_GRID_ITEM_TEXT_SIZE);
                tvProvince.setTextColor(createTruckContext.getResources().getColor(R.color.text_color));
                tvProvince.setText(str);
                tvProvince.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        strPlate += str;
                        createTruckContext.refresh(strPlate);

                        if(7 == strPlate.length() && HyrValidateUtils.validateCarNo(createTruckContext, "车牌号", strPlate)) {
                            createTruckContext.dismissPlateSelector();
                        }
                    }
                });
            }

            return tvProvince;
        }
    }
}
