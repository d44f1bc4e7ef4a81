/*
 * Watches a message content provider and, on each change, looks for a new verification-style text
 * among recent rows. onChange queries rows with _id above MAX_ID and type 1, newest date first,
 * and takes the first row with protocol 0 and a body. It posts that row to the handler as a
 * MessageItem with what 5 when the body holds both configured resource strings. MAX_ID is static,
 * so every instance shares one watermark.
 */
package cn.com.teltalix.zeyi.service.sms;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;

import cn.com.teltalix.zeyi.R;

/**
 * sms observer
 */
public class SMSObserver extends ContentObserver {
    public static final String TAG = "SMSObserver";

    private Context mContext;
    private Handler mHandler;
    private ContentResolver mResolver;

    /**
     * Watermark of ids already passed over; SELECTION excludes rows at or below it.
     */
    private static int MAX_ID = 0;
    /**
     * i is tested after a row is handled and before it grows, so up to twelve rows are examined:
     * on the twelfth, i is 11 and the loop breaks.
     */
    private static final int MAX_NUMS = 10;
    private static final String SELECTION = "_id > %s and type = 1";

    /**
     * Order must match the COLUMN_INDEX_* constants below.
     */
    private final String[] PROJECTION = { "_id",
            "type",
            "address",
            "body",
            "date",
            "thread_id",
            "read",
            "protocol" };
    private static final int COLUMN_INDEX_ID = 0;
    private static final int COLUMN_INDEX_TYPE = 1;
    private static final int COLUMN_INDEX_PHONE = 2;
    private static final int COLUMN_INDEX_BODY = 3;
    private static final int COLUMN_INDEX_PROTOCOL = 7;


    public SMSObserver(Context ctx, ContentResolver resolver, Handler handler) {
        // The handler both runs onChange, via super, and receives the result message.
        super(handler);
        this.mContext = ctx;
        this.mResolver = resolver;
        this.mHandler = handler;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        Cursor cursor = mResolver.query(MessageConstant.CONTENT_URI,
                PROJECTION, String.format(SELECTION, MAX_ID), null,
                "date DESC");

        int id, type, protocol;
        int i = 0;
        String phone;
        String body;
        boolean hasDone = false;

        while (cursor.moveToNext()) {
            id = cursor.getInt(COLUMN_INDEX_ID);
            type = cursor.getInt(COLUMN_INDEX_TYPE);
            phone = cursor.getString(COLUMN_INDEX_PHONE);
            body = cursor.getString(COLUMN_INDEX_BODY);
            protocol = cursor.getInt(COLUMN_INDEX_PROTOCOL);

            // One row past a candidate: take its id as the new watermark and stop, whether or not
            // the candidate matched.
            if (hasDone) {
                MAX_ID = id;
                break;
            }

            if (protocol == 0 && body != null) {
                hasDone = true;
                MessageItem predictMsgItem = new MessageItem();
                predictMsgItem.setId(id);
                predictMsgItem.setType(type);
                predictMsgItem.setPhone(phone);
                predictMsgItem.setBody(body);
                predictMsgItem.setProtocol(protocol);

                if (body.contains(mContext.getString(R.string.sms_body_contain_authcode))
                        && body.contains(mContext.getString(R.string.sms_body_contain_company))) {
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = predictMsgItem;
                    // A match returns at once, leaving MAX_ID unchanged.
                    mHandler.sendMessage(msg);
                    cursor.close();
                    return;
                }

            } else if (id > MAX_ID) {
                MAX_ID = id;
            }

            if (i > MAX_NUMS) {
                break;
            }

            i++;
        }
        cursor.close();
    }
}
