/*
 * Carries a fixed set of int values between Android components as a Parcelable: layout, view-id,
 * drawable and string resource numbers for the store, history, web-view and barcode screens, plus
 * one timing value. A caller fills the public fields on an instance made with the no-argument
 * constructor, and writeToParcel flattens them in a fixed order. CREATOR rebuilds a copy through
 * readFromParcel, which reads the same ints back in the same order. The fields carry no names or
 * tags in the parcel, so that shared order is the only thing linking each written int to its
 * field.
 */
package com.tnkfactory.ad;

import android.os.Parcel;
import android.os.Parcelable;

public class TnkLayout implements Parcelable {
	
	/* Offer list */
	public int layoutOfferListMain;
	public int layoutOfferListItem;
	/**
	 * The explicit zero equals the default every other int field already has, so a new instance
	 * starts with all fields at 0. Once readFromParcel runs, this value is overwritten like any
	 * other field.
	 */
	public int layoutOfferListItemOdd = 0;
	public int layoutOfferListHeader;
	public int layoutOfferListFooter;
	public int layoutOfferListHeader2;
	
	/* Purchase History */
	public int layoutPurchaseHistory;
	public int layoutPurchaseHistoryItem;
	
	// Main
	public int idStoreCatButton1;
	public int idStoreCatButton2;
	public int idStoreCatButton3;
	public int idStoreCatButton4;
	public int idPurchaseHistoryButton;
	public int idStoreSearchButton;
	public int idStoreProductList;
	
	// Product list item
	public int idProductName;
	public int idProductProvider;
	public int idProductPrice;
	public int idProductImage;
	public int idProductBuyButton;
	public int idProductCancelButton;
	
	// Product detail
	public int idStoreDetailBackButton;
	public int idDetailProductName;
	public int idDetailProductPrice;
	public int idDetailProductUserPoint;
	public int idDetailProductProvider;
	public int idDetailProductDesc;
	public int idDetailProductImage;
	public int idDetailUserContact;
	
	// History
	public int idHistoryList;
	public int idHistoryBackButton;
	public int idHistoryResendButton;
	public int idHistoryItemName;
	public int idHistoryReceiverInfo;
	public int idHistoryItemDesc;
	public int idHistoryItemImage;
	
	// Web view
	public int idStoreWebView;
	public int idStoreWebViewTitle;
	public int idStoreWebBackButton;
	
	// Barcode
	public int idBarcodeTitle;
	public int idBarcodeDesc;
	public int idBarcodeBackButton;
	public int idBarcodeBackImage;
	public int idBarcodeSaveButton;
	
	/* Drawables */
	public int drawableProductNone;
	public int drawableCoinIcon;
	public int drawableBarcodeBackImage;
	
	/* Strings */
	public int stringConfirm;
	public int stringPurchase;
	public int stringCancel;
	public int stringErrorNoProduct;
	public int stringErrorNoPoint;
	public int stringErrorNoPinNumber;
	public int stringErrorNoSdCard;
	public int stringErrorInvalidPwd;
	public int stringErrorSystem;
	public int stringProgressMessage;
	public int stringPurchaseSuccessDesc;
	public int stringPurchaseConfirm;
	public int stringPinNumberDesc;
	public int stringPinNumber;
	public int stringReceiverName;
	public int stringHistoryReceiverInfo;
	public int stringBarcodeSavedMessage;
	public int stringStoreExitDesc;
	public int stringPasswordTitle;
	public int stringPasswordMessage;
	
	/**
	 * Written and read last in both parcel methods, so it sits at the end of the stream. The code
	 * never says what unit this value uses.
	 */
	public int timeIntervalBeforeExit;
	
	
	/**
	 * Android looks up this static field by name to rebuild the object on the receiving side.
	 * createFromParcel uses the private constructor, so every field is set by readFromParcel.
	 */
	public static final Parcelable.Creator<TnkLayout> CREATOR = new Parcelable.Creator<TnkLayout>() {
		public TnkLayout createFromParcel(Parcel in) {
			return new TnkLayout(in);
		}

		// The returned array holds only null slots; the platform fills them in as it unpacks each
		// element.
		public TnkLayout[] newArray(int size) {
			return new TnkLayout[size];
		}
	};	

	/**
	 * Leaves every field at 0 for the caller to assign before the instance is parcelled.
	 */
	public TnkLayout() {
		
	}
	
	/**
	 * Only CREATOR calls this. It relies on the parcel's read position sitting at the first int
	 * this class wrote.
	 */
	private TnkLayout(Parcel in) {
		readFromParcel(in);
	}

	/**
	 * Returns 0 because the class writes only plain ints and no file descriptors.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes 68 ints in one fixed order: 8 layouts, 7 main-screen ids, 6 product-item ids, 8
	 * detail ids, 7 history ids, 3 web-view ids, 5 barcode ids, 3 drawables, 20 strings and the
	 * exit interval. That is 272 bytes at 4 bytes per int. When adding, removing or moving a
	 * field, make the same change at the same position in readFromParcel, or every later field
	 * will get its neighbour's value.
	 */
	public void writeToParcel(Parcel dest, int flags) {		
		dest.writeInt(layoutOfferListMain);
		dest.writeInt(layoutOfferListItem);
		dest.writeInt(layoutOfferListItemOdd);
		dest.writeInt(layoutOfferListHeader);
		dest.writeInt(layoutOfferListFooter);
		dest.writeInt(layoutOfferListHeader2);
		dest.writeInt(layoutPurchaseHistory);
		dest.writeInt(layoutPurchaseHistoryItem);
		
		dest.writeInt(idStoreCatButton1);
		dest.writeInt(idStoreCatButton2);
		dest.writeInt(idStoreCatButton3);
		dest.writeInt(idStoreCatButton4);
		dest.writeInt(idPurchaseHistoryButton);
		dest.writeInt(idStoreSearchButton);
		dest.writeInt(idStoreProductList);

		dest.writeInt(idProductName);
		dest.writeInt(idProductProvider);
		dest.writeInt(idProductPrice);
		dest.writeInt(idProductImage);
		dest.writeInt(idProductBuyButton);
		dest.writeInt(idProductCancelButton);
		
		dest.writeInt(idStoreDetailBackButton);
		dest.writeInt(idDetailProductName);
		dest.writeInt(idDetailProductPrice);
		dest.writeInt(idDetailProductUserPoint);
		dest.writeInt(idDetailProductProvider);
		dest.writeInt(idDetailProductDesc);
		dest.writeInt(idDetailProductImage);
		dest.writeInt(idDetailUserContact);

		dest.writeInt(idHistoryList);
		dest.writeInt(idHistoryBackButton);
		dest.writeInt(idHistoryResendButton);
		dest.writeInt(idHistoryItemName);
		dest.writeInt(idHistoryReceiverInfo);
		dest.writeInt(idHistoryItemDesc);
		dest.writeInt(idHistoryItemImage);
		
		dest.writeInt(idStoreWebView);
		dest.writeInt(idStoreWebViewTitle);
		dest.writeInt(idStoreWebBackButton);
		
		dest.writeInt(idBarcodeTitle);
		dest.writeInt(idBarcodeDesc);
		dest.writeInt(idBarcodeBackButton);
		dest.writeInt(idBarcodeBackImage);
		dest.writeInt(idBarcodeSaveButton);
		
		dest.writeInt(drawableProductNone);
		dest.writeInt(drawableCoinIcon);
		dest.writeInt(drawableBarcodeBackImage);
		
		dest.writeInt(stringConfirm);
		dest.writeInt(stringPurchase);
		dest.writeInt(stringCancel);
		dest.writeInt(stringErrorNoProduct);
		dest.writeInt(stringErrorNoPoint);
		dest.writeInt(stringErrorNoPinNumber);
		dest.writeInt(stringErrorNoSdCard);
		dest.writeInt(stringErrorInvalidPwd);
		dest.writeInt(stringErrorSystem);
		dest.writeInt(stringProgressMessage);
		dest.writeInt(stringPurchaseSuccessDesc);
		dest.writeInt(stringPurchaseConfirm);
		dest.writeInt(stringPinNumberDesc);
		dest.writeInt(stringPinNumber);
		dest.writeInt(stringReceiverName);
		dest.writeInt(stringHistoryReceiverInfo);
		dest.writeInt(stringBarcodeSavedMessage);
		dest.writeInt(stringStoreExitDesc);
		dest.writeInt(stringPasswordTitle);
		dest.writeInt(stringPasswordMessage);
		
		dest.writeInt(timeIntervalBeforeExit);
	}

	/**
	 * Reads ints by position only, in the order writeToParcel wrote them. It overwrites all 68
	 * fields, so calling it on an existing instance replaces that instance's earlier state
	 * completely. The parcel must be positioned at this object's first int, or every field will be
	 * off by the same amount.
	 */
	public void readFromParcel(Parcel in) {
		layoutOfferListMain = in.readInt();
		layoutOfferListItem = in.readInt();
		layoutOfferListItemOdd = in.readInt();
		layoutOfferListHeader = in.readInt();
		layoutOfferListFooter = in.readInt();
		layoutOfferListHeader2 = in.readInt();
		layoutPurchaseHistory = in.readInt();
		layoutPurchaseHistoryItem = in.readInt();

		idStoreCatButton1 = in.readInt();
		idStoreCatButton2 = in.readInt();
		idStoreCatButton3 = in.readInt();
		idStoreCatButton4 = in.readInt();
		idPurchaseHistoryButton = in.readInt();
		idStoreSearchButton = in.readInt();
		idStoreProductList = in.readInt();

		idProductName = in.readInt();
		idProductProvider = in.readInt();
		idProductPrice = in.readInt();
		idProductImage = in.readInt();
		idProductBuyButton = in.readInt();
		idProductCancelButton = in.readInt();

		idStoreDetailBackButton = in.readInt();
		idDetailProductName = in.readInt();
		idDetailProductPrice = in.readInt();
		idDetailProductUserPoint = in.readInt();
		idDetailProductProvider = in.readInt();
		idDetailProductDesc = in.readInt();
		idDetailProductImage = in.readInt();
		idDetailUserContact = in.readInt();
		
		idHistoryList = in.readInt();
		idHistoryBackButton = in.readInt();
		idHistoryResendButton = in.readInt();
		idHistoryItemName = in.readInt();
		idHistoryReceiverInfo = in.readInt();
		idHistoryItemDesc = in.readInt();
		idHistoryItemImage =  in.readInt();
		
		idStoreWebView = in.readInt();
		idStoreWebViewTitle = in.readInt();
		idStoreWebBackButton = in.readInt();
		
		idBarcodeTitle = in.readInt();
		idBarcodeDesc = in.readInt();
		idBarcodeBackButton = in.readInt();
		idBarcodeBackImage = in.readInt();
		idBarcodeSaveButton = in.readInt();
		
		drawableProductNone = in.readInt();
		drawableCoinIcon = in.readInt();
		drawableBarcodeBackImage = in.readInt();
		
		stringConfirm = in.readInt();
		stringPurchase = in.readInt();
		stringCancel = in.readInt();
		stringErrorNoProduct = in.readInt();
		stringErrorNoPoint = in.readInt();
		stringErrorNoPinNumber = in.readInt();
		stringErrorNoSdCard = in.readInt();
		stringErrorInvalidPwd = in.readInt();
		stringErrorSystem = in.readInt();
		stringProgressMessage = in.readInt();
		stringPurchaseSuccessDesc = in.readInt();
		stringPurchaseConfirm = in.readInt();
		stringPinNumberDesc = in.readInt();
		stringPinNumber = in.readInt();
		stringReceiverName = in.readInt();
		stringHistoryReceiverInfo = in.readInt();
		stringBarcodeSavedMessage = in.readInt();
		stringStoreExitDesc = in.readInt();
		stringPasswordTitle = in.readInt();
		stringPasswordMessage = in.readInt();
		
		// Consumes the last of the 68 ints. The parcel's position ends just after this object's
		// data, so anything written after it can be read next.
		timeIntervalBeforeExit = in.readInt();
	}

}
