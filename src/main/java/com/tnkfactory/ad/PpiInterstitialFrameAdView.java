/*
 * Builds a full-screen, half-transparent interstitial overlay in which an iconSize value, read as
 * thousandths, scales only the main image. init gets eight sizes from getDimension and stacks
 * three views in one centred outer box: the main image, a frame image drawn over it and a close
 * button at top right. setAdImage and setAdFrame fill those children by ID after construction.
 * setDescription only stores its text, which requestServerOnClick shows as a long Toast after
 * sending the click request.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class PpiInterstitialFrameAdView extends AbstractAdView {
	
	private static final int		ID_CLOSE_BUTTON		= 2;
	private static final int		ID_IMAGE_VIEW		= 3;
	private static final int		ID_FRAME_VIEW		= 4;
	
	private AppDTO			appDTO				= null;
	private String			description			= null;
	
	/**
	 * init runs before appDTO is assigned, so layout code must not read appDTO; only
	 * requestServerOnClick uses it.
	 */
	PpiInterstitialFrameAdView(Context context, int displayWidth, int displayHeight, int iconSize, AppDTO appDTO) {
		super(context);
		init(context, displayWidth, displayHeight, iconSize);
		this.appDTO = appDTO;
	}
	
	public static PpiInterstitialFrameAdView inflate(Context context, int displayWidth, int displayHeight, int iconSize, AppDTO appDTO) {
		
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		PpiInterstitialFrameAdView adView = new PpiInterstitialFrameAdView(context, displayWidth, displayHeight, iconSize, appDTO);
		adView.setLayoutParams(layoutParams);

		adView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 클릭을 안드로이드 시스템에서 흡수하기 위한 장치
			}
		});
		// Besides calling the constructor, the factory sets match-parent layout params, the root
		// click listener and the root ID.
		adView.setId(99);
		return adView;
	}
	
	/**
	 * The text goes into no view; it is kept until a click, so it must be set before then to
	 * appear in the Toast.
	 */
	public void setDescription(String desc) {
		this.description = desc;
	}
	
	public void setAdImage(Bitmap mainImage) {
		ImageView image = (ImageView) findViewById(ID_IMAGE_VIEW);
		if (image != null) {
			image.setImageBitmap(mainImage);
		}
	}
	
	/**
	 * The close bitmap becomes the button's background and is stretched to the square button size;
	 * until this runs, the button keeps its default ImageButton background.
	 */
	public void setAdFrame(Bitmap frameImage, Bitmap closeImage) {
		
		// 프레임
		ImageView frameView = (ImageView) findViewById(ID_FRAME_VIEW);
		if (frameView != null) {
			frameView.setImageBitmap(frameImage);
		}
		
		// 닫기
		ImageButton button = (ImageButton) findViewById(ID_CLOSE_BUTTON);
		if (button != null) {
			button.setBackgroundDrawable(new BitmapDrawable(closeImage));
		}
	}
	
	@Override
	protected void requestServerOnClick() {
		// 클릭 로그를 서버에 전달한다.
		ActionServiceCallback				callback	= new ActionServiceCallback(this.context, this.appDTO);
		TnkCore.getInstance(context).serviceTask()
				.requestActionFeatured(this.context, this.appDTO.appId, this.featuredLogicId, callback);
		
		// Shown after the request call in the same handler, using whatever description was last
		// stored.
		Toast.makeText(this.context, description, Toast.LENGTH_LONG).show();
		
	}
	
	private void init(Context context, int screenWidth, int screenHeight, int iconSize) {
		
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
		sizes				= getDimension(screenHeight, screenWidth, iconSize);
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
		RelativeLayout.LayoutParams		mainParams					= null;
		RelativeLayout.LayoutParams		buttonParams				= null;
		RelativeLayout.LayoutParams		frameParams					= null;
		RelativeLayout					outerLayout					= null;
		ImageView						mainView					= null;
		ImageView						frameView					= null;
		ImageButton						button						= null;
		
		outerParams		= new RelativeLayout.LayoutParams(totalWidth , totalHeight);
		outerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		outerLayout		= new RelativeLayout(context);
		outerLayout.setLayoutParams(outerParams);
		addView(outerLayout);
		
		// 메인 이미지 - 프레임의 일정 위치에 지정된 크기
		mainParams			= new RelativeLayout.LayoutParams(imageWidth, imageHeight);
		// The main image and the frame are both centred in the outer box; the frame is added
		// later, so it draws on top of the image.
		mainParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		mainView			= new ImageView(context);
		mainView.setLayoutParams(mainParams);
		mainView.setId(ID_IMAGE_VIEW);
		mainView.setScaleType(ImageView.ScaleType.FIT_XY);
		mainView.setOnClickListener(this);
		outerLayout.addView(mainView);
		
		// 프레임 이미지 - 컨텐츠 크기, 중앙 정렬
		frameParams			= new RelativeLayout.LayoutParams(contentsWidth , contentsHeight);
		frameParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		frameView			= new ImageView(context);
		frameView.setLayoutParams(frameParams);
		frameView.setId(ID_FRAME_VIEW);
		frameView.setScaleType(ImageView.ScaleType.FIT_XY);
		outerLayout.addView(frameView);
		
		// 닫기 버튼 - 프레임의 일정 위치, 기본 백그라운드에 클릭이벤트 처리
		buttonParams		= new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
		// The button is pinned to the top right of the outer box itself, with no inner contents
		// area as in the non-frame layout.
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		
		button				= new ImageButton(context);
		button.setLayoutParams(buttonParams);
		button.setId(ID_CLOSE_BUTTON);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the overlay before calling onClose, which always receives 0.
				removeFromParent(true);
				// 사용자 정의 리스너를 불러준다.
				if(listener != null) {
					listener.onClose(0);
				}
			}
		});
		outerLayout.addView(button);
	}
	
	/**
	 * Returns eight rounded sizes in the order image, contents, total, button, each as width then
	 * height. For 1000, 600 and iconSize 500 (portrait) they are image 352x181, contents 807x475,
	 * total 825x550 and button 52x52. For 600, 1000 and iconSize 1000 (landscape) they are image
	 * 416x607, contents 514x716, total 533x800 and button 50x50.
	 */
	private int[] getDimension(int screenMinWidth, int screenMaxWidth, int iconSize) {
		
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
		
		// The cast must come before the division: integer division would turn any iconSize below
		// 1000 into 0 and collapse the image, while here 500 gives 0.5.
		float size = (float)iconSize;
		size /= 1000;
		
		// 해상도에 따라 계산
		if(screenMinWidth > screenMaxWidth) {
			// portrait
			imageWidth		= screenMinWidth * 0.64f * 1.1f * size;
			imageHeight		= imageWidth * 0.513f;
			
			contentsWidth	= screenMinWidth * 0.734f * 1.1f;
			contentsHeight	= contentsWidth * 0.588f;
			
			totalWidth		= screenMinWidth * 0.75f * 1.1f;
			totalHeight		= totalWidth * 0.667f;
			
			buttonWidth		= screenMinWidth * 0.0516f;
			buttonHeight	= buttonWidth;
		}else {
			// landscape
			imageWidth		= screenMinWidth * 0.694f * size;
			imageHeight		= imageWidth * 1.458f;
			
			contentsWidth	= screenMinWidth * 0.856f;
			contentsHeight	= contentsWidth * 1.394f;
			
			totalWidth		= screenMinWidth * 0.889f;
			totalHeight		= totalWidth * 1.5f;
			
			buttonWidth		= screenMinWidth * 0.0833f;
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
