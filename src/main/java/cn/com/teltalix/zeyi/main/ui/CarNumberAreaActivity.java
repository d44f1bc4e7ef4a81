/*
 * Presents a grid of plate-area prefixes loaded from a string array resource and returns the
 * tapped one to the caller. The grid's adapter owns the array. A tap reads the item back through
 * the adapter, puts it in the result Intent under VALUE with RESULT_OK, and finishes, so the
 * caller must start this screen for a result to receive it.
 */
package cn.com.teltalix.zeyi.main.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.teltalix.zeyi.R;

public class CarNumberAreaActivity extends Activity {
    private static final String TAG = "CarNumberAreaActivity";
    public static final String VALUE = "VALUE";
    public static final int RESULT_CODE = RESULT_OK;

    CarAreaAdapter mAdapter;
    GridView mGridView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_car_number_area);
        initViews();
    }

    private void initViews() {
        mGridView = (GridView) findViewById(R.id.car_area_gridview);
        String[] data = getResources().getStringArray(R.array.carArea);
        mAdapter = new CarAreaAdapter(data);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Highlights the tapped cell as the screen closes.
                view.setBackgroundColor(0xddF3F3F3);
                // The string is read through the adapter, so it is the same string the cell
                // displays.
                String value = (String) parent.getAdapter().getItem(position);
                Intent intent = new Intent();
                intent.putExtra(VALUE, value);
                setResult(RESULT_CODE, intent);
                finish();
            }
        });
        mGridView.setAdapter(mAdapter);
    }

    private class CarAreaAdapter extends BaseAdapter {
        LayoutInflater inflater;
        String[] mData;

        public CarAreaAdapter(String[] data) {
            mData = data;
            inflater = LayoutInflater.from(CarNumberAreaActivity.this);
        }

        @Override
        public int getCount() {
            // A null or empty array gives a count of 0, so the grid asks for no items and never
            // reaches getItem's null branch.
            return mData != null && mData.length > 0 ? mData.length : 0;
        }

        @Override
        public Object getItem(int i) {
            return mData != null && mData.length > 0 ? mData[i] : null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder hold = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.car_area_grid_item,
                        null);
                hold = new ViewHolder();
                hold.mTextView = (TextView) convertView
                        .findViewById(R.id.car_area_txt_content);
                convertView.setTag(hold);
            } else {
                hold = (ViewHolder) convertView.getTag();
            }
            // Each bind sets the text, so a recycled cell never shows a stale prefix.
            hold.mTextView.setText(mData[position]);
            return convertView;
        }

        private class ViewHolder {
            TextView mTextView;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes without setResult, so the caller receives RESULT_CANCELED with no data;
        // the event is still passed to super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch that reaches the activity itself, that is, any touch that no view
        // in the window handled.
        return true;
    }

}
