/*
 * Builds a full-screen, half-transparent overlay that centres a fixed-ratio interstitial card,
 * which callers fill in after construction. The constructor runs init, which gets eight pixel
 * sizes from getDimension and then nests the views. An outer box holds a stretched frame image and
 * an inner box. The inner box holds the main image at the top, a close button at bottom right and
 * a description to its left. The setters find those children again by the ID constants, and
 * requestServerOnClick, overridden from the base class, sends a click request for the stored
 * appDTO.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PpiInterstitialAdView extends AbstractAdView {
	
	/**
	 * Child IDs that the setters pass to findViewById to reach the views built in init; they only
	 * need to differ from one another within this view.
	 */
	private static final int		ID_CLOSE_BUTTON		= 2;
	private static final int		ID_IMAGE_VIEW		= 3;
	private static final int		ID_FRAME_VIEW		= 4;
	private static final int		ID_DESC_TEXT		= 5;
	
	private AppDTO			appDTO				= null;
	
	/**
	 * init runs before appDTO is assigned, so nothing built during layout may read appDTO; it is
	 * first read in requestServerOnClick.
	 */
	PpiInterstitialAdView(Context context, int displayWidth, int displayHeight, AppDTO appDTO) {
		super(context);
		init(context, displayWidth, displayHeight);
		this.appDTO = appDTO;
	}
	
	/**
	 * Besides calling the constructor, this sets the match-parent layout params, the root click
	 * listener and the root ID, none of which the constructor sets, so this is the complete way to
	 * build the view.
	 */
	public static PpiInterstitialAdView inflate(Context context, int displayWidth, int displayHeight, AppDTO appDTO) {
		
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		PpiInterstitialAdView adView = new PpiInterstitialAdView(context, displayWidth, displayHeight, appDTO);
		adView.setLayoutParams(layoutParams);

		adView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 클릭을 안드로이드 시스템에서 흡수하기 위한 장치
			}
		});
		adView.setId(99);
		return adView;
	}
	
	/**
	 * Writes into the TextView built in init, which allows at most two lines, so only the first
	 * two lines of a longer text show.
	 */
	public void setDescription(String desc) {
		
		TextView descText = (TextView) findViewById(ID_DESC_TEXT);
		if (descText != null) {
			descText.setText(desc);
		}
	}
	
	public void setAdImage(Bitmap adImage) {
		
		ImageView mainImage = (ImageView) findViewById(ID_IMAGE_VIEW);
		if (mainImage != null) {
			mainImage.setImageBitmap(adImage);
		}
	}
	
	/**
	 * The frame ImageView fills the outer box with FIT_XY, so the bitmap is stretched to
	 * totalWidth by totalHeight whatever its own aspect ratio.
	 */
	public void setAdFrame(Bitmap adFrame) {
		
		ImageView frameView = (ImageView) findViewById(ID_FRAME_VIEW);
		if (frameView != null) {
			frameView.setImageBitmap(adFrame);
		}
	}
	
	
	
	private void init(Context context, int screenWidth, int screenHeight) {
		
		// 영역 사이즈 계산
		int[]	sizes				= null;
		int		imageWidth			= 0;
		int		imageHeight			= 0;
		int		contentsWidth		= 0;
		int		contentsHeight		= 0;
		int		totalWidth			= 0;
		int		totalHeight			= 0;
		int		buttonWidth			= 0;
		int		buttonHeight		= 0;
		
		// 전체 백그라운드 - 제일 하단 투명 백그라운드
		setBackgroundColor(0x80505050);
		
		// 해상도에 따라 이미지 크기 결정
		sizes				= getDimension(screenHeight, screenWidth);
		// getDimension gets screenHeight as its first argument, so the layout counts as portrait
		// when height exceeds width and every size scales from screenHeight; the array holds
		// image, contents, total and button sizes, each as width then height.
		imageWidth			= sizes[0];
		imageHeight			= sizes[1];
		contentsWidth		= sizes[2];
		contentsHeight		= sizes[3];
		totalWidth			= sizes[4];
		totalHeight			= sizes[5];
		buttonWidth			= sizes[6];
		buttonHeight		= sizes[7];
		
		// 프레임 백그라운드 - 프레임 크기값, 중앙 정렬
		RelativeLayout.LayoutParams		outerParams					= null;
		RelativeLayout.LayoutParams		innerParams					= null;
		RelativeLayout.LayoutParams		mainParams					= null;
		RelativeLayout.LayoutParams		buttonParams				= null;
		RelativeLayout.LayoutParams		descParams					= null;
		RelativeLayout.LayoutParams		frameParams					= null;
		RelativeLayout					outerLayout					= null;
		RelativeLayout					innerLayout					= null;
		ImageView						frameView					= null;
		ImageView						mainView					= null;
		ImageButton						button						= null;
		TextView						descText					= null;
		
		// The outer box is centred in this full-screen view and the contents-sized inner box is
		// centred inside it, so the frame shows as a border of (total - contents) / 2 per side,
		// e.g. (825 - 756) / 2 ≈ 34 px across and (550 - 456) / 2 = 47 px down for a 600x1000
		// screen.
		outerParams		= new RelativeLayout.LayoutParams(totalWidth , totalHeight);
		outerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		outerLayout		= new RelativeLayout(context);
		outerLayout.setLayoutParams(outerParams);
		addView(outerLayout);
		
		// 이미지 배경 - 프레임에 맞게 꽈악 채움
		frameParams			= new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT , ViewGroup.LayoutParams.MATCH_PARENT);
		frameParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		frameView			= new ImageView(context);
		frameView.setLayoutParams(frameParams);
		frameView.setId(ID_FRAME_VIEW);
		frameView.setScaleType(ImageView.ScaleType.FIT_XY);
		outerLayout.addView(frameView);
		
		innerLayout			= new RelativeLayout(context);
		innerParams			= new RelativeLayout.LayoutParams(contentsWidth, contentsHeight);
		innerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		innerLayout.setLayoutParams(innerParams);
		outerLayout.addView(innerLayout);
		
		// 메인 이미지 - 프레임의 일정 위치에 지정된 크기
		mainParams		= new RelativeLayout.LayoutParams(imageWidth, imageHeight);
		// The image is as wide as the contents and pinned to the top; in the portrait example it
		// is 756x388 of a 756x456 area, leaving 68 px below for the 69 px button row.
		mainParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		
		mainView		= new ImageView(context);
		mainView.setLayoutParams(mainParams);
		mainView.setId(ID_IMAGE_VIEW);
		mainView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Taps on the main image go to this view's own OnClickListener, which it gets from its
		// superclass chain.
		mainView.setOnClickListener(this);
		innerLayout.addView(mainView);
		
		// 닫기 버튼 - 프레임의 일정 위치, 기본 백그라운드에 클릭이벤트 처리
		buttonParams		= new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		button				= new ImageButton(context);
		button.setLayoutParams(buttonParams);
		button.setId(ID_CLOSE_BUTTON);
		// Removing the default background leaves the button with no drawable, since no image is
		// set on it here, so it works as an invisible tap area over the frame.
		button.setBackgroundDrawable(null);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The overlay removes itself before notifying the listener, so onClose runs after
				// the view is gone; the code passed is always 0.
				removeFromParent(true);
				// 사용자 정의 리스너를 불러준다.
				if(listener != null) {
					listener.onClose(0);
				}
			}
		});
		innerLayout.addView(button);
		
		// 설명 문구 - 배경과 텍스트로 구성된 형태, 설정
		descParams			= new RelativeLayout.LayoutParams(contentsWidth - buttonWidth, buttonHeight);
		descParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		descParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		
		descText			= new TextView(context);
		descText.setLayoutParams(descParams);
		descText.setId(ID_DESC_TEXT);
		descText.setMaxLines(2);
		descText.setPadding(10, 0, 10, 0);
		descText.setGravity(Gravity.LEFT|Gravity.CENTER_VERTICAL);
		descText.setTextColor(0xffc0c0c0);
		descText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		innerLayout.addView(descText);
	}
	
	/**
	 * Reads appDTO.appId, so appDTO must be non-null by the time a click is reported; context and
	 * featuredLogicId come from the base class.
	 */
	@Override
	protected void requestServerOnClick() {
		// 클릭 로그를 서버에 전달한다.
		ActionServiceCallback				callback	= new ActionServiceCallback(this.context, this.appDTO);
		TnkCore.getInstance(context).serviceTask()
				.requestActionFeatured(this.context, this.appDTO.appId, this.featuredLogicId, callback);
	}
	
	/**
	 * Portrait when the first argument exceeds the second, otherwise landscape, including equal
	 * values. Widths scale from the first argument and heights follow from fixed ratios. For 1000
	 * and 600 (portrait) the sizes are image 756x388, contents 756x456, total 825x550 and button
	 * 69x69. For 600 and 1000 (landscape) they are image 467x681, contents 467x747, total 533x800
	 * and button 67x67.
	 */
	private int[] getDimension(int screenMinWidth, int screenMaxWidth) {
		
		final int			DIMENSION_COUNT		= 8;
		float			imageWidth			= 0;
		float			imageHeight			= 0;
		float			contentsWidth		= 0;
		float			contentsHeight		= 0;
		float			totalWidth			= 0;
		float			totalHeight			= 0;
		float			buttonWidth			= 0;
		float			buttonHeight		= 0;
		
		int[]			result				= new int[DIMENSION_COUNT];
		
		// 해상도에 따라 계산
		if(screenMinWidth > screenMaxWidth) {
			// portrait
			contentsWidth	= screenMinWidth * 0.756f;
			contentsHeight	= contentsWidth * 0.6034f;
			
			totalWidth		= screenMinWidth * 0.825f;
			totalHeight		= totalWidth * 0.667f;
			
			imageWidth		= contentsWidth;
			imageHeight		= contentsWidth * 0.513f;
			
			buttonWidth		= screenMinWidth * 0.06875f;
			buttonHeight	= buttonWidth;
		}else {
			// landscape
			contentsWidth	= screenMinWidth * 0.778f;
			contentsHeight	= contentsWidth * 1.6f;
			
			totalWidth		= screenMinWidth * 0.889f;
			totalHeight		= totalWidth * 1.5f;
			
			imageWidth		= contentsWidth;
			imageHeight		= contentsWidth * 1.459f;
			
			buttonWidth		= screenMinWidth * 0.111f;
			buttonHeight	= buttonWidth;
		}
		
		// 계산 값을 결과로 전송
		result[0] = (int) (imageWidth + 0.5f);
		result[1] = (int) (imageHeight + 0.5f);
		result[2] = (int) (contentsWidth + 0.5f);
		result[3] = (int) (contentsHeight + 0.5f);
		result[4] = (int) (totalWidth + 0.5f);
		result[5] = (int) (totalHeight + 0.5f);
		result[6] = (int) (buttonWidth + 0.5f);
		result[7] = (int) (buttonHeight + 0.5f);
		
		// 사이즈 정보 리턴
		return result;
	}
}
