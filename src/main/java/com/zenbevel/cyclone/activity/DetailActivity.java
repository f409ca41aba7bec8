/*
 * Shows a bundled help page in a WebView, picked by the device language, with a back button that
 * closes the screen.
 */
package com.zenbevel.cyclone.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.sellatec.cyclone.R;

import java.util.Locale;

public class DetailActivity extends Activity{
	
	private Button backbutton;
	private WebView content;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail);
		
		backbutton = (Button)findViewById(R.id.leftBtn);
		content = (WebView)findViewById(R.id.webview);
		Locale l = Locale.getDefault();
	
		String language = l.getLanguage();
        // Only the language code is compared, so every Chinese locale gets the Chinese page and
        // all other languages get the English one.
        if ("zh".equals(language)) {
    		content.loadUrl("file:///android_asset/detail_cn.html");
        }else{
            content.loadUrl("file:///android_asset/detail_en.html");
        }
		backbutton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

}
