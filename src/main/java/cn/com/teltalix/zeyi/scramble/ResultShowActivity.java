/*
 * Shows the outcome of a scramble or bid step. The title, message and button label come from
 * intent extras, and a boolean extra picks a success or a failure image. The button's action
 * depends on the "type" extra: a confirmation result just closes the screen, while a successful
 * information result passes the task on to SelectTruckActivity in scramble mode and then closes. A
 * failed information result or an unknown type also just closes.
 */
package cn.com.teltalix.zeyi.scramble;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.teltalix.zeyi.R;

/**
 * 抢单和报价结果显示
 */
public class ResultShowActivity extends Activity {

	/**
	 * Values of the "type" extra; any other value, including the -1 default, makes the button only
	 * finish.
	 */
	public static final int SCRAMBLE_CONFIRM = 1;
	public static final int SCRAMBLE_INFORMATION = 2;

	private TextView title, text;
	private String titleStr, textStr, okStr;
	private boolean isTrue;
	private ImageView image;
	private Button ok;
	private int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result_show);
		initView();
	}

	private void initView() {
		titleStr = getIntent().getStringExtra("title");
		// Defaults to true, so the success image shows when the extra is absent.
		isTrue = getIntent().getBooleanExtra("isTrue", true);

		textStr = getIntent().getStringExtra("text");
		okStr = getIntent().getStringExtra("ok");
		type = getIntent().getIntExtra("type", -1);

		title = (TextView) findViewById(R.id.title);
		image = (ImageView) findViewById(R.id.true_or_false);
		text = (TextView) findViewById(R.id.show_text);
		ok = (Button) findViewById(R.id.ok_btn);
		title.setText(titleStr);

		if (isTrue) {
			image.setImageResource(R.drawable.true_img);
		} else {
			image.setImageResource(R.drawable.false_img);
		}

		text.setText(textStr);
		ok.setText(okStr);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (type) {
				case SCRAMBLE_CONFIRM:
					finish();
					break;

				case SCRAMBLE_INFORMATION:
					if (isTrue) {
						Intent intent = new Intent(ResultShowActivity.this,
								SelectTruckActivity.class);
						// The cast selects putExtra's Parcelable overload for the task, which is
						// read from this activity's own intent.
						intent.putExtra("task", (Parcelable)getIntent().getParcelableExtra("task"));
						intent.putExtra("mode", DispatchingConfirmActivity.MODE_SCRAMBLE);
						startActivity(intent);
						finish();
					} else {
						finish();
					}
					break;
				default:
					finish();
					break;
				}

			}
		});

	}
}
