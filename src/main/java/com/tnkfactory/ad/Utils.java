/*
 * Static helpers for an ad SDK, in four groups: hashing and identifier encoding, Android alert
 * dialogs, opening app stores or web pages, and building offer description text from an AppDTO.
 * The store helpers share a convention: a one-letter store prefix plus an id. Each go* method
 * returns that prefixed string when it starts an activity, or null on failure. goMarket parses the
 * prefix, and gotoMarketOrWebPage saves the returned value through Settings. The description
 * builders read reward amounts and paid flags from AppDTO and Resources strings;
 * getDescriptionText emits numbered HTML lines joined by NEW_LINE. The package checks support the
 * store lookups, the root check and the referrer-receiver check.
 */
package com.tnkfactory.ad;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.tnkfactory.framework.vo.ValueObject;

import java.io.File;
import java.security.MessageDigest;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class Utils {

    /**
     * Lowercase hex digits indexed by nibble value, so toHexString and makeUDID produce lowercase
     * hex.
     */
    private static final char HEX_CODE[] = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Substitution table for encodeAt, which reads it modulo 62 by position after shifting each
     * byte's alphanumeric rank by its index.
     */
    private static final String ENC_DATA = "WxyXYZ12vwqrstuDE86fghijFG90abopPzABC345HIdeJKLMNO7klmnRSTQcUV";
    
    /**
     * HTML line break, because getDescriptionText builds HTML rather than plain text.
     */
    private static final String NEW_LINE = "<br>";
    
    
    /**
     * Sha 256 hex.
     * 
     * @param input
     *            the input
     * @return the string
     */
    public static String sha256Hex(String input) {
        // Preallocated at the SHA-256 size, so a failed digest still formats 32 bytes and the
        // result is always 64 hex characters.
        byte digest[] = new byte[32];

        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            // ISO-8859-1 encodes each char as exactly one byte, so input.length() equals the byte
            // count passed as the update length.
            md.update(input.getBytes("iso-8859-1"), 0, input.length());

            digest = md.digest();

        } catch (Exception e) {

        }

        // Any exception (unknown algorithm or charset, null input) falls through to formatting the
        // preallocated array.
        return toHexString(digest);
    }

    public static String md5Hex(String input) {
    	
    	// Kept when MessageDigest throws, so the result stays 32 hex characters; the input is
    	// encoded with the platform default charset.
    	byte[] digest = new byte[16];
    	try {
    		digest = MessageDigest.getInstance("MD5").digest(input.getBytes());
    	} catch(Exception e) {
    		;
    	}
    	return toHexString(digest);
    	
    }
    /**
     * To hex string.
     * 
     * @param b
     *            the b
     * @return the string
     */
    public static String toHexString(byte b[]) {

        // Each byte becomes two characters, so the output length is twice b.length; an empty array
        // gives an empty string.
        StringBuffer stringbuffer = new StringBuffer();
        for (int i = 0; i < b.length; i++) {
            // The shift sign-extends negative bytes, and the mask keeps only the high nibble; for
            // byte -1 (0xFF), -1 >> 4 is -1, and & 0xf gives 15, so the output is "ff".
            int high = b[i] >> 4 & 0xf;
            int low = b[i] & 0xf;

            stringbuffer.append(HEX_CODE[high]);
            stringbuffer.append(HEX_CODE[low]);

        }

        return stringbuffer.toString();
    }
    /**
     * 널 채크
     * @param str
     * @return
     */
	public static boolean isNull(String str) {return str == null || str.trim().length() == 0;}

    /**
     * 보정을 위한 인코딩
     * 
     * @param str
     * @return
     */
    public static String encrypt(String str) {
    	// Null passes through; other input is trimmed before encoding, so leading or trailing
    	// spaces never reach the output.
    	if (str == null) return null;
        byte[] results = str.trim().getBytes();
        for (int i = 0; i < results.length; i++) {
            // Each byte is replaced in place by a table character chosen from its own rank plus
            // its position, so equal characters at different positions usually encode differently.
            results[i] = encodeAt(results[i], i);
        }

        return new String(results);
    }

    private static byte encodeAt(byte alpha, int index) {
        // For '0' at index 0 the rank is 0, so table position 0 is used; for 'A' at index 2 the
        // rank is 10, plus 2 gives table position 12.
        return (byte) ENC_DATA.charAt((getIndex(alpha) + index) % 62);
    }

    /**
     * Ranks digits 0-9, uppercase 10-35 and lowercase 36-61; any other byte takes the lowercase
     * formula.
     */
    private static int getIndex(int c) {
        if (c >= '0' && c <= '9') {
            return c - '0';
        } else if (c >= 'A' && c <= 'Z') {
            return c - 'A' + 10;
        } else {
            return c - 'a' + 10 + 26;
        }
    }

    // TNK로 시작하지 않으면 길이(hex) + "A" + udid (+ md5) 를 37자로 잘라 인코딩한다. 실패 시 원래 값을 돌려준다.
    public static String makeUDID(String udid) {
    	
    	// Values already carrying the TNK prefix are returned unchanged, so repeated calls do not
    	// re-encode.
    	if(udid.startsWith("TNK")) {
        	return udid;
        }
    	try {
    		String source = null;
    		int length = udid.length();
    		StringBuilder sb = new StringBuilder();
    		// Only the low 8 bits of the length are written as two hex digits; a length of 16
    		// gives "10", and 300 (0x12C) gives "2c".
    		sb.append(HEX_CODE[(length >> 4) & 0x0F]);
    		sb.append(HEX_CODE[length & 0x0F]);
    		sb.append("A");
    		sb.append(udid);
    		// The builder always holds at least 37 characters before substring: at length 34 or
    		// more, prefix plus udid is at least 37, and below that the 32-character MD5 makes it
    		// 3+length+32.
    		if (length < 34) {
    			sb.append(md5Hex(udid));
    		}
    		source = sb.toString();
    		// For a 16-character udid: "10A", the 16 udid chars, then the first 18 MD5 hex chars,
    		// giving 37 characters that encrypt then rewrites position by position.
    		udid = encrypt(source.substring(0, 37));
    	} catch(Exception e) {
    	}
    	
    	// If anything above throws, udid was not reassigned, so the caller gets its input back.
    	return udid;
    	
    }
    
    /**
     * Three-button dialog: Go opens the store described by marketInfo, View detail opens the offer dialog
     * for appId, Cancel only dismisses.
     */
    public static void showMarketInfoAlert(Context context, final String marketInfo, final long appId) {

        // The dialog shows the resource message for a not-installed app, with three buttons built
        // below.
        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        ab.setMessage(Resources.getResources().error_not_installed);
        // Each anonymous listener copies its arguments into fields through init, which returns
        // this, so the builder receives the already initialized listener.
        ab.setPositiveButton(Resources.getResources().go, new DialogInterface.OnClickListener() {
            private Context context = null;
            private String marketInfo = null;

            public DialogInterface.OnClickListener init(Context context, String marketInfo) {
                this.context = context;
                this.marketInfo = marketInfo;
                return this;
            }

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The return value of goMarket is discarded here; this path saves no join record,
                // unlike gotoMarketOrWebPage.
                goMarket(context, marketInfo);
            }
           
        }.init(context, marketInfo));
        ab.setNeutralButton(Resources.getResources().view_detail, new DialogInterface.OnClickListener() {

            private long appId = 0;
            private Context context = null;
            
            public DialogInterface.OnClickListener init(Context context, long appId) {
                this.context = context;
                this.appId = appId;
                return this;
            }

            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showAdOfferDialog(context, appId);
            }
        }.init(context, appId));
        
        // An empty listener: the button only dismisses the dialog.
        ab.setNegativeButton(Resources.getResources().cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        ab.show();
    }
    
    /**
     * Shows an empty title and the default confirm label, because the null okButtonText selects
     * Resources.confirm.
     */
    public static void showAlert(Context context, String message) {
        showAlert(context, "", message, null);
    }
    
    public static void showAlert(Context context, String title, String message, String okButtonText) {

        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        ab.setTitle(title);
        ab.setMessage(message);
        // A null or blank label falls back to the localized confirm text, and the listener does
        // nothing beyond the default dismiss.
        ab.setPositiveButton((okButtonText == null || okButtonText.trim().length() == 0) ? Resources.getResources().confirm : okButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        ab.show();

    }
    
    
    /**
     * Same as the four-argument form, but okListener runs when the button is pressed.
     */
    public static void showAlert(Context context, String title, String message, String okButtonText, DialogInterface.OnClickListener okListener) {

        AlertDialog.Builder ab = new AlertDialog.Builder(context);
        ab.setTitle(title);
        ab.setMessage(message);
        ab.setPositiveButton((okButtonText == null || okButtonText.trim().length() == 0) ? Resources.getResources().confirm : okButtonText, okListener);
        ab.show();

    }

    
    public static void showAdOfferDialog(Context context, long appId) {

        // The icon is requested from the server only when AdIconCache has none for this appId.
        boolean needIcon = AdIconCache.getInstance().getImage(appId) == null;

        // The request is asynchronous; the dialog appears only when the service calls back.
        TnkCore.getInstance(context).serviceTask().getActionInfo(context, appId, needIcon, new ServiceCallback() {

            @Override
            public void onReturn(Context context, Object result) {
                // The callback result is assumed to be the ValueObject that AdOfferDialog.show
                // renders.
                ValueObject vo = (ValueObject) result;
                AdOfferDialog.show(context, vo);
            }
        });

    }

    /*******************************************************************************************
     * Korean Domestic Stores
     *******************************************************************************************/

    public static boolean isTStoreAvailable(Context context) {

        // Availability is decided only by whether the store app's package is installed.
        if (isPackageInstalled(context, "com.skt.skaf.A000Z00040"))
            return true;
        else
            return false;
    }

    public static boolean isOllehMarketAvailable(Context context) {

        // Either of two store package names counts as available.
        if (isPackageInstalled(context, "com.kt.olleh.storefront")
                || isPackageInstalled(context, "com.kt.olleh.istore"))
            return true;
        else
            return false;
    }

    public static boolean isOzStoreAvailable(Context context) {

        if (isPackageInstalled(context, "android.lgt.appstore"))
            return true;
        else
            return false;
    }

    /**
     * The order of the result is fixed: the isTStoreAvailable result, then isOllehMarketAvailable,
     * then isOzStoreAvailable.
     */
    public static boolean[] getKoreanStoreAvailability(Context context) {
    	
    	return new boolean[] {
    			isTStoreAvailable(context),
    			isOllehMarketAvailable(context),
    			isOzStoreAvailable(context),
    	};
    }
    
    public static void makeShortcut(Context context, Intent intent, String label, Bitmap image) {
    	try {
    		Intent shortcut = new Intent();
    		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
    		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, label);
    		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, image);
    		// Broadcasts the launcher's install-shortcut action with the target intent, label and
    		// bitmap icon; any failure is only logged, so the caller gets no signal.
    		shortcut.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
    		context.sendBroadcast(shortcut);
    	} catch(Exception e) {
    		Logger.e("make shortcut error : " + e.toString());
    	}
    }

    /*
     * Interactive information
     */
    public static String goMarket(Context context, String marketInfo) {

        // Strings shorter than two characters are rejected silently with null; there must be a
        // prefix letter and at least one id character.
        if (marketInfo == null || marketInfo.length() <= 1)
            return null;

        String ret = null;

        // The first letter selects the store and the rest is the id; the go* method returns the
        // prefix plus that id, so "Gabc" comes back as "Gabc" on success.
        if (marketInfo.startsWith("W")) { // Web page

            ret = goWebPage(context, marketInfo.substring(1), false);

        } else if (marketInfo.startsWith("T")) { // T Store

            ret = goTStore(context, marketInfo.substring(1), false);

        } else if (marketInfo.startsWith("G")) { // Google play

            ret = goAndroidMarket(context, marketInfo.substring(1), false);

        } else if (marketInfo.startsWith("K")) { // Olleh Market

            ret = goOllehMarket(context, marketInfo.substring(1), false);

        } else if (marketInfo.startsWith("O")) { // Oz Store

            ret = goOzStore(context, marketInfo.substring(1), false);

        } else {
            // An unknown prefix shows an alert and returns null.
            showAlert(context, Resources.getResources().error_no_market);
        }

        return ret;
    }

    /**
     * Unlike the single-string form, the store letter arrives separately as osType, and marketInfo
     * carries no prefix.
     */
    public static String goMarket(Context context, String osType, String marketInfo, String apiKey) {

        String ret = null;

        if ("W".equals(osType)) { // Web page
        	
        	if(marketInfo == null) {
        		showAlert(context, Resources.getResources().error_no_market);
        		return ret;
        	}

        	// A non-blank apiKey is appended as an adkey query parameter, so "p?a=1" with key "k"
        	// becomes "p?a=1&adkey=k", and the returned "W" value includes it.
        	if(isNull(apiKey) == false) {
        		if(marketInfo.contains("?")) {
        			marketInfo += "&adkey="+apiKey;
        		} else {
        			marketInfo += "?adkey="+apiKey;
        		}
        	}
        	
            ret = goWebPage(context, marketInfo, false);


        } else if ("T".equals(osType)) { // T Store

            // For store types, marketInfo is passed as is, without the null check done for web
            // pages.
            ret = goTStore(context, marketInfo, false);

        } else if ("G".equals(osType)) { // Google play

            ret = goAndroidMarket(context, marketInfo, false);

        } else if ("K".equals(osType)) { // Olleh Market

            ret = goOllehMarket(context, marketInfo, false);

        } else if ("O".equals(osType)) { // Oz Store

            ret = goOzStore(context, marketInfo, false);

        } else {
            // An unknown or null osType shows an alert and returns null.
            showAlert(context, Resources.getResources().error_no_market);
        }

        return ret;
    }

    public static String goAndroidMarket(Context context, String pkg, boolean isNewTask) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            // Uses the market: details URI scheme, which the Play Store app handles, with the
            // package name as id.
            intent.setData(Uri.parse("market://details?id=" + pkg));
            
            // FLAG_ACTIVITY_NEW_TASK is added only on request; callers in this class pass false.
            if(isNewTask) {
            	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            
            context.startActivity(intent);

            return "G" + pkg;

        } catch (Exception e) {
            Logger.e("goAndroidMarket error : " + e.toString());
            Toast.makeText(context, Resources.getResources().error_no_google, Toast.LENGTH_LONG).show();
            return null;
        }
    }

    public static String goTStore(Context context, String pid, boolean isNewTask) {

        try {
            
            // Checks for the store package before building the explicit intent, so a missing app
            // gets the error toast instead of a launch attempt.
            if(isTStoreAvailable(context)) {
                
                Intent intent = new Intent();
                
                intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Targets the store's activity by explicit package and class name; the product
                // path travels as bytes in the URI extra.
                intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
                
                intent.setAction("COLLAB_ACTION");
                intent.putExtra("com.skt.skaf.COL.URI", ("PRODUCT_VIEW/" + pid).getBytes());
                intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
                
                if(isNewTask) {
                	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                
                return "T" + pid;

            } else {
                Toast.makeText(context, Resources.getResources().error_no_tstore, Toast.LENGTH_LONG).show();
                return null;
            }

        } catch (Exception e) {
            Logger.e("goTStore error : " + e.toString());
            Toast.makeText(context, Resources.getResources().error_no_tstore, Toast.LENGTH_LONG).show();
            return null;
        }
    }


    public static String goOllehMarket(Context context, String pid, boolean isNewTask) {

        try {
            
            if (isOllehMarketAvailable(context)) {
                
                String detail = "cstore://detail?CONTENT_TYPE=APPLICATION&P_TYPE=c&P_ID=" + pid;
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(detail));            
                
                if(isNewTask) {
                	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                
                return "K" + pid;

            } else {
            
                Toast.makeText(context, Resources.getResources().error_no_olleh, Toast.LENGTH_LONG).show();
                return null;
            
            }

        } catch (Exception e) {
            Logger.e("goOllehMarket error : "+e.toString());
            Toast.makeText(context, Resources.getResources().error_no_olleh, Toast.LENGTH_LONG).show();
            return null;
        }
    }


    public static String goOzStore(Context context, String pid, boolean isNewTask) {

        try {
            if (isOzStoreAvailable(context)) {
                
                Intent intent = new Intent();
                
                intent.setClassName("android.lgt.appstore", "android.lgt.appstore.Store");
            
                // This store always gets FLAG_ACTIVITY_NEW_TASK, whatever isNewTask says.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The product id is sent as a payload extra of the form PID=<pid>.
                intent.putExtra("payload", "PID=" + pid);            
                context.startActivity(intent);
                
                return "O" + pid;
            } else {
                Toast.makeText(context, Resources.getResources().error_no_ozstore, Toast.LENGTH_LONG).show();
                return null;
            }
        } catch (Exception e) {
            Logger.e("goOzStore error : " + e.toString());
            Toast.makeText(context, Resources.getResources().error_no_ozstore, Toast.LENGTH_LONG).show();
            return null;
        }
    }


    public static String goWebPage(Context context, final String url, boolean isNewTask) {

        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // The URL is parsed as given; no scheme is added, so it must already be a full URI the
            // browser resolves.
            i.setData(Uri.parse(url));
            if(isNewTask) {
            	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(i);

            // The W prefix matches the goMarket convention, so the result can be parsed back by
            // the single-string goMarket.
            return "W" + url;

        } catch (Exception e) {
            Logger.e("goWebPage error : " + e.toString());
            Toast.makeText(context, Resources.getResources().error_no_browser, Toast.LENGTH_LONG).show();
            return null;
        }
    }


	/**
	 * The first match wins: the custom description, then an unpaid action, then an unpaid run,
	 * then an unpaid install; it returns null when none applies or all are paid.
	 */
	public static String getSimpleDescriptionText(AppDTO appData){
	    if (appData.userDesc != null) {
	        return appData.userDesc;
	    }else if(!appData.actionPayed && appData.actionAmount > 0){
	        return appData.actionDesc;
	    }else if(!appData.runPayed && appData.runAmount > 0){
	        return Resources.getResources().pay_condition_run;
        }else if(!appData.installPayed && appData.instAmount > 0){
	        return Resources.getResources().pay_condition_install;
	    } else {
	        return null;
	    }
    }
	
    public static String getFeaturedDescriptionText(AppDTO appData) {
    
        Resources r = Resources.getResources();
        
        StringBuilder text = new StringBuilder();
        
        if (appData.userDesc != null) {
            
            text.append(appData.userDesc);
            
            // With a custom description, the suffix is added only when any of the four amounts is
            // positive, and it always shows totalAmount, not that amount; userDesc "Play",
            // totalAmount 100 and pointUnit "P" give "Play (100 P)".
            if (appData.instAmount > 0) {
                
                text.append(" (");
                text.append(appData.totalAmount);
                text.append(" ");
                text.append(appData.pointUnit);
                text.append(")");
                
            } else if (appData.runAmount > 0) {
                
                text.append(" (");
                text.append(appData.totalAmount);
                text.append(" ");
                text.append(appData.pointUnit);
                text.append(")");
                
            } else if (appData.videoAmount > 0) {
                
                text.append(" (");
                text.append(appData.totalAmount);
                text.append(" ");
                text.append(appData.pointUnit);
                text.append(")");

            } else if (appData.actionAmount > 0) {
                
                text.append(" (");
                text.append(appData.totalAmount);
                text.append(" ");
                text.append(appData.pointUnit);
                text.append(")");
            }
            
        } else {
                
            // Without a custom description, web offers show actionDesc, while app offers show the
            // install text if instAmount is positive, otherwise the run text, otherwise
            // actionDesc, each with the total suffix.
            if ("W".equals(appData.osType)) {
                
                text.append(appData.actionDesc);
                
                text.append(" (");
                text.append(appData.totalAmount);
                text.append(" ");
                text.append(appData.pointUnit);
                text.append(")");
                
            } else if (appData.instAmount > 0) {
                
                text.append(r.detail_fad_inst_text);
                text.append(" (");
                text.append(appData.totalAmount);
                text.append(" ");
                text.append(appData.pointUnit);
                text.append(")");
                
            } else if (appData.runAmount > 0) {
                
                text.append(r.detail_fad_run_text);
                text.append(" (");
                text.append(appData.totalAmount);
                text.append(" ");
                text.append(appData.pointUnit);
                text.append(")");
                
            } else {
                
                text.append(appData.actionDesc);
                
                text.append(" (");
                text.append(appData.totalAmount);
                text.append(" ");
                text.append(appData.pointUnit);
                text.append(")");
            }
        }
        
        return text.toString();
    }

    
    /**
     * Returns userDesc verbatim if set; otherwise builds numbered HTML items, with itemNum
     * counting up from 1 across all sections.
     */
    public static String getDescriptionText(AppDTO appData, boolean hideVideo) {
        
        if (appData.userDesc != null) {
            
            return appData.userDesc;
            
        } else {
            
            Resources r = Resources.getResources();
            
            StringBuilder text = new StringBuilder();

            int itemNum = 1;
            
            // hideVideo removes only this separate video item; hasVideo still picks the video
            // wording in the later sections.
            if (appData.hasVideo && !hideVideo) {
                
                text.append(itemNum++);
                text.append(") ");
                text.append(r.detail_text_video);
                
                // The amount in parentheses appears only when positive, with the payed marker
                // inside the parentheses once paid.
                if (appData.videoAmount > 0) {
                    if (appData.videoPayed) {
                        text.append(" ("); 
                        text.append(appData.videoAmount); 
                        text.append(" ");
                        text.append(appData.pointUnit);
                        text.append(" ");
                        text.append(r.payed);
                        text.append(")");
                    } else {
                        text.append(" ("); 
                        text.append(appData.videoAmount); 
                        text.append(" ");
                        text.append(appData.pointUnit);
                        text.append(")");
                    }
                }
                
                text.append(NEW_LINE);
            }

            if ("W".equals(appData.osType)) {
                
                if (appData.hasVideo) {
                    
                    text.append(itemNum++);
                    text.append(") ");
                    // The resource pattern gets the app name as MessageFormat argument 0.
                    text.append(MessageFormat.format(r.detail_web_video, appData.appName));
                    
                } else {
                    
                    text.append(itemNum++);
                    text.append(") ");
                    text.append(MessageFormat.format(r.detail_web, appData.appName));
                    
                }
                
                // detail_web2 is appended on the same numbered line when a package name is set.
                if (!Utils.isNull(appData.appPackage)) {
                    
                    text.append(r.detail_web2);
                    
                }
                
                text.append(NEW_LINE);

                if (appData.actionAmount > 0) {
                    
                    text.append(itemNum++);
                    text.append(") "); 
                    // The action description is wrapped in a font tag to color it in the rendered
                    // HTML.
                    text.append("<font color='#ff5f3a'>");
                    text.append(appData.actionDesc);
                    text.append("</font>");
                    text.append(" (");                       
                    text.append(appData.actionAmount); 
                    text.append(" ");
                    text.append(appData.pointUnit);  

                    if (appData.actionPayed) {
                        text.append(" ");
                        text.append(r.payed);
                        text.append(")");
                    } else {
                        text.append(")");
                    }
                    
                }
                
            } else {
                
                if (appData.hasVideo) {
                    
                    text.append(itemNum++);
                    text.append(") ");
                    text.append(MessageFormat.format(r.detail_text_video2, appData.appName));
                    
                } else {
                    
                    text.append(itemNum++);
                    text.append(") ");
                    text.append(MessageFormat.format(r.detail_text2, appData.appName));
                    
                }
                
                // For app offers: no video and instAmount 10 unpaid, runAmount 20 paid, unit "P"
                // give "1) {detail_text2}<br>2) {detail_text2_1} (10 P)<br>3) {detail_text3} (20 P
                // {payed})<br>".
                if (appData.instAmount > 0) {
                    
                    text.append(NEW_LINE);

                    text.append(itemNum++);
                    text.append(") ");
                    
                    text.append(r.detail_text2_1);
                        
                    text.append(" ("); 
                    text.append(appData.instAmount); 
                    text.append(" ");
                    text.append(appData.pointUnit);
                    
                    if (appData.installPayed) {
                        text.append(" ");
                        text.append(r.payed);
                        text.append(")");
                    } else {
                        text.append(")");
                    }
                }
                
                // Ends the first item, or the install item when present, before the run or action
                // items.
                text.append(NEW_LINE);
                
                // The detail_text3 item appears when either run or action pays, but its amount
                // shows only for a positive runAmount.
                if ((appData.runAmount > 0) || (appData.actionAmount > 0)) {
                    
                    text.append(itemNum++);
                    text.append(") ");

                    text.append(MessageFormat.format(r.detail_text3, appData.appName));
                    
                    if (appData.runAmount > 0) {
                        
                        text.append(" ("); 
                        text.append(appData.runAmount); 
                        text.append(" ");
                        text.append(appData.pointUnit);
                        
                        if (appData.runPayed) {
                            text.append(" ");
                            text.append(r.payed);
                            text.append(")");
                        } else {
                            text.append(")");
                        }
                    }
                    
                    text.append(NEW_LINE);
                }
                
                // The action item follows the run item as its own number, and no NEW_LINE ends it.
                if (appData.actionAmount > 0) {
                    
                    text.append(itemNum++);
                    text.append(") <font color='#ff5f3a'>");
                    text.append(appData.actionDesc);
                    text.append("</font>");
                    text.append(" (");                       
                    text.append(appData.actionAmount); 
                    text.append(" ");
                    text.append(appData.pointUnit);  

                    if (appData.actionPayed) {
                        text.append(" ");
                        text.append(r.payed);
                        text.append(")");
                    } else {
                        text.append(")");
                    }
                }
            }

            return text.toString();
        }
    }
    
    /**
     * Returns true when the caller should stop. An empty or null object alerts that there is no
     * ad; any non-null ret_cd other than NO_ERROR returns true, with an alert only for the three
     * known codes.
     */
    public static boolean checkErrorAndAlert(Context context, ValueObject vo) {
    
        if (vo == null || vo.size() == 0) {
            Utils.showAlert(context, Resources.getResources().error_no_adv);
            return true;
        } else {
         
            Integer retCode = (Integer) vo.get("ret_cd");

            // A missing ret_cd is treated like success.
            if (retCode == null || retCode.intValue() == Constants.ErrorCodes.NO_ERROR) {
                return false;
            }

            if (retCode.intValue() == Constants.ErrorCodes.NO_ADV) {
                Utils.showAlert(context, Resources.getResources().error_no_adv);
            } else if (retCode.intValue() == Constants.ErrorCodes.NO_PUB) {
                Utils.showAlert(context, Resources.getResources().error_no_pub);
            } else if (retCode.intValue() == Constants.ErrorCodes.ALREADY_PAYED) {
                Utils.showAlert(context, Resources.getResources().error_already_paid);
            }

            return true;
        }
    }
    
    public static void gotoMarketOrWebPage(Context context, AppDTO appDTO) {
    
        // market redirect
        final String marketInfo = Utils.goMarket(context, appDTO.marketId, appDTO.marketApplicationId, appDTO.apiKey);

        if (marketInfo != null) {
            
            if ("W".equals(appDTO.osType)) {
                
                Utils.isNull(appDTO.appPackage);

            } else {
                
                // For app offers, the prefixed market string returned above is saved with the app
                // id, install payability and package name.
                Settings.addUserJoinedAppMarketInfo(context, appDTO.appId, appDTO.installPayable, marketInfo,
                        appDTO.appPackage);
            }
        }
    }

   public static void gotoMediaViewPage(Context context, AppDTO appDTO) {
	   // Passes the whole AppDTO to AdMediaActivity as an intent extra; the launch uses the given
	   // context without extra flags.
	   Intent i = new Intent(context,AdMediaActivity.class);
	   i.putExtra(Constants.EXTRA_APP_DTO,appDTO);
	   context.startActivity(i);
	   
   }
    

    public static boolean isPackageInstalled(Context context, String pkg){
    
        // Null or empty names report not installed without querying the PackageManager.
        if(pkg == null || pkg.length() == 0) {
            return false;
        }

        PackageManager pm = context.getPackageManager(); 
        
        try {
            // Only the existence of the package matters; getPackageInfo throws
            // NameNotFoundException when it is absent.
            pm.getPackageInfo(pkg, PackageManager.GET_META_DATA); 
            return true;
        } catch(PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Set<String> getInstalledPackages(Context context) {
    
        // Collects only package names, so duplicates collapse and the order is lost.
        Set<String> pkgs = new HashSet<String>();
        
        PackageManager pm = context.getPackageManager();
        
        List<PackageInfo> packages = pm.getInstalledPackages(0);
        
        for (int i = 0; i < packages.size(); i++) {
            
            pkgs.add(packages.get(i).packageName);
        }
        
        return pkgs;
    }
    
    /**
     * Returns "Y" or "N" as a string. The file checks run first; the package checks run only if no
     * file matched.
     */
    public static String checkRooted(Context context) {

        String ret="N";

        File fileSu = new File("/system/bin/su");
        File fileSuX = new File("/system/xbin/su");
        File fileSUP = new File("/system/app/SuperUser.apk");
        File fileDSU = new File("data/data/com.noshufou.android.su");

        File[] files = {
        	fileSu,
        	fileSuX,
        	fileSUP,
        	fileDSU
        };

        for(File f : files) {
            // Requires a regular file, so a directory at one of these paths does not count.
            if( f.exists() && f.isFile() ){	// su 관련 파일이 있는지 체크
                ret = "Y";
                break;
            }
        }

        String[] appPkgNames = {
    		"com.noshufou.android.su", 
            "com.speedsoftware.rootexplorer", 
            "com.tegrak.lagfix" 
        };

        if( ret.equals("N") ){
            for(String pkgName : appPkgNames) {
            	if(isPackageInstalled(context, pkgName) == true) {
            		ret = "Y";
            		break;
            	}
            }
        }

        return ret;
    }
    

    
    public static boolean hasReferrerReceiver(Context c) {

        // The value returned if the lookup throws, so an exception reports a receiver as present.
        boolean hasReferrerReceiver = true;
        try {

            String refReceiverName = TnkReceiver.class.getName();
            String packageName = c.getPackageName();

            PackageManager packageManager = c.getPackageManager();
            // Queries the receivers registered for the install-referrer broadcast action.
            Intent i = new Intent("com.android.vending.INSTALL_REFERRER");

            @SuppressWarnings("deprecation")
            List<ResolveInfo> broadcastReceivers = packageManager.queryBroadcastReceivers(i, 0);

            boolean found = false;
            for (ResolveInfo resolveInfo : broadcastReceivers) {

                ActivityInfo info = resolveInfo.activityInfo;

                String name = info.name;
                String pkgName = info.packageName;

                // A match needs both TnkReceiver's class name and this app's own package, so the
                // same receiver class in another app does not count.
                if (refReceiverName.equals(name) && packageName.equals(pkgName)) {
                    found = true;
                }
            }

            Log.d("tnkad", "has referrer receiver : " + found);
            return found;

        } catch (Exception e) {
            Log.e("tnkad", "has referrer receiver exception : " + e.toString());
        }
        
        return hasReferrerReceiver;
    }
}
