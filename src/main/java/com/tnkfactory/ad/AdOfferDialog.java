/*
 * Shows a details dialog for one ad offer built from a ValueObject. After an error check, Builder
 * wraps the data in an AppDTO, fills an AdOfferView, and wires the cancel and action buttons. The
 * action button either launches the installed app or dismisses the dialog and calls the positive
 * listener. show() sets that listener to an ActionHandler, which requests the ad action through
 * the service task. Offers already fully paid are recorded and answered with an alert instead of a
 * dialog, and a screen image, when the offer has one, is requested and passed to the view by
 * ScreenImageHandler.
 */
package com.tnkfactory.ad;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.tnkfactory.framework.vo.ValueObject;

import java.text.MessageFormat;

class AdOfferDialog extends Dialog {
	
	public static void show(Context context, ValueObject valueObject) {
		// Returns without building a dialog when checkErrorAndAlert returns true.
		if (Utils.checkErrorAndAlert(context, valueObject)) {
			return;
		}
		
		Builder builder = new Builder(context);
		builder.setData(valueObject);
		builder.show();
	}

	public AdOfferDialog(Context context, int theme) {
		super(context, theme);
	}

	public AdOfferDialog(Context context) {
		super(context);
	}

	private static class ActionHandler extends ActionServiceCallback implements android.content.DialogInterface.OnClickListener {
		
		public ActionHandler(Context context, AppDTO appDTO) {
			super(context, appDTO);
		}

		public void onClick(DialogInterface dialog, int which) {
			// When condition text exists, it is shown as a long toast under the pay condition
			// title before the request; in both branches the action is requested exactly once.
			String msg = Utils.getSimpleDescriptionText(appDTO);
			
			if (msg != null) {
				Resources res = Resources.getResources(); 
				msg = res.pay_condition_title + "\n\n" + msg;
				Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				gotoAction();
			} else {
				gotoAction();
			}
		}
		
		private void gotoAction() {
			ServiceTask task = TnkCore.getInstance(context).serviceTask();
			// Passes this handler as the callback for the action request.
			task.requestAction(context, appDTO.appId, this);
		}
	}
	
	public static class Builder {

		Context context = null;
		AppDTO appDTO = null;
		private int style = android.R.style.Theme_Dialog;
		DialogInterface.OnClickListener confirmListener = null;
		
		public Builder(Context context) {
			this.context = context;
		}

		public Builder setStyle(int style) {
			this.style = style;
			return this;
		}

		public Builder setData(ValueObject valueObject) {
			appDTO = new AppDTO(valueObject);
			return this;
		}
		
		/**
		 * Creates a fresh handler on each call; setData must come first, because the handler
		 * captures appDTO as it is at that moment.
		 */
		public ActionHandler getActionHandler() {
			return new ActionHandler(context, appDTO);
		}
		
		public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
			confirmListener = listener;
			return this;
		}
		
		public AdOfferDialog create() {

	        final Resources res = Resources.getResources();
			AdOfferView view = AdOfferView.inflate(context);

			// 1. set images
			AdIconCache cache = AdIconCache.getInstance();
			// Reads the memory cache only, with no file fallback, so the logo may be null if the
			// icon was not loaded earlier.
			Bitmap bm = cache.getImage(appDTO.appId);
			view.setLogoImage(bm);
			
			// 2. set description
			view.setTitle(appDTO.appName);
			view.setCorpDesc(appDTO.corpDesc);
			view.setDescription(MessageFormat.format(res.point_desc, appDTO.totalAmount, appDTO.pointUnit));
			
		       // The status tag and both buttons are looked up by their AdOfferView ids; the casts
		       // depend on the views those ids name there.
		       TextView stateTag = (TextView)view.findViewById(AdOfferView.ID_STAT_TEXT);
	            if (appDTO.isFree) {
	                stateTag.setText(Resources.getResources().os_app_free);
	                TnkStyle.AdWall.Item.Tag.Free.setStyle(stateTag);
	            } else {
	                stateTag.setText(Resources.getResources().os_app_paid);
	                TnkStyle.AdWall.Item.Tag.Paid.setStyle(stateTag);
	            }
			view.setPointTitle(MessageFormat.format(res.detail_text1, appDTO.pointUnit));
			view.setDetailText(Html.fromHtml(Utils.getDescriptionText(appDTO, false)));
			view.setApplicationDetail(appDTO.appDesc);

			// 3. set dialog view
			final AdOfferDialog dialog = new AdOfferDialog(context, style);
			// requestFeature must be called before setContentView, or the window throws.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(view);
			
			Button cancelBtn = (Button)view.findViewById(AdOfferView.ID_CANCEL_BUTTON);
			cancelBtn.setText(res.cancel);
			cancelBtn.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			
			Button actionBtn = (Button)view.findViewById(AdOfferView.ID_CONFIRM_BUTTON);
			// The label is chosen once here; the click handler below makes its own decision again
			// at click time.
			if (appDTO.hasVideo) {
				actionBtn.setText(res.video);
			} else {
				String marketInfo = Settings.getUserJoinedAppMarketInfo(context, appDTO.appId);	
				// Launching needs both an installed package and a recorded market entry for this
				// app; if either is missing, the label is go.
				boolean canLaunch = Utils.isPackageInstalled(context, appDTO.appPackage) && marketInfo != null;
				if (canLaunch) {
					actionBtn.setText(res.launch);
				} else {
					actionBtn.setText(res.go);
				}
			}
			
			actionBtn.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					// Re-checked at click time from install state and market info only; hasVideo
					// plays no part, so a video offer whose app is installed and recorded launches
					// that app.
					String marketInfo = Settings.getUserJoinedAppMarketInfo(context, appDTO.appId);	
					boolean canLaunch = Utils.isPackageInstalled(context, appDTO.appPackage) && marketInfo != null;
					if (canLaunch) {
						try {
							PackageManager pm = context.getPackageManager();
							Intent launchIntent = pm.getLaunchIntentForPackage(appDTO.appPackage);
							context.startActivity(launchIntent);
							dialog.dismiss();
						} catch (Exception e) {
							// A launch failure leaves the dialog open and shows an error toast.
							Logger.e("app launch error : " + e.toString());
							Resources res = Resources.getResources(); 
							Toast.makeText(context, res.error_app_launch_failed, Toast.LENGTH_LONG).show();
						}
					} else {
						// The dialog is dismissed first, so the listener receives a dialog that is
						// already closing.
						dialog.dismiss();
						if (confirmListener != null) {
							confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						}
					}
				}
			});

			ServiceTask task = TnkCore.getInstance(context).serviceTask();
			if (appDTO.hasScreen) {
				task.getScreenImage(context, appDTO.appId, appDTO.imageUrl, new ScreenImageHandler(view));
			}
			
			return dialog;
		}
		
		public AdOfferDialog show() {
			// A fully paid offer is recorded through Settings.addPayedApp with amount 0, then only
			// an alert is shown and the caller gets null.
			if (appDTO.isAllPayed) {
			        Settings.addPayedApp(context, String.valueOf(appDTO.appId), 0, "__tnk_install_", appDTO.appPackage);
				Resources res = Resources.getResources(); 
				Utils.showAlert(context, res.error_already_paid);
				return null;
			}
			
			// Replaces any listener set earlier, so every dialog shown here sends its action
			// button to an ActionHandler.
			setPositiveButton(getActionHandler());
			AdOfferDialog dialog = create();
			dialog.show();
			
			return dialog;
		}
	}
	
	private static class ScreenImageHandler extends ServiceCallback {
		
		private AdOfferView view = null;

		public ScreenImageHandler(AdOfferView view) {
			this.view = view;
		}

		@Override
		public void onReturn(Context context, Object result) {
			view.setScreenImage((Bitmap)result);
		}
		
	}
	

}
