/*
 * Shows a help page in a WebView under a title bar whose back label closes the screen. onCreate
 * must call getView before initView, because initView uses the views that getView looks up. The
 * page then loads inside the WebView through a plain WebViewClient, with UTF-8 as the default text
 * encoding.
 */
package cn.com.teltalix.zeyi.main.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.teltalix.zeyi.R;

public class HelpActivity extends Activity {

	private ImageButton more, optional ;
	private WebView webView;
	private TextView titleTv;
	private RelativeLayout titleLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		getView();
		initView();
		

		String language = getResources().getConfiguration().locale.getCountry();
		webView = (WebView) findViewById(R.id.help_info);
		WebSettings settings = webView.getSettings(); 
		settings.setDefaultTextEncodingName("utf-8");
		WebViewClient client = new WebViewClient();
		 String  url = "http://help.example/faq.html";
		 client.shouldOverrideUrlLoading(webView, url);
		 // Setting a WebViewClient keeps link navigation inside this WebView instead of handing it
		 // to another app.
		 webView.setWebViewClient(client);
		 webView.loadUrl(url);  
		
	}
	
	public void getView()
	{
		titleLayout = (RelativeLayout) findViewById(R.id.activity_help_title_layout);
		titleTv = (TextView) titleLayout.findViewById(R.id.tv_back);
		titleTv.setText("使用帮助");
		optional = (ImageButton) titleLayout.findViewById(R.id.iv_optional);
		more = (ImageButton) titleLayout.findViewById(R.id.iv_more);
	}
	
	public void initView()
	{
		titleTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The buttons are made invisible rather than gone, so they still take their space in the
		// title layout.
		optional.setVisibility(View.INVISIBLE);
		more.setVisibility(View.INVISIBLE);
	}
	
	
}
