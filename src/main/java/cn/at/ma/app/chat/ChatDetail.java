/*
 * A FrameLayout that shows one chat request's detail card. loadChat looks up the child views,
 * binds the passed Request, fetches the full session over HTTP and builds four ValueAnimators.
 * Those animators tween padding and alpha between a grid-cell position, a cornered card and a flat
 * pinned page. show() marks the view active and, 500 ms later, starts a long-poll loop in
 * loadDanmaku that pushes barrage text into danmakuLayout as bytes arrive; hide() ends that loop.
 * loadChat must run before show, expand, collapse or any listener, because it assigns the views,
 * animators and detailView they all use.
 */
package cn.at.ma.app.chat;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.at.ch.R;
import cn.at.ma.AppConfig;
import cn.at.ma.MaApplication;
import cn.at.ma.app.ChatFragment;
import cn.at.ma.atclass.BarrageRelativeLayout;
import cn.at.ma.atclass.CircleImageView;
import cn.at.ma.atclass.ShareDialog;
import cn.at.ma.net.JsonResponseHandler;
import cn.at.ma.model.Request;
import cn.at.ma.util.AppPrefs;
import cn.at.ma.util.AppUtils;
import cn.at.ma.util.ClipboardUtil;
import cn.at.ma.util.HttpHelper;
import cn.at.ma.util.ImageLoaderHelper;
import cn.at.ma.util.ScreenUtils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpResponseException;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class ChatDetail extends FrameLayout {
	/**
	 * Snapshot of the list's scroll state, refreshed on every scroll-state change and reapplied
	 * when the show animation starts and when the hide animation ends, since the padding changes
	 * move the list.
	 */
	private Parcelable listState;
	
	/**
	 * Alias of this, assigned as the last step of loadChat; every animator listener draws through
	 * it.
	 */
	ChatDetail detailView;
	ImageView pinImage;
	ImageView talkImage;
	ImageView shareImage;
	TextView atTextView;
	TextView askTextView;
	
	/**
	 * Set to false when the passed Request has a blank ater; handleSuccess then rebinds from the
	 * server JSON and lays the page out pinned.
	 */
	boolean hasContent = true;
	/**
	 * Base duration in milliseconds; showFadeAnimator runs for twice this.
	 */
	int animDuration = 200;
	
	/**
	 * hideAnimator and showAnimator share hideUpdateListener (card to pinned page), while the two
	 * fade animators share showUpdateListener (grid cell to card).
	 */
	ValueAnimator hideAnimator; 
	ValueAnimator showAnimator;
	ValueAnimator showFadeAnimator; 
	ValueAnimator hideFadeAnimator;
	
	int extraPaddingTop = 0;
	/**
	 * 6 dp in pixels, rounded; at density 2.0 it is (int)(12 + 0.5) = 12.
	 */
	int basePadding = (int)(AppConfig.density * 6 + 0.5f);
	
	/**
	 * Padding that shrinks the card onto one grid cell, filled by computePositions and used as the
	 * ratio-0 end of showUpdateListener.
	 */
	int paddingLeft;
	int paddingTop;
	int paddingRight;
	int paddingBottom;
	
	int screenWidth = AppConfig.screenWidth;
	int screenHeight = AppConfig.screenHeight;
	int statusBarHeight = AppConfig.statusBarHeight;
	
	/**
	 * Grid cell index, taken from a ChatMain page id; even values are the left column.
	 */
	int itemIndex = 0;
	
	/**
	 * Whether each speech bubble is visible; toggleBubble flips the matching flag when its
	 * animation starts.
	 */
	boolean atShown = false;
	boolean askShown = false;
	
	//弹幕请求序号，过期的请求不再处理
	int requestSeq = 1;
	
	/**
	 * Set by show and cleared by hide; isActive also requires the view to be shown.
	 */
	private boolean active = false;
	
	Request chatItem;
	ChatSession detailItem;
	
	View pageView;
	View topBarView;
	View atView;
	View bottomBarView;
	View footCornerView;
	View atHeadView;
	View askHeadView;
	CircleImageView leftHeadView;
	CircleImageView rightHeadView;
	TextView leftNameView;
	TextView rightNameView;
	BarrageRelativeLayout danmakuLayout;
	ListView listView;
	
	/**
	 * Client for the current barrage stream; each loadDanmaku call cancels the old one and creates
	 * a new one.
	 */
	AsyncHttpClient httpClient;
	
	public ChatDetail(Context context) {
        super(context);
    }
    
    public ChatDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public ChatDetail(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    private static final String GET_DAN = "https://push.chat-service.example/chatdan?type=sub&rid=";
    
    /**
     * Opens one long GET for the barrage stream, tagged with seq. The handler reads the body chunk
     * by chunk and shows each chunk as it arrives. When the connection ends, by success or
     * failure, it posts another loadDanmaku(seq), so the loop runs until hide clears active or a
     * later show raises requestSeq.
     */
    private void loadDanmaku(final int seq) {
    	// A retry posted after hide lands here and stops the loop.
    	if(!isActive()) {
    		return;
    	}
    	// Cancelling is wrapped so an exception from the old client does not stop the new stream
    	// from being built.
    	try {
    		if(httpClient != null)
    			httpClient.cancelAllRequests(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
    	httpClient = new AsyncHttpClient();
    	// The subscription sends the cookies kept by PersistentCookieStore under the application
    	// context.
    	PersistentCookieStore myCookieStore = new PersistentCookieStore(MaApplication.getInstance());
        httpClient.setCookieStore(myCookieStore);
    	httpClient.setConnectTimeout(10 * 1000);// 设置连接超时
    	// The 180 s response timeout gives the server room to hold the stream open between
    	// messages.
    	httpClient.setResponseTimeout(180 * 1000);// 设置等待时间
    	// The rid of the bound request is appended to GET_DAN, then the result goes through
    	// AppPrefs.resolveUrl.
    	String url = AppPrefs.resolveUrl(GET_DAN + chatItem.rid);
    	
    	new StringBuilder().append("ssssssssssssss danSub:rid=").append(chatItem.rid);
    	
    	httpClient.get(url, null, new AsyncHttpResponseHandler() {
	    	@Override
	         public void sendResponseMessage(HttpResponse response) throws IOException {
	            if (!Thread.currentThread().isInterrupted()) {
	                StatusLine status = response.getStatusLine();
	                byte[] responseBody = readEntity(response.getEntity());
	                if (!Thread.currentThread().isInterrupted()) {
	                	 if (status.getStatusCode() >= HttpStatus.SC_MULTIPLE_CHOICES) {
	                		sendFailureMessage(status.getStatusCode(), response.getAllHeaders(), responseBody, new HttpResponseException(status.getStatusCode(), status.getReasonPhrase()));
	                	 } else {
	                        sendSuccessMessage(status.getStatusCode(), response.getAllHeaders(), responseBody);	  
	                	 }
	                }
	            }
	         }
	    	
	    	//边读取边显示弹幕
	        private byte[] readEntity(HttpEntity entity) throws IOException {
	            // With no entity or no content stream, the body is null and no barrage is shown.
	            if (entity == null) {
	                return null;
	            }
	            InputStream instream = entity.getContent();
	            if (instream == null) {
	                return null;
	            }
	            // An unknown length (-1) keeps the buffer at BUFFER_SIZE and reports progress
	            // against a total of 1.
	            long contentLength = entity.getContentLength();
	            if (contentLength > Integer.MAX_VALUE) {
	                throw new IllegalArgumentException("HTTP entity too large to be buffered in memory");
	            }
	            try {
	                int buffersize = BUFFER_SIZE;
	                if (contentLength > 0) {
	                    buffersize = (int) contentLength;
	                }
	                ByteArrayBuffer buffer = new ByteArrayBuffer(buffersize);
	                byte[] tmp = new byte[BUFFER_SIZE];
	                long count = 0;
	                int l;
	                try {
	                	 // Reading stops at end of stream, on thread interrupt, or at the break
	                	 // below.
	                	 while ((l = instream.read(tmp)) != -1 && !Thread.currentThread().isInterrupted()) {
	                         count += l;
	                         buffer.append(tmp, 0, l);
	                         sendProgressMessage(count, (contentLength <= 0 ? 1 : contentLength));
	                         // Each read is parsed as its own JSON object, so a chunk {"dan":"hi"}
	                         // adds "hi". Once the view is inactive or seq is stale, the break
	                         // ends reading, and the finally block closes the stream.
	                         if(isActive() && seq == requestSeq) {
	                        	 String danStr = new String(tmp, 0, l).trim();
	                        	 //开始显示弹幕
	                        	 try {
	                        		 // Blank chunks are skipped; a chunk that fails to parse
	                        		 // throws and is dropped by the catch, and reading goes on.
	                        		 if(!TextUtils.isEmpty(danStr)) {
		                        		 String dan = new JSONObject(danStr).optString("dan");
		                        		
	                        			 danmakuLayout.addMessage(dan);
			                        	 // The layout is started in bottom-barrage mode after
			                        	 // every added message.
			                        	 danmakuLayout.start(BarrageRelativeLayout.MSG_BOTTOM_BARRAGE);
	                        		 }
	                        	 }catch (Exception e) {
	                        		 new StringBuilder().append("danSub:").append(e.getMessage());
	                        	 }
	                         }else {
	                        	 break;
	                         }
	                	 }
	                } finally {
	                	 // The stream is closed and the entity ended even after a break or an
	                	 // exception, which frees the connection for the next poll.
	                	 AsyncHttpClient.silentCloseInputStream(instream);
	                	 AsyncHttpClient.endEntityViaReflection(entity);
	                }
	                return buffer.toByteArray();
	            } catch (OutOfMemoryError e) {
                   System.gc();
                   throw new IOException("File too large to fit into available memory");
	            }
	        }
	    	
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				// A newer show() has raised requestSeq, or hide() has run; this loop ends and any
				// newer loop carries on.
				if(!isActive() || seq != requestSeq) {
					return;
				}
				// Posting reruns the request on the UI thread after this callback returns, so the
				// calls do not nest.
				post(new Runnable() {//连接结束后再次请求
					@Override
					public void run() {
						loadDanmaku(seq);
					}
				});
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				if(!isActive() || seq != requestSeq) {
					return;
				}
				// A failure retries with the same seq right away, under the same guard as success.
				post(new Runnable() {//失败后再次尝试请求
					@Override
					public void run() {
						loadDanmaku(seq);
					}
				});
			}
    	});
    }
    
    /**
     * True only between show and hide while this view and all its ancestors are visible.
     */
    final boolean isActive() {
    	return active && isShown();
    }
    
    /**
     * Maps itemIndex to a cell in a two-column grid and writes that cell as padding around the
     * card. At density 2.0, lrSpace is 16 and screenWidth is 1080, so itemWidth = (1080 - 48) / 2
     * = 516. For index 3 (column 1, row 1), widthIndent is 532, paddingLeft is 548 and
     * paddingRight is 32 + 516 - 532 = 16, which leaves a 516-wide card.
     */
    private void computePositions() {
		int colIndex = itemIndex % 2;
		int rowIndex = itemIndex / 2;
		
		int lrSpace = smallPadding;
		int tbSpace = bigPadding;
		int itemWidth = (int) ((screenWidth - 3 * lrSpace)/2 + 0.5f);
    	// The screen height plus the status bar, less five vertical gaps, is split into four rows;
    	// paddingTop + paddingBottom = 5 gaps + 3 rows, so the card is one row tall.
    	int itemHeight = (int) ((screenHeight + statusBarHeight - 5 * tbSpace)/4 + 0.5f);
    	
    	int widthIndent = colIndex * (itemWidth + lrSpace);
    	int heightIndent = rowIndex * (itemHeight + tbSpace);
    	
    	paddingLeft = lrSpace + widthIndent;
    	paddingRight = 2 * lrSpace + itemWidth - widthIndent;
    	paddingTop = tbSpace + heightIndent;
    	paddingBottom = 4 * tbSpace + 3 * itemHeight - heightIndent;
	}
	
	/**
	 * Stays null until the chatshow request succeeds.
	 */
	public final ChatSession getDetailItem() {
		return detailItem;
	}
	
	public final void setPinButton(int resId, OnClickListener listener) {
		pinImage.setImageResource(resId);
		pinImage.setOnClickListener(listener);
	}
	
	/**
	 * Fills names, sex colors, head border colors and both bubble texts, and wires head taps to
	 * toggle the bubbles. The online dots are only ever made visible here.
	 */
	public final void bindItem(Request answer) {
		leftNameView.setText(answer.ater);

		int sexColor = AppUtils.getSexColor(answer.atSex);
		leftNameView.setTextColor(sexColor);
		leftHeadView.setBorderColor(sexColor);
		rightNameView.setText(answer.asker);
		sexColor = AppUtils.getSexColor(answer.askSex);
		rightNameView.setTextColor(sexColor);
		rightHeadView.setBorderColor(sexColor);
		//旁边的在线 icon
		if(answer.atIn)
			findViewById(R.id.iv_left_online_dot).setVisibility(View.VISIBLE);
		if(answer.askIn)
			findViewById(R.id.iv_right_online_dot).setVisibility(View.VISIBLE);

		atHeadView.setOnClickListener(atClickListener);
		askHeadView.setOnClickListener(askClickListener);
		atTextView.setText(answer.desc);
		askTextView.setText(answer.ask);
	}
	
	/**
	 * 显示文字详情
	 */
	public final void loadChat(Request answer, final OnClickListener listener) {
		// Stored first because the talk, share and barrage code read chatItem.rid.
		this.chatItem = answer;
		// A blank ater means the passed request lacks its own detail, so the server response will
		// supply it.
		if(ClipboardUtil.isBlank(answer.ater)) {
			hasContent = false;
		}
		pageView = findViewById(R.id.v_page);
		topBarView = findViewById(R.id.top_bar);
		atView = findViewById(R.id.v_at);
		bottomBarView = findViewById(R.id.bottom_bar);
		footCornerView = findViewById(R.id.foot_corner);
		atHeadView = findViewById(R.id.v_athead);
		askHeadView = findViewById(R.id.v_askhead);
		leftHeadView = (CircleImageView)findViewById(R.id.iv_left_head);
		rightHeadView = (CircleImageView)findViewById(R.id.iv_right_head);
		leftNameView = (TextView)findViewById(R.id.tv_left_name);
		rightNameView = (TextView)findViewById(R.id.tv_right_name);
		atTextView = (TextView)findViewById(R.id.tv_at);
		askTextView = (TextView)findViewById(R.id.tv_ask);
		pinImage = (ImageView) findViewById(R.id.iv_pin);
		talkImage = (ImageView) findViewById(R.id.iv_talk);
		shareImage = (ImageView) findViewById(R.id.iv_share);
        listView = (ListView) findViewById(R.id.listview);
        
        //先显示已有数据
        bindItem(answer);
		// Kept final so the response callback can load the cover image into it.
		final ImageView coverView = (ImageView) findViewById(R.id.iv_cbg);
        
        final TextChatAdapter adapter = new TextChatAdapter(getContext());
        listView.setAdapter(adapter);
		RequestParams params=new RequestParams();
		params.put("rid", answer.rid);
		params.put("lang", AppConfig.language);
		params.put("area", AppConfig.country);
		// Asks for the chat session by rid with the app's language and country.
		HttpHelper.get("https://api.chat-service.example/chatshow", params, new JsonResponseHandler() {
			@Override
			protected void handleSuccess(JSONObject json) {
				// The parsed session supplies the messages and the head and cover image URLs; the
				// pin button gets its icon and the caller's listener only here, once the response
				// arrives.
				detailItem = ChatSession.parse(json);
				int pinResId = R.drawable.ic_unpin;
				// Without local content, the view rebinds from the JSON and jumps straight to the
				// pinned layout with touch disabled, the same state hideAnimator ends in.
				if(!hasContent) {
					Request answer = Request.fromJson(json);
					chatItem = answer;
					bindItem(answer);
					pinResId = R.drawable.ic_pin;
					pageView.setBackgroundResource(R.color.white);
					footCornerView.setVisibility(View.INVISIBLE);
					detailView.setPadding(0, 0, 0, 0);
					pageView.setPadding(0, extraPaddingTop, 0, 0);
					topBarView.setPadding(basePadding, basePadding, basePadding, 0);
					atView.setPadding(basePadding, 0, basePadding, 0);
					bottomBarView.setPadding(basePadding, 0, basePadding, basePadding);
			        listView.setPadding(basePadding, 0, basePadding, basePadding * 9);
					disableTouch();
				}
				adapter.setItems(detailItem.messages);
		        adapter.notifyDataSetChanged();
		        ImageLoaderHelper.displayImage(detailItem.answerHead, leftHeadView, true);
		        ImageLoaderHelper.displayImage(detailItem.askHead, rightHeadView, true);
		        ImageLoaderHelper.displayImage(detailItem.coverBg, coverView, true);
		        setPinButton(pinResId, listener);
			}
			
			@Override
			protected void handleFailure(int statusCode, String content) {
				
			}
		});
		
		// Runs 1 to 0 through hideUpdateListener, flattening the card into the pinned page, then
		// hands the view to ChatFragment.pinDetail.
		hideAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
		hideAnimator.addUpdateListener(hideUpdateListener);
		hideAnimator.addListener(new AnimatorListenerAdapter() {//消失动画结束后调用
			@Override
			public void onAnimationStart(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				restoreListState();
				// The end padding matches hideUpdateListener at ratio 0, apart from the list's
				// bottom padding of nine basePadding steps.
				detailView.setPadding(0, 0, 0, 0);
				pageView.setPadding(0, extraPaddingTop, 0, 0);
				topBarView.setPadding(basePadding, basePadding, basePadding, 0);
				atView.setPadding(basePadding, 0, basePadding, 0);
				bottomBarView.setPadding(basePadding, 0, basePadding, basePadding);
		        listView.setPadding(basePadding, 0, basePadding, basePadding * 9);
				pageView.setBackgroundResource(R.color.white);
				footCornerView.setVisibility(View.INVISIBLE);
				ChatFragment.getInstance().pinDetail(detailView);
			}
		});
		hideAnimator.setDuration(animDuration);
		
		// The reverse of hideAnimator: at start it switches to the cornered background, shows the
		// foot corner and notifies ChatFragment; at end it sets the card padding that ratio 1
		// gives, with the list's bottom padding at eight steps.
		showAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
		showAnimator.addUpdateListener(hideUpdateListener);
		showAnimator.addListener(new AnimatorListenerAdapter() {//展开动画
			@Override
			public void onAnimationStart(Animator animation) {
				restoreListState();
				pageView.setBackgroundResource(R.drawable.list_item_bg_corner);
				footCornerView.setVisibility(View.VISIBLE);
				ChatFragment.getInstance().onShowStart();
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				detailView.setPadding(basePadding, extraPaddingTop + basePadding, basePadding, basePadding);
				pageView.setPadding(0, 0, 0, 0);
				topBarView.setPadding(0, 0, 0, 0);
				atView.setPadding(0, 0, 0, 0);
				bottomBarView.setPadding(0, 0, 0, 0);
		        listView.setPadding(0, 0, 0, basePadding * 8);
			}
		});
		showAnimator.setDuration(animDuration);
		
		// Grows the card from its grid cell to full size over 2 × animDuration; alpha is set to 0
		// and the cell padding applied before the first frame.
		showFadeAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
		showFadeAnimator.addUpdateListener(showUpdateListener);
		showFadeAnimator.addListener(new AnimatorListenerAdapter() {//显示动画
			@Override
			public void onAnimationStart(Animator animation) {
				detailView.setAlpha(0.0f);
				detailView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				detailView.setPadding(basePadding, extraPaddingTop + basePadding, basePadding, basePadding);
				pageView.setPadding(0, 0, 0, 0);
				topBarView.setPadding(0, 0, 0, 0);
				atView.setPadding(0, 0, 0, 0);
				bottomBarView.setPadding(0, 0, 0, 0);
		        listView.setPadding(0, 0, 0, basePadding * 8);
				detailView.setAlpha(1.0f);
			}
		});
		showFadeAnimator.setDuration(animDuration * 2);
		
		// Shrinks the card back to its grid cell, then asks ChatFragment to hide the chat.
		hideFadeAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
		hideFadeAnimator.addUpdateListener(showUpdateListener);
		hideFadeAnimator.addListener(new AnimatorListenerAdapter() {//消失动画结束后调用
			@Override
			public void onAnimationStart(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				ChatFragment.getInstance().hideChat();
			}
		});
		hideFadeAnimator.setDuration(animDuration);
		
		talkImage.setOnClickListener(talkClickListener);
		shareImage.setOnClickListener(shareClickListener);
		// The touch listener turns a quick tap on the list into collapse().
		listView.setOnTouchListener(touchListener);
        listView.setOnScrollListener(scrollListener);
        // The starting bottom padding matches the expanded card that showAnimator ends in.
        listView.setPadding(0, 0, 0, basePadding * 8);
        danmakuLayout = (BarrageRelativeLayout)findViewById( R.id.sv_danmaku);
        detailView = this;
	}
	
	public final void show() {
		active = true;
		// requestSeq is raised inside the delayed task, so a loop from an earlier show turns
		// stale. A hide within the 500 ms makes loadDanmaku return at once.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				requestSeq++;
				loadDanmaku(requestSeq);
			}
		}, 500);
	}
	
	public final void hide() {
		active = false;
		// Cancelling makes the streaming read end; its callbacks then see active as false and do
		// not retry.
		try {
    		if(httpClient != null)
    			httpClient.cancelAllRequests(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		 danmakuLayout.cancelAll();
	}
	
	//去掉单击索要收起的功能
	public final void disableTouch() {
		// Removes tap-to-collapse; expand() puts it back.
		listView.setOnTouchListener(null);
	}
    
	/**
	 * 播放展开动画
	 */
	public final void expand() {
		showAnimator.start();
		listView.setOnTouchListener(touchListener);
	}
	//点击后播放显示效果
	public final void startShowAnimation() {
		// Runs only when the pending page equals the current page, which is then used as the grid
		// cell to grow from.
		int pageId = ChatMain.getInstance().getPendingPage();
		if(pageId == ChatMain.getInstance().getCurrentPage()) {
			itemIndex = pageId;
			computePositions();
			showFadeAnimator.start();
		}
	}
	
	/**
	 * 播放收起动画
	 */
	public final void collapse() {
		// The current page gives the grid cell the card shrinks into.
		itemIndex = ChatMain.getInstance().getCurrentPage();
		computePositions();
		hideFadeAnimator.start();
	}
	
	public final void saveListState() {
		listState = listView.onSaveInstanceState();
	}
	
	public final void restoreListState() {
		if(listState != null)
			listView.onRestoreInstanceState(listState);
	}
	
	/**
	 * A press released within 200 ms and less than 20 pixels away counts as a tap and collapses
	 * the card. A release after 150 ms and 5 pixels collapses it; one after 250 ms does not. The
	 * return value comes from this view's onTouchEvent, and a true result keeps the list from
	 * handling the event.
	 */
	public OnTouchListener touchListener = new OnTouchListener() {
		private long downTime;
		private float downX;
		private float downY;
		
		@Override
		public final boolean onTouch(View v, MotionEvent event) {
			switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downTime = System.currentTimeMillis();
				downX = event.getX();
				downY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				long elapsed = System.currentTimeMillis() - downTime;
				int distance = ScreenUtils.getDistance(downX, downY, event.getX(), event.getY());
				if(elapsed < 200 && distance < 20) {
					collapse();
				}
			}
			return ChatDetail.this.onTouchEvent(event);//继续向下派发
		}
	};
	/**
	 * At ratio 1 the outer frame has full insets and the inner bars none; at ratio 0 this is
	 * reversed, so the content stays roughly in place. With basePadding 12, extraPaddingTop 0 and
	 * ratio 0.5, padding and paddingTop are both 6, reservePadding is 6, and the page's top
	 * padding is 0 + 6 - 6 = 0.
	 */
	private ValueAnimator.AnimatorUpdateListener hideUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public final void onAnimationUpdate(ValueAnimator animation) {
			float ratio = (Float)animation.getAnimatedValue();
			int paddingTop = (int)((extraPaddingTop + basePadding) * ratio + 0.5f);
			int padding = (int)(basePadding * ratio + 0.5f);
			int reservePadding = basePadding - padding;
			detailView.setPadding(padding, paddingTop, padding, padding);
			pageView.setPadding(0, extraPaddingTop + padding - paddingTop, 0, 0);
			//反向
			topBarView.setPadding(reservePadding, reservePadding, reservePadding, 0);
			atView.setPadding(reservePadding, 0, reservePadding, 0);
			bottomBarView.setPadding(reservePadding, 0, reservePadding, reservePadding);
			listView.setPadding(reservePadding, 0, reservePadding, 0);
		}
	};
	/**
	 * Blends linearly from the cell padding (ratio 0) to basePadding (ratio 1). With paddingLeft
	 * 548, basePadding 12 and ratio 0.5, the result is (int)(6 + 274 + 0.5) = 280.
	 */
	private ValueAnimator.AnimatorUpdateListener showUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
		@Override
		public final void onAnimationUpdate(ValueAnimator animation) {
			float ratio = (Float)animation.getAnimatedValue();
			int paddingTop = (int)(basePadding * ratio + ChatDetail.this.paddingTop * (1.0f - ratio) + 0.5f);
			int paddingLeft = (int)(basePadding * ratio + ChatDetail.this.paddingLeft * (1.0f - ratio) + 0.5f);
			int paddingRight = (int)(basePadding * ratio + ChatDetail.this.paddingRight * (1.0f - ratio) + 0.5f);
			int paddingBottom = (int)(basePadding * ratio + ChatDetail.this.paddingBottom * (1.0f - ratio) + 0.5f);
			detailView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
			//透明度不低于0.3
			detailView.setAlpha(ratio < 0.3f ? 0.3f : ratio);
		}
	};
	
	/**
	 * Saves the list state on every scroll-state change, so the animators can restore the last
	 * position.
	 */
	public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			saveListState();
		}
	};
	
	/**
	 * The 8 dp horizontal and 16 dp vertical grid gaps. They are declared below computePositions,
	 * but field initializers run at construction, so both are set before any method runs.
	 */
	int smallPadding = (int)(AppConfig.density * 8 + 0.5f);
	int bigPadding = (int)(AppConfig.density * 16 + 0.5f);
	
	public OnClickListener talkClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the input for this chat's rid.
			ChatFragment.getInstance().showInput(chatItem.rid);
		}
	};
	
	public OnClickListener shareClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Builds a ShareDialog for the current chatItem and shows it under a fixed tag.
			ChatFragment fragment = ChatFragment.getInstance();
			FragmentTransaction transaction = fragment.k().b().a();
			ShareDialog dialog = new ShareDialog();
			dialog.init(fragment.k(), chatItem);
			dialog.show(transaction, "menu_share_dialog");
		}
	};
	
	public OnClickListener atClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// which = 1 marks the at bubble; the ask listener below passes 0.
			toggleBubble(atTextView, atShown, 1);
		}
	};
	
	public OnClickListener askClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			toggleBubble(askTextView, askShown, 0);
		}
	};
	
	/**
	 * hide is the bubble's current shown flag. A shown bubble fades from 1 to 0 and becomes
	 * INVISIBLE at the end; a hidden one becomes VISIBLE first and then fades in over 300 ms. The
	 * flag flips as soon as this is called, so a second tap during the fade plays the opposite
	 * animation.
	 */
	public final void toggleBubble(final TextView view, final boolean hide, final int which) {
		final int targetState = hide ? View.INVISIBLE : View.VISIBLE;
		ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", hide ? 1.0f : 0.0f, hide ? 0.0f : 1.0f);
		animator.setDuration(300).addListener(new AnimatorListenerAdapter() {
             @Override
             public void onAnimationStart(Animator animation) {
                if (!hide) {
                    view.setVisibility(targetState);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
        		if (hide) {
                    view.setVisibility(targetState);
                }
            }
        });
		animator.start();
		if(which == 0) {
			askShown = !hide;
		}else {
			atShown = !hide;
		}
	}
}
