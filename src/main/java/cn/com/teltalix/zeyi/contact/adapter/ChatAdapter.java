/*
 * Binds a list of ChatMessage records to list rows and picks one of two row layouts for each
 * message by comparing its orgcode with the orgcode passed to the constructor. getItemViewType
 * decides both which layout getView inflates and which holder it reads back from a recycled row,
 * so the two must stay in step. getView builds the sender label and a shortened time into instance
 * fields that each call overwrites. It then fills the chosen holder's three text views and sets
 * the badge background through CompanyTypeHelper.
 */
package cn.com.teltalix.zeyi.contact.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.teltalix.zeyi.R;
import cn.com.teltalix.zeyi.common.utils.CompanyTypeHelper;
import cn.com.teltalix.zeyi.contact.entity.ChatMessage;

import java.util.List;

public class ChatAdapter extends BaseAdapter {


	final int VIEW_TYPE = 3;
	final int TYPE_LEFT = 0;
	final int TYPE_RIGHT = 1;

	/**
	 * The constructor stores the caller's list reference, and getCount and getView read it
	 * directly.
	 */
	private List<ChatMessage> list;
	private Context mContext;
	LayoutInflater inflater;
	/**
	 * These three strings are scratch values rewritten on every getView call; nothing in them
	 * carries from one row to the next.
	 */
	private String strContactName;
	private String strMessageTime;
	private String strmessageContent;
	/**
	 * Must be non-null, because getItemViewType calls equals on it for every row.
	 */
	private String orgcode;


	public ChatAdapter(Context mContext, List<ChatMessage> list, String orgcode) {
		this.mContext = mContext;
		this.list = list;
		this.orgcode = orgcode;
		this.inflater = LayoutInflater.from(mContext);
	}


	@Override
	public int getCount() {
		return list.size();
	}
	
	// Own messages (same organisation) use the left layout, others the right one
	@Override
	public int getItemViewType(int position) {
		// A message whose own orgcode is null gets TYPE_RIGHT.
		if(orgcode.equals(list.get(position).getOrgcode())){
			return TYPE_LEFT;
		}else{
			return TYPE_RIGHT;
		}
	}
	
	@Override
	public int getViewTypeCount() {
		// One count per layout, TYPE_LEFT and TYPE_RIGHT; the list view recycles views per type,
		// so a convertView handed back matches the type of its position.
		return 2;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolderLeft holderLeft = null;
		ViewHolderRight holderRight = null;
		ChatMessage chatmessage = list.get(position);
		int type = getItemViewType(position);

		// A new row inflates the layout for its type and caches its three text views in a holder
		// stored as the view tag, so reuse skips findViewById.
		if (convertView == null) {
			switch (type) {
				case TYPE_LEFT:
					holderLeft = new ViewHolderLeft();
					convertView = inflater.inflate(R.layout.item_chat_left, null);
					holderLeft.contactNameLeft = (TextView) convertView.findViewById(R.id.tv_contact_name);
					holderLeft.chatButtonLeft = (TextView) convertView.findViewById(R.id.tv_chat_button);
					holderLeft.messageContentLeft = (TextView) convertView.findViewById(R.id.tv_message_content);
					convertView.setTag(holderLeft);
					break;
				case TYPE_RIGHT:
					holderRight = new ViewHolderRight();
					convertView = inflater.inflate(R.layout.item_chat_right, null);
					holderRight.contactNameRight = (TextView) convertView.findViewById(R.id.tv_contact_name);
					holderRight.chatButtonRight = (TextView) convertView.findViewById(R.id.tv_chat_button);
					holderRight.messageContentRight = (TextView) convertView.findViewById(R.id.tv_message_content);
					convertView.setTag(holderRight);
					break;
			}
		} else {
			// A recycled row yields only the holder for its own type; the other holder stays null,
			// and the fill switch below never touches it.
			switch (type) {
				case TYPE_LEFT:
					holderLeft = (ViewHolderLeft) convertView.getTag();
					break;
				case TYPE_RIGHT:
					holderRight = (ViewHolderRight) convertView.getTag();
					break;
			}
		}


		// The sender is shown as creator@name when a creator name is present; the literal text
		// "null" counts as absent, and the bare name is used.
		if (chatmessage.getCreateuser_name() != null && !"null".equals(chatmessage.getCreateuser_name())) {
			strContactName = chatmessage.getCreateuser_name() + "@" + chatmessage.getName();
		}else {
			strContactName = chatmessage.getName();
		}
		strmessageContent = chatmessage.getContents();
		strMessageTime = chatmessage.getCreatetime();
		// Shorten the timestamp to month/day and hour:minute
		if (!TextUtils.isEmpty(strMessageTime)) {
			strMessageTime = strMessageTime.replace("-", "/");
			strMessageTime = strMessageTime.substring(5, strMessageTime.lastIndexOf(":"));
		}


		switch (type) {
			case TYPE_LEFT:
				if (strmessageContent != null) {
					holderLeft.messageContentLeft.setText(strmessageContent);
				}
				// Left rows show the name before the time, and right rows reverse that order.
				if (strContactName!=null){
					holderLeft.contactNameLeft.setText(strContactName + " "+ strMessageTime);
				}
				// Shows the first two characters of the company type name, so that name needs at
				// least two characters.
				holderLeft.chatButtonLeft.setText(chatmessage.getCompany_type_name().toString().substring(0, 2));
				// The background resource is chosen from the company type code, not from its name.
				holderLeft.chatButtonLeft.setBackgroundResource(CompanyTypeHelper.getCompanyTypeColor(chatmessage.getCompany_type()));
				break;
			case TYPE_RIGHT:
				if (strmessageContent != null) {
					holderRight.messageContentRight.setText(strmessageContent);
				}
				if (strContactName!=null){
					holderRight.contactNameRight.setText(strMessageTime +" "+ strContactName);
				}
				holderRight.chatButtonRight.setText(chatmessage.getCompany_type_name().toString().substring(0, 2));
				holderRight.chatButtonRight.setBackgroundResource(CompanyTypeHelper.getCompanyTypeColor(chatmessage.getCompany_type()));
				break;
		}

		return convertView;
	}


	public class ViewHolderLeft {
		public TextView contactNameLeft;
		public TextView chatButtonLeft;
		public TextView messageContentLeft;
	}

	public class ViewHolderRight {
		public TextView contactNameRight;
		public TextView chatButtonRight;
		public TextView messageContentRight;
	}

}
