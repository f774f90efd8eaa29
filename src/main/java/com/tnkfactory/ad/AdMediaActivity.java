/*
 * Builds its screens in code. onCreate reads the offer from the intent and plays its video full
 * screen, with a time text in the top-right corner. When playback completes, showPostView swaps
 * the whole content for the MediaPostView panel. Go opens the offer's store or web page and then
 * closes the activity, while Cancel only closes it.
 */
package com.tnkfactory.ad;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The video page of an offer: plays the offer's video, then shows the after-video panel with the
 * offer and a button to its store or web page.
 */
public class AdMediaActivity extends Activity {

	private AppDTO appDTO = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The starter must put the offer under EXTRA_APP_DTO, because appDTO.videoUrl is read a
		// few lines below.
		appDTO = (AppDTO) getIntent().getSerializableExtra(Constants.EXTRA_APP_DTO);

		FrameLayout frame = new FrameLayout(this);
		frame.setBackgroundColor(Color.BLACK);

		MediaView mediaView = new MediaView(this);
		mediaView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
		// The video address is the server's video base URL followed by the offer's videoUrl.
		mediaView.setPath(PacketService.serverUrl(PacketService.VIDEO_URL) + appDTO.videoUrl);
		mediaView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				// Runs once the video ends and replaces the player with the after-video panel.
				showPostView();
			}
		});
		frame.addView(mediaView);

		TextView timeView = new TextView(this);
		timeView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
		timeView.setTextColor(Color.WHITE);
		timeView.setPadding(10, 10, 10, 10);
		// MediaView updates this text; the view is added after the player, so the FrameLayout
		// draws it on top.
		mediaView.setTimeTextView(timeView);
		frame.addView(timeView);

		setContentView(frame);
	}

	/**
	 * The after-video panel: the offer's icon, name and company, its steps without the video
	 * one, and Go (to the store or web page) and Cancel.
	 */
	private void showPostView() {
		// The Go and Cancel labels come from the Resources object.
		Resources res = Resources.getResources();
		MediaPostView view = MediaPostView.inflate(this);
		((ImageView) view.findViewById(MediaPostView.ID_LOGO_IMAGE)).setImageBitmap(AdIconCache.getInstance().getImage(appDTO.appId));
		((TextView) view.findViewById(MediaPostView.ID_TITLE_TEXT)).setText(appDTO.appName);
		((TextView) view.findViewById(MediaPostView.ID_DESC_TEXT)).setText(appDTO.corpDesc);
		((TextView) view.findViewById(MediaPostView.ID_INST_TEXT)).setText(Html.fromHtml(Utils.getDescriptionText(appDTO, true)));

		Button goButton = (Button) view.findViewById(MediaPostView.ID_BUTTON_1);
		goButton.setText(res.go);
		goButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// finish follows the jump, so returning does not show the video page again.
				Utils.gotoMarketOrWebPage(AdMediaActivity.this, appDTO);
				finish();
			}
		});
		Button cancelButton = (Button) view.findViewById(MediaPostView.ID_BUTTON_2);
		cancelButton.setText(res.cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// Replaces the player frame set in onCreate with the panel.
		setContentView(view);
	}
}
