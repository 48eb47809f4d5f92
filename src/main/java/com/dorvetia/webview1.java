/*
 * Shows a web page inside the app, chosen by the I1 position passed from the main menu grid.
 * Position 7 opens the video channel page, 8 the about page, and 10 the member login page. Any
 * other value, which in practice means position 9, opens the site's index page.
 */
package com.dorvetia;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class webview1 extends Activity {
	
	private int app;
  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // The extras must carry I1; the menu always puts it in for the positions that open this
      // activity.
      Bundle bData=this.getIntent().getExtras();
      app=bData.getInt("I1");
      String myURL;
      setContentView(R.layout.webview1);
      if(app==7) myURL="https://www.youtube.com/channel/CHANNEL_ID/featured";
      else if(app==8) myURL="http://www.stock-app.example/phone/about.php";
      else if(app==10) myURL="https://www.member-site.example/member_login.php";
      else	
    	   myURL="http://www.stock-app.example/phone/index.php";
      WebView myBrowser=(WebView)findViewById(R.id.webView1);
      WebSettings websettings = myBrowser.getSettings();

      websettings.setSupportZoom(true); 
      websettings.setBuiltInZoomControls(true);
      // JavaScript, zoom controls and the Chrome client are turned on so the loaded pages can run
      // scripts and be zoomed.
      websettings.setJavaScriptEnabled(true);
      websettings.setPluginState(WebSettings.PluginState.ON);
      myBrowser.setWebChromeClient(new WebChromeClient());
      myBrowser.loadUrl(myURL);
  }
}
