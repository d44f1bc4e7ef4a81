/*
 * Hosts truck and/or contact pick lists as fragments in a ViewPager and returns the picks to the
 * caller. The caller configures it through the static currMode and currTitle before starting it.
 * currMode decides which tabs exist, single or multiple choice, and the static isMulti flag set on
 * each fragment class. Fragments report counts through OnCountListener to label the confirm
 * button. The select-all button toggles a per-tab flag and forwards it to that tab's fragment.
 * Confirm reads results from fragments found by their position in the fragment manager's list,
 * builds the result intent and finishes.
 */
package cn.com.teltalix.zeyi.main.selector;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.widget.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class SelectMainActivity extends FragmentActivity implements
		View.OnClickListener, TruckSelectFragment.OnCountListener,
		ContactSelectFragment.OnCountListener {
	/**
	 * Mode codes: even values are single choice and odd values multiple; 0 and 1 show trucks only,
	 * 2 and 3 contacts only, 4 and 5 both tabs.
	 */
	public static int MODE_SINGLE_TRUCK = 0x0;
	public static int MODE_MULTI_TRUCK = 0x01;
	public static int MODE_SINGLE_CONTACT = 0x02;
	public static int MODE_MULTI_CONTACT = 0x03;
	public static int MODE_SINGLE_TRUCK_CONTACT = 0x04;
	public static int MODE_MULTI_TRUCK_CONTACT = 0x05;
	/**
	 * Must hold one of the six mode codes before launch, because initConfig sets mTabs only for
	 * those.
	 */
	public static int currMode = -1;

	private TextView tvOk;

	private String[] mTabs;
	private ViewPager mViewPager;
	private TabPageIndicatorAdapter tabAdapter;
	private TabPageIndicator mIndicator;



	private List<String> multiResult;
	private Map<String, String> singleResult;

	/**
	 * Counts reported by each fragment; the confirm label shows their sum.
	 */
	private int tCount = 0;
	private int cCount = 0;
	private TextView tvTitle;
	/**
	 * Static, so the title persists across launches until a caller changes it.
	 */
	public static String currTitle = "选择";
	private TextView tvAll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_select);
		getWindow().setBackgroundDrawable(null);

		initConfig();
		initView();
	}

	/**
	 * The tab order is trucks at 0 and contacts at 1, matching the positions getItem and onClick
	 * assume.
	 */
	private void initConfig() {
		if (currMode == MODE_SINGLE_TRUCK || currMode == MODE_MULTI_TRUCK) {
			mTabs = new String[] { getString(R.string.trucks) };
		} else if (currMode == MODE_SINGLE_CONTACT
				|| currMode == MODE_MULTI_CONTACT) {
			mTabs = new String[] { getString(R.string.contacts) };
		} else if (currMode == MODE_SINGLE_TRUCK_CONTACT
				|| currMode == MODE_MULTI_TRUCK_CONTACT) {
			mTabs = new String[] { getString(R.string.trucks),
					getString(R.string.contacts) };
		}
	}

	private void initView() {
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(currTitle);
		tvAll = (TextView) findViewById(R.id.tv_select_all);
		tvAll.setOnClickListener(this);
		tvOk = (TextView) findViewById(R.id.tv_select_ok);
		tvOk.setOnClickListener(this);
		// Single modes hide select-all and show the confirm label without a count.
		if (currMode == MODE_SINGLE_TRUCK || currMode == MODE_SINGLE_CONTACT
				|| currMode == MODE_SINGLE_TRUCK_CONTACT) {
			tvAll.setVisibility(View.GONE);
			tvOk.setText("确定");
		} else {
			tvAll.setVisibility(View.VISIBLE);
		}
		tabAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(tabAdapter);
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);
		// With two tabs, the indicator is shown and the page limit covers both fragments while
		// switching tabs.
		if (currMode == MODE_SINGLE_TRUCK_CONTACT || currMode == MODE_MULTI_TRUCK_CONTACT) {
			mViewPager.setOffscreenPageLimit(2);
			mIndicator.setVisibility(View.VISIBLE);
		}else {
			mViewPager.setOffscreenPageLimit(1);
			mIndicator.setVisibility(View.GONE);
		}
		mIndicator.setViewPager(mViewPager);
		// On a tab change, select-all is relabelled from that tab's flag: tAll for trucks, cAll
		// for contacts.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int item) {
				if (item == 0) {
					if (tAll) {
						tvAll.setText("取消");
					} else {
						tvAll.setText("全选");
					}
				} else if (item == 1) {
					if (cAll) {
						tvAll.setText("取消");
					} else {
						tvAll.setText("全选");
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * getItem sets the fragment class's static isMulti just before creating each instance.
	 * Position matters only in the two-tab modes.
	 */
	private class TabPageIndicatorAdapter extends FragmentPagerAdapter {

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			if (currMode == MODE_SINGLE_TRUCK) {
				TruckSelectFragment.isMulti = false;
				fragment = new TruckSelectFragment();
			} else if (currMode == MODE_MULTI_TRUCK) {
				TruckSelectFragment.isMulti = true;
				fragment = new TruckSelectFragment();
			} else if (currMode == MODE_SINGLE_CONTACT) {
				ContactSelectFragment.isMulti = false;
				fragment = new ContactSelectFragment();
			} else if (currMode == MODE_MULTI_CONTACT) {
				ContactSelectFragment.isMulti = true;
				fragment = new ContactSelectFragment();
			} else if (currMode == MODE_SINGLE_TRUCK_CONTACT) {
				if (position == 0) {
					TruckSelectFragment.isMulti = false;
					fragment = new TruckSelectFragment();
					return fragment;
				}else if (position == 1) {
					ContactSelectFragment.isMulti = false;
					fragment = new ContactSelectFragment();
					return fragment;
				}
			} else if (currMode == MODE_MULTI_TRUCK_CONTACT) {
				if (position == 0) {
					TruckSelectFragment.isMulti = true;
					fragment = new TruckSelectFragment();
					return fragment;
				}else if (position == 1) {
					ContactSelectFragment.isMulti = true;
					fragment = new ContactSelectFragment();
					return fragment;
				}
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return mTabs.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return mTabs[position];
		}

	}

	public void back(View v) {
		finish();
	}

	/**
	 * Select-all state per tab, flipped by the select-all button and shown as its label ("取消" when
	 * on).
	 */
	private boolean tAll = false;
	private boolean cAll = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_select_all:
			// The fragment is picked by its index in getFragments(), relying on that list's order
			// matching the tab order.
			if (mViewPager.getCurrentItem() == 0) {
				if (tAll) {
					tAll = false;
					tvAll.setText("全选");
				} else {
					tAll = true;
					tvAll.setText("取消");
				}
				TruckSelectFragment frg = (TruckSelectFragment) getSupportFragmentManager()
						.getFragments().get(0);
				frg.selectAll(tAll);
			} else if (mViewPager.getCurrentItem() == 1) {
				if (cAll) {
					cAll = false;
					tvAll.setText("全选");
				} else {
					cAll = true;
					tvAll.setText("取消");
				}
				ContactSelectFragment frg = (ContactSelectFragment) getSupportFragmentManager()
						.getFragments().get(1);
				frg.selectAll(cAll);
			}
			break;
		case R.id.tv_select_ok:
			// Driver fields are added only when non-empty, so the caller finds them absent
			// otherwise.
			if (currMode == MODE_SINGLE_TRUCK) {
		         singleResult = new HashMap<String, String>();
	             singleResult = ((TruckSelectFragment)getSupportFragmentManager().getFragments().get(0)).getSingleResult();
	             Intent intent = new Intent();
	             intent.putExtra("id", singleResult.get("id"));
	             intent.putExtra("value", singleResult.get("value"));
	             intent.putExtra("uid", singleResult.get("uid"));
	             intent.putExtra("truckLength", singleResult.get("truckLength"));
	             intent.putExtra("truckType", singleResult.get("truckType"));
	             if (!TextUtils.isEmpty(singleResult.get("driverphone"))) {
	            	 intent.putExtra("driverphone", singleResult.get("driverphone"));
	             }
	             if (!TextUtils.isEmpty(singleResult.get("drivername"))) {
	            	 intent.putExtra("drivername", singleResult.get("drivername"));
	             }
	             if (!TextUtils.isEmpty(singleResult.get("driverteam"))) {
	            	 intent.putExtra("driverteam", singleResult.get("driverteam"));
	             }
	             setResult(RESULT_OK, intent);
	             finish();
		    } else if (currMode == MODE_MULTI_TRUCK) {
		    	 // Duplicates are removed through a HashSet, which also drops order; for example,
		    	 // ["a","b","a"] becomes two entries in unspecified order. Car ids are
		    	 // deduplicated separately, so positions in "result" and "carsid" need not line
		    	 // up.
		    	 multiResult = new ArrayList<String>();
		    	 Intent intent = new Intent();
		    	 multiResult.addAll(((TruckSelectFragment)getSupportFragmentManager().getFragments().get(0)).getMultiResult());
		    	 HashSet<String> uniqueResult = new HashSet<String>(multiResult);
		    	 multiResult.clear();
		    	 multiResult.addAll(uniqueResult);
		    	 
		    	 ArrayList<String> carsid = new ArrayList<String>();
		    	 carsid.addAll(((TruckSelectFragment)getSupportFragmentManager().getFragments().get(0)).getMultiResultForCarsId());
		    	 HashSet<String> uniqueCarsid = new HashSet<String>(carsid);
		    	 carsid.clear();
		    	 carsid.addAll(uniqueCarsid);
		    	 
		    	 intent.putStringArrayListExtra("result", (ArrayList<String>)multiResult);
		    	 intent.putStringArrayListExtra("carsid", carsid);
		    	 setResult(RESULT_OK, intent);
		    	 finish();
		    } else if (currMode == MODE_SINGLE_CONTACT || currMode == MODE_SINGLE_TRUCK_CONTACT) {
		    	 // With both tabs, the tab shown gives the truck or the contact returned.
		    	 Fragment frg = getSupportFragmentManager().getFragments().get(mViewPager.getCurrentItem());
		    	 singleResult = frg instanceof TruckSelectFragment ? ((TruckSelectFragment)frg).getSingleResult() : ((ContactSelectFragment)frg).getSingleResult();
		    	 Intent intent = new Intent();
		    	 intent.putExtra("id", singleResult.get("id"));
		    	 intent.putExtra("value", singleResult.get("value"));
	             setResult(RESULT_OK, intent);
	             finish();
		    } else if (currMode == MODE_MULTI_CONTACT) {
		    	 // The contact list is returned as the fragment gives it, without deduplication.
		    	 Intent intent = new Intent();
		    	 intent.putStringArrayListExtra("result", (ArrayList<String>)((ContactSelectFragment)getSupportFragmentManager().getFragments().get(0)).getMultiResult());
		    	 setResult(RESULT_OK, intent);
		    	 finish();
		    } else if (currMode != MODE_MULTI_CONTACT && currMode != MODE_SINGLE_TRUCK_CONTACT
		    		&& currMode == MODE_MULTI_TRUCK_CONTACT) {
		    	 // Reached only in MODE_MULTI_TRUCK_CONTACT. Both tabs' picks merge into one
		    	 // deduplicated list, so a value picked in both appears once.
		    	 multiResult = new ArrayList<String>();
		    	 Intent intent = new Intent();
		    	 multiResult.addAll(((TruckSelectFragment)getSupportFragmentManager().getFragments().get(0)).getMultiResult());
		    	 multiResult.addAll(((ContactSelectFragment)getSupportFragmentManager().getFragments().get(1)).getMultiResult());
		    	 HashSet<String> uniqueResult = new HashSet<String>(multiResult);
		    	 multiResult.clear();
		    	 multiResult.addAll(uniqueResult);
		    	 
		    	 intent.putStringArrayListExtra("result", (ArrayList<String>)multiResult);
		    	 setResult(RESULT_OK, intent);
		    	 finish();
		    }
			break;
		}
	}



	@Override
	public void setTruckCount(int count) {
		tCount = count;
		tvOk.setText("确定(" + (tCount + cCount) + ")");
	}

	@Override
	public void setContactCount(int count) {
		cCount = count;
		tvOk.setText("确定(" + (tCount + cCount) + ")");
	}

}
