/*
 * Shows the CPC ad list as a popup. It sizes the popup, creates the CpcAdListView and its adapter,
 * and wires the caller's listener into both. It then sets the title and button texts, shows the
 * view and gives it focus. The adapter must hold the view before the adapter is attached to the
 * list.
 */
package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;
import android.widget.ListView;
import android.widget.PopupWindow;

class CpcAdListService extends AbstractAdService {

  protected PopupWindow popupWindow = null;
  
  CpcAdListService(Context context, ServiceTask serviceTask, SessionInfo sessionInfo) {
    super(context, serviceTask, sessionInfo);
  }
  
  /**
   * The listener is kept on the service and also handed to the adapter and the view. When
   * useExitBtn is false, btnDismissName and btnExitName are ignored, and the close button shows
   * the localized close text.
   */
  public void showAdList(
      final Activity context, 
      final String title, 
      final TnkAdListener userListener, 
      final boolean useExitBtn, 
      final String btnDismissName, 
      final String btnExitName) {
    
    this.userListener = userListener;
    
    // -------------------------------------------------
    // Get popup window size
    // -------------------------------------------------
    int[] popupSize = getPopupSize(context, true);
    // getPopupSize returns width then height, while inflate below takes height before width.
    int width = popupSize[0];
    int height = popupSize[1];
    
    // Create adlist view.
    CpcAdListView cpcAdListView = CpcAdListView.inflate(context, height, width, useExitBtn);
    
    // adapter 준비
    CpcAdListAdapter adapter = new CpcAdListAdapter(context);
    // The adapter's callbacks use this view, so it is set before the adapter goes onto the list.
    adapter.setAdListView(cpcAdListView);  // NOTE: DO NOT CHANGE SEQUENCE
    adapter.setListener(userListener);
    ListView listView = cpcAdListView.getListView();
    listView.setAdapter(adapter);
    
    // Set callback (Close/Exit button click listener)
    cpcAdListView.setListener(userListener);
    
    // Set title, close/exit button text
    cpcAdListView.getTitleView().setText(title);
    if (useExitBtn) {
      cpcAdListView.getBottomCloseButton().setText(btnDismissName);
      cpcAdListView.getBottomExitButton().setText(btnExitName);
    } else {
      cpcAdListView.getBottomCloseButton().setText(Resources.getResources().close);
    }
    
    // Show popup
    cpcAdListView.setAnimationType(3, 3);
    cpcAdListView.show(context);
    
    // Set focus
    cpcAdListView.setFocusableInTouchMode(true);
    // Focus is requested only after show, once the view has been placed on screen.
    cpcAdListView.setFocusable(true);
    cpcAdListView.requestFocus(); 
  }
  
}
