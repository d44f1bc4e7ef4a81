/*
 * Lists the current user's saved quick-input texts of one type from the local database and returns
 * the tapped text to the caller as the inputtext extra. The clear button switches on an edit mode
 * in which taps mark rows in deleteList, a list shared with the adapter, instead of returning
 * text. In edit mode the select-all control fills or empties that list, and a second press on
 * clear asks for confirmation before removing the marked rows from the database and the list. The
 * add button opens QuickInputModelActivity, and a RESULT_OK from it reloads the list; back leaves
 * edit mode first and closes the activity only when not editing.
 */
package cn.com.teltalix.zeyi.task.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.teltalix.zeyi.HyrApplication;
import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.utils.DbHelper;
import cn.com.teltalix.zeyi.task.adapter.QuickInputAdapter;
import cn.com.teltalix.zeyi.task.entity.QuickInput;
import cn.com.teltalix.zeyi.widget.MessageDialog;

import com.chinaway.framework.swordfish.db.sqlite.Selector;
import com.chinaway.framework.swordfish.db.sqlite.WhereBuilder;
import com.chinaway.framework.swordfish.exception.DbException;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.LinkedList;
import java.util.List;

public class QuickInputActivity extends Activity implements View.OnClickListener{
	private Context mContext;
	private ImageView cleanInput,textDel,textInput;
	private PullToRefreshListView inputListView;
	private QuickInputAdapter inputAdapter;
	private MessageDialog mdialog;
	private LinearLayout defaultBG;
	private String inputType;
	private TextView titleText;


	/**
	 * page is never changed here, so each load reads only the first PAGE_SIZE rows.
	 */
	private int PAGE_SIZE = 10;
	private int page = 1;
	private boolean isDeleted = false;	//判断是否处于编辑状态
	private boolean isall = false;		//判断是否全选
	private static final int QUICK_INPUT_MODEL = 10;
	private List<QuickInput> quickInputList = new LinkedList<QuickInput>();	//快速输入模板列表
	/**
	 * Rows marked for deletion; the adapter gets this same list, so adding or removing entries
	 * here changes how it draws the rows.
	 */
	private List<QuickInput> deleteList = new LinkedList<QuickInput>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_quick_input);
		mContext = this;
		inputType = getIntent().getStringExtra("inputType");
		initView();
		setView();
	}

	private void initView(){
		titleText = (TextView)findViewById(R.id.tv_description);
		textInput = (ImageView)findViewById(R.id.text_input);
		textDel = (ImageView)findViewById(R.id.text_del);
		cleanInput = (ImageView)findViewById(R.id.clear_input);
		defaultBG =(LinearLayout)findViewById(R.id.input_default);
		inputListView = (PullToRefreshListView)findViewById(R.id.input_listview);
		// Pull to refresh is turned off; the control is used as a plain list.
		inputListView.setMode(PullToRefreshBase.Mode.DISABLED);
		inputAdapter = new QuickInputAdapter(mContext,quickInputList,deleteList);
		inputListView.setAdapter(inputAdapter);
		inputListView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				//判断是否处于编辑删除状态(isDeleted)
				if(isDeleted){
					((QuickInputAdapter.InputViewHolder) view.getTag()).inputbg.setBackgroundResource(R.drawable.com_item_huang_);
					((QuickInputAdapter.InputViewHolder) view.getTag()).isSelected.setImageResource(R.drawable.icon_checkbox_selected);
					// The code takes each list position to be one ahead of its quickInputList
					// index, so position-1 picks the entry; a tap on a marked row unmarks it and
					// resets its look.
					if(deleteList.contains(quickInputList.get(position-1))){
						//判断deleteList集合中是否包含该元素
						deleteList.remove(quickInputList.get(position-1));
						((QuickInputAdapter.InputViewHolder) view.getTag()).inputbg.setBackgroundResource(R.drawable.com_item_bai);
						((QuickInputAdapter.InputViewHolder) view.getTag()).isSelected.setImageResource(R.drawable.icon_checkbox_normal);
					}else{
						deleteList.add(quickInputList.get(position-1));
					}
					
					// Select-all state follows the counts: marking the last unmarked row sets
					// isall true, and unmarking any row sets it false.
					if(deleteList.size() == quickInputList.size()){
						isall = true;
						textDel.setImageResource(R.drawable.icon_checkbox_normal);
					}else {
						isall = false;
						textDel.setImageResource(R.drawable.icon_checkbox_green);
					}
				}else{
					//非编辑状态下，将文本内容带回调用方
					Intent intent = new Intent();
					// getContext returns the template's text, which goes back to the caller under
					// inputtext.
					intent.putExtra("inputtext", quickInputList.get(position-1).getContext());
					setResult(RESULT_OK,intent);
					finish();
				}
			}

		});
		textInput.setOnClickListener(this);
		cleanInput.setOnClickListener(this);
		textDel.setOnClickListener(this);
	}

	private void setView(){
		// With page 1 and PAGE_SIZE 10, offset is (1-1)*10 = 0, so the query returns at most the
		// first 10 rows.
		final int offset = (page -1)*PAGE_SIZE;
		new AsyncTask<Void, Void, List<QuickInput>>(){

			@Override
			protected List<QuickInput> doInBackground(Void... params) {
				List<QuickInput> list = null;
				WhereBuilder builder = WhereBuilder.b();
				StringBuffer buffer = new StringBuffer();
				// 单引号转义，防止拼接的值破坏SQL语句
				buffer.append("userid = '");
				// String.valueOf turns a null org code or input type into the text null, so the
				// query still runs and simply matches nothing for that value.
				buffer.append(String.valueOf(HyrApplication.getApplication().getCurrentUser().getOrgcode()).replace("'", "''"));
				buffer.append("'");
				buffer.append(" and type = '"+String.valueOf(inputType).replace("'", "''")+"' ");
				builder.expr(buffer.toString());
				// The filter keeps the user's rows of this type, sorted by createtime with the
				// flag true and capped at PAGE_SIZE from offset.
				Selector selector = Selector.from(QuickInput.class).where(builder).limit(PAGE_SIZE).offset(offset).orderBy("createtime" ,true);
				try {
					list = DbHelper.getDbUtils((short) 1).findAll(selector);
				} catch (DbException e) {
					e.printStackTrace();
				} 
				return list;
			}

			@Override
			protected void onPostExecute(List<QuickInput> result) {
				// A null result, from a DbException in the background, leaves the shown list as it
				// was; an empty result clears it and shows the empty background.
				if(result != null){
					if (quickInputList.size()>0) {
						quickInputList.clear();
					}
					quickInputList.addAll(result);
					if(quickInputList.size() == 0){
						defaultBG.setVisibility(View.VISIBLE);
					}else{
						defaultBG.setVisibility(View.GONE);
					}
					inputAdapter.notifyDataSetChanged();
				}
				super.onPostExecute(result);
			}

		}.execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.clear_input:
			if(!isDeleted){
				// Edit mode only starts when at least one template is listed.
				if(quickInputList.size()>0){
					titleText.setText("编辑模板");
					textDel.setImageResource(R.drawable.icon_checkbox_green);
					textInput.setVisibility(View.GONE);
					textDel.setVisibility(View.VISIBLE);
					isDeleted = true;
					inputAdapter.isDelete(isDeleted);
					inputAdapter.notifyDataSetChanged();
				}
			}else{
				// In edit mode, clear does nothing until at least one row is marked.
				if(deleteList.size() > 0){
					mdialog = new MessageDialog(mContext,"确定要删除吗？", true, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mdialog.dismiss();
							try {
								// If the database delete throws, the rows are still taken off the
								// screen list below, so they come back on the next reload.
								DbHelper.getDbUtils((short) 1).deleteAll(deleteList);
							} catch (DbException e) {
								e.printStackTrace();
							}
							quickInputList.removeAll(deleteList);
							deleteList.clear();
							titleText.setText("快速输入");
							textDel.setVisibility(View.GONE);
							textInput.setVisibility(View.VISIBLE);
							isDeleted = false;
							isall = false;
							inputAdapter.isDelete(isDeleted);
							inputAdapter.isSelectedAll(isall);
							inputAdapter.notifyDataSetChanged();
							// deleteList was cleared just above, so this compares 0 with the
							// remaining count and shows the empty background only when every
							// template was deleted.
							if(deleteList.size() == quickInputList.size()){
								defaultBG.setVisibility(View.VISIBLE);
							}else{
								defaultBG.setVisibility(View.GONE);
							}
						}
						}, 
						new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								mdialog.dismiss();
							}
						});
					mdialog.show();
				}
			}
			break;
		case R.id.text_input:
			Intent intent = new Intent();
			intent.setClass(mContext, QuickInputModelActivity.class);
			intent.putExtra("inputType", inputType);
			startActivityForResult(intent, QUICK_INPUT_MODEL);
			break;
		case R.id.text_del:
			// Toggles select all: from all selected it empties deleteList, otherwise it replaces
			// its contents with every listed template.
			if(isall){
				textDel.setImageResource(R.drawable.icon_checkbox_green);
				deleteList.clear();
				isall = false;
				inputAdapter.isSelectedAll(isall);
				inputAdapter.notifyDataSetChanged();
			}else {
				textDel.setImageResource(R.drawable.icon_checkbox_normal);
				deleteList.clear();
				deleteList.addAll(quickInputList);
				isall = true;
				inputAdapter.isSelectedAll(isall);
				inputAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			if (requestCode == QUICK_INPUT_MODEL) {
				// Reloads the list after the template editor returns RESULT_OK, so a newly added
				// template shows up.
				setView();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 返回事件
	 * @param v
	 */
	public void back(View v){
		// Back in edit mode drops every mark and restores the title, buttons and adapter flags
		// without closing; outside edit mode it finishes.
		if(isDeleted){
			deleteList.clear();
			titleText.setText("快速输入");
			textDel.setVisibility(View.GONE);
			textInput.setVisibility(View.VISIBLE);
			isDeleted = false;
			isall = false;
			inputAdapter.isDelete(isDeleted);
			inputAdapter.isSelectedAll(isall);
			inputAdapter.notifyDataSetChanged();
		}else{
			this.finish();
		}
	}
}
