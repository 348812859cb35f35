/*
 * Loads the page from the "url" extra in a WebView when the "type" extra is "agree" or "qa", each
 * with its own title. Any other type, or no extras at all, closes the screen. The WebView runs
 * JavaScript with DOM storage and keeps every link inside itself. It shows a progress bar from
 * page start to finish and reports load errors in a toast.
 */
package cn.at.ma.atclass;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.at.ch.R;
import cn.at.ma.util.Toaster;

public class WebviewActivity extends MaToolbarActivity
{

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_web_view);
    Bundle bundle = getIntent().getExtras();
    if (bundle != null)
    {
      String url;
      // With a default, Bundle.getString returns "" for a missing or null value, so the switch
      // never sees null and falls to default.
      String type = bundle.getString("type", "");
      switch (type)
      {
        case "agree":
          setTitle(R.string.about_permit);
          url = bundle.getString("url");
          break;
        case "qa":
          setTitle(R.string.title_help);
          url = bundle.getString("url");
          break;
        default:
          finish();
          // finish only schedules the close; the return skips the rest of the setup.
          return;
      }
      WebView webView = (WebView) findViewById(R.id.wv_agree);
      final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
      WebSettings webSettings = webView.getSettings();
      webSettings.setBuiltInZoomControls(false);
      webSettings.setSupportZoom(false);
      webSettings.setJavaScriptEnabled(true);
      // Wide viewport with overview mode zooms out to fit the page's layout width, while zoom
      // controls and pinch zoom stay off.
      webSettings.setUseWideViewPort(true);
      webSettings.setLoadWithOverviewMode(true);
      webSettings.setDomStorageEnabled(true);
      webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
      webView.setWebViewClient(new WebViewClient()
      {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
          // Returning false makes the WebView load every navigation itself instead of passing it
          // to another app.
          return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
          super.onPageStarted(view, url, favicon);
          progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
          super.onPageFinished(view, url);
          progressBar.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl)
        {
          Toaster.showTextFor(description, Toast.LENGTH_SHORT);
        }
      });
      webView.setWebChromeClient(new WebChromeClient()
      {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
          super.onProgressChanged(view, newProgress);
          // 动态显示网站加页进度条
          progressBar.setProgress(newProgress);
        }
      });
      webView.setOnLongClickListener(new View.OnLongClickListener()
      {
        @Override
        public boolean onLongClick(View v)
        {
          // Returning true consumes long presses, so the WebView's own long-press handling, such
          // as text selection, does not start.
          return true;
        }
      });
      webView.loadUrl(url);
    } else
    {
      finish();
    }
  }
}
