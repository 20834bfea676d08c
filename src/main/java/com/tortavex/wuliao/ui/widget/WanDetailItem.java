/*
 * Shows a detail entity in a WebView built from an HTML template, with likes, comments and base
 * info going through the API. onInitUI creates the WebView, enables JavaScript, exposes a bridge
 * object and places the view above the bottom toolbar. onShowEntity fills the template's brace
 * placeholders and loads the page with the asset directory as base, so its relative CSS, script
 * and image names resolve there. Comments are fetched through the bridge: loadComments requests
 * the next page, commentsLoaded stores it and calls detailApp.commentsLoaded() in the page, and
 * getLoadedComments returns that page as JSON.
 */
package com.tortavex.wuliao.ui.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.tortavex.wuliao.R;
import com.tortavex.wuliao.WuLiaoApplication;
import com.tortavex.wuliao.model.BaseInfo;
import com.tortavex.wuliao.model.CommentInfo;
import com.tortavex.wuliao.model.CommentsJsonDTO;
import com.tortavex.wuliao.model.CountJsonDTO;
import com.tortavex.wuliao.model.ErrorInfo;
import com.tortavex.wuliao.model.ResultCallback;
import com.tortavex.wuliao.model.WanInfo;
import com.tortavex.wuliao.network.API;
import com.tortavex.wuliao.network.CustomModelHttpResponseHandler;
import com.tortavex.wuliao.network.Paging;
import com.xd.sdk.images.ImageManager;
import com.xd.sdk.utils.ImageUtil;
import com.xd.sdk.utils.JsonUtils;
import com.xd.sdk.utils.L;
import com.xd.sdk.utils.StringUtils;
import com.xd.sdk.utils.UIUtils;
import com.xd.sdk.utils.URLUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

public class WanDetailItem extends ModelDetailItem<WanInfo> {

	/**
	 * Each {name} placeholder is replaced in onShowEntity; the bare file names resolve against the
	 * asset base URL that loadDataWithBaseURL is given.
	 */
	private static String detailHTML = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\""
			+ "\"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\"><html xmlns=\"http://www.w3.org/1999/xhtml\"><head>"
			+ "<meta name=\"format-detection\" content=\"telephone=no\"/>" 
			+ "<meta name=\"viewport\" content=\"width=device-width, user-scalable=no,maximum-scale=1\"/>"
			+ "<meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\"/>" 
			+ "<title>wuliao</title>" 
			+ "<link href='content.css' rel='stylesheet' type='text/css'/>"
			+ "<script type=\"text/javascript\" src=\"fastclick.js\"></script>"
			+ "<script type=\"text/javascript\" src=\"detail.js\"></script>"
			+ "</head><body>"
			+ "<p id=\"back-to-top\"><img id=\"totop_icon\" src=\"html_arrow_top.png\"/></p>" 
			+ "<div id=\"title_section\">"
			+ "<div id=\"title\" style=\"background-image: url({title_bg});\">"
			+ "<div class='title_mark'></div>" 
			+ "<span>{title}</span>" 
			+ "</div>"
			+ "<div id=\"info\"><span id=\"nickname\">{nickname}</span> <span id=\"publish_time\">{publish_time}</span></div>"
			+ "</div>"
			+ "<div id=\"body_section\">{body_section}</div>"
			+ "<div id=\"comment_section\">"
			+ "<div class=\"sepLine\"></div>"
			+ "<ul id=\"comment_list\"></ul>"
			+ "<div id=\"more\">点击查看更多评论</div>"
			+ "</div>" 
			+ "</body></html>";
	/**
	 * The real image URL goes in data-orisrc while src shows a loading placeholder; %s is filled
	 * with the image's "h" thumbnail URL.
	 */
	private static String imageHTMLTL = "<img data-orisrc='%s' class='detailImg' src='article_html_content_loading.png'/>";
	
	public WanDetailItem(Context context, int modelContentViewID) {
		super(context, modelContentViewID);
	}

	private WebView webviewContent;

	@Override
	public void onInitUI() {
		webviewContent = new WebView(getContext());
		// Cached content is used even when stale; the network is used only when nothing is cached.
		webviewContent.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		webviewContent.setWebViewClient(new BaseWebViewClient());
		webviewContent.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onConsoleMessage(String message, int lineNumber, String sourceID) {
				L.e(lineNumber, message, sourceID);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				L.e(url, message, result);
				// Confirming lets the script's alert call return, and returning true shows no
				// dialog, so alerts are only logged.
				result.confirm();
				return true;
			}
		});
		javaScriptInterface = new JavaScriptInterface();        
		webviewContent.getSettings().setJavaScriptEnabled(true);
		webviewContent.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		// Page script reaches the JavaScriptInterface instance under the name detailAppBridge.
		webviewContent.addJavascriptInterface(javaScriptInterface, "detailAppBridge");
		webviewContent.getSettings().setDefaultTextEncodingName("utf-8"); // 设置文本编码
		webviewContent.getSettings().setSupportZoom(false); // 不支持缩放
		
		RelativeLayout.LayoutParams content_lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		content_lp.addRule(RelativeLayout.ABOVE, R.id.view_bottom_tool_bar);
		// Index 0 puts the WebView beneath the other children; the ABOVE rule stops it at the
		// bottom toolbar.
		addView(webviewContent, 0, content_lp);
	}

	@Override
	public void onSetTheme(Resources resources) {
	}
	
	@Override
	public void onLoadImages(WanInfo entity) {
		if(mDestoryed){
			return ;
		}
	}

	@Override
	public void load() {
	}
	
	@Override
	public void onShowEntity(WanInfo wanInfo) {
		String body_section = wanInfo.content;
		// With null images the loop does nothing; otherwise each <image_i/> marker becomes an img
		// tag, so <image_0/> gets the thumbnail of images[0].
		int length = wanInfo.images == null ? 0 : wanInfo.images.length;
		for (int i = 0; i < length; i++) {
			body_section = body_section.replaceAll(String.format("<image_%s/>", i),
					String.format(imageHTMLTL, ImageUtil.getThumbnailImageUrl(wanInfo.images[i], "h")));
		}
		String title_bg = ImageUtil.getThumbnailImageUrl(wanInfo.thumbnail, "h");
		// When the title image is already cached, its local path is used in its place.
		if (ImageManager.getInstance().isCached(title_bg)) {
			title_bg = ImageManager.getInstance().getLoaclPath(title_bg);
		}
		// Title, background URL and nickname are HTML-encoded; body_section goes in unencoded
		// because it carries the page markup.
		String newHTML = detailHTML.replace("{title}", TextUtils.htmlEncode(wanInfo.title)).replace("{title_bg}",
				TextUtils.htmlEncode(title_bg));
		newHTML = newHTML.replace("{publish_time}", StringUtils.formatDateSimple(wanInfo.post_date));
		newHTML = newHTML.replace("{nickname}", TextUtils.htmlEncode(wanInfo.userInfo.nickName)).replace("{body_section}", body_section);
        // The asset base URL makes relative links resolve there and makes the page's own links
        // match the prefix shouldOverrideUrlLoading loads in place.
        webviewContent.loadDataWithBaseURL("file:///android_asset/detail/", newHTML, "text/html", "utf-8", null);
	}

	@Override
	public void saveEntity() {
		getDb().saveWanInfo(getEntity());
	}

	@Override
	public void onLoadEntityBaseInfo(WanInfo wanInfo) {
		// Base info is updated only for a non-null response.
		getApi().getWanBaseInfo(wanInfo.id, new CustomModelHttpResponseHandler<ResultCallback<BaseInfo>>(){

            @Override
            public String processModelBody(String responseBody) {
                return super.processModelBody(responseBody);
            }

            @Override
            protected ResultCallback<BaseInfo> modelFromJson(String json, Type classOfT) {
                // Parses the body as a ResultCallback wrapping a BaseInfo.
                return JsonUtils.getJson(json, ResultCallback.class, BaseInfo.class);
            }

            @Override
			public void onSuccess(ResultCallback<BaseInfo> response) {
				if(response != null){
					setBaseInfo(response.result);
				}
			}});
	}

	@Override
	public void onLoadComment(WanInfo entity, Paging paging, CustomModelHttpResponseHandler<CommentsJsonDTO> requestListener) {

	}


	@Override
	public void onCommendSendSucceed(CountJsonDTO countJsonDTO) {
		// Tells the page script that a comment was sent.
		webviewContent.loadUrl("javascript:detailApp.commentSendSucceed()");
	}
	
	@Override
	protected void diggEntity() {
		WuLiaoApplication.getAPI().postWanDigg(mEntity.id,
				new CustomModelHttpResponseHandler<ResultCallback<CountJsonDTO>>(CustomModelHttpResponseHandler.FAILURE_TIPS_MODE_TOAST) {
                    @Override
                    protected ResultCallback<CountJsonDTO> modelFromJson(String json, Type classOfT) {
                        return JsonUtils.getJson(json, ResultCallback.class, CountJsonDTO.class);
                    }

					@Override
					public void onSuccess(ResultCallback<CountJsonDTO> response) {
						diggSucceed(response.result);
					}
				});
	}

	@Override
	public API.DataType getEntityDataType() {
		return API.DataType.Wan;
	}

	@Override
	public void onSendComment(WanInfo entity, String comment, CustomModelHttpResponseHandler<CountJsonDTO> requestListener) {
		getApi().postWanComment(entity.id, comment, 0, requestListener);
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is taken out of the layout before it is destroyed.
        removeView(webviewContent);
        webviewContent.destroy();
    }

    private JavaScriptInterface javaScriptInterface;

	public class JavaScriptInterface {
		
		/**
		 * Asks for CommentCount comments. After the first page the end id is the cid of the last
		 * stored comment, so each call requests the page after what is already held.
		 */
		private void toLoadComment() {
			Paging paging = new Paging();
			paging.setCount(ModelDetailItem.CommentCount);
			if (commentInfos != null && commentInfos.size() > 0) {
				paging.setEndId(commentInfos.get(commentInfos.size() - 1).cid);
			}
			CustomModelHttpResponseHandler<CommentsJsonDTO> responseHandler = new CustomModelHttpResponseHandler<CommentsJsonDTO>(){

				@Override
				public void onSuccess(CommentsJsonDTO response) {
					commentsLoaded(response);
				}
				
				@Override
				public void onFailure(ErrorInfo errorResponse) {
					commentsLoaded(null);
				}

			};
			getApi().getWanComments(getEntity().id, paging, responseHandler);
		}
		
		
		/**
		 * commentInfos grows with every page, while lastComments holds only the newest one for
		 * getLoadedComments.
		 */
		private void commentsLoaded(CommentsJsonDTO response){
			if(commentInfos == null){
				commentInfos = new ArrayList<CommentInfo>();
			}
			// On failure the page is still notified, and getLoadedComments then returns an empty
			// array.
			if(response == null){
				// loading failed: report that no new comments arrived
				lastComments = null;
				webviewContent.loadUrl("javascript:detailApp.commentsLoaded()");
				return;
			}
			L.e("response.total:", response.total, mEntity.getComment());
			// When the server total differs from the entity's count, the count is updated and base
			// info is redrawn through runOnUiThread.
			if(mEntity.getComment() != response.total){
				mEntity.setComment(response.total);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setBaseInfo(mEntity);
					}
				});
			}
			lastComments = response.comments;
			if(lastComments != null){
				// A page with no comments leaves the stored list as it is, yet the page is still
				// notified.
				commentInfos.addAll(Arrays.asList(lastComments));
			}
			webviewContent.loadUrl("javascript:detailApp.commentsLoaded()");
		}
		
		private ArrayList<CommentInfo> commentInfos;
		private CommentInfo lastComments[];
		
		public String getLoadedComments(){
			// The page always receives a JSON array string, "[]" when there is no new page.
			return lastComments == null ? "[]" :JsonUtils.toJson(lastComments);
		}
		
		public void loadComments() {
            toLoadComment();
		}
        
	}

	public class BaseWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			// Shows the error description as a toast before the default handling runs.
			UIUtils.showToast(description);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

		/**
		 * Only the app's own pages load here, where the page has the Java bridge; a web link of
		 * the article opens in the browser.
		 */
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("file:///android_asset/detail/")) {
				view.loadUrl(url);
			} else if (url.startsWith("http")) {
				URLUtils.download(getContext(), url);
			}
			// Returning true in every case keeps the WebView from loading the URL itself; URLs of
			// any other scheme are dropped.
			return true;
		}

	}

}
