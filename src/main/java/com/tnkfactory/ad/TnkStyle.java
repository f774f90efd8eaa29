/*
 * Holds a tree of style nodes for the ad wall, CPC ad and featured popup screens. Each node stores
 * background, color and text-size values and a link to the node that contains it. The text getters
 * climb those parent links when a node leaves its value at zero. setStyle applies the resolved
 * values to an Android view and, when no resource or color is set, falls back to a drawable the
 * node type builds. Each composite node writes its own fields and then its children to a Parcel in
 * a fixed order, which its Parcel constructor reads back in the same order while rebuilding the
 * parent links that are not stored. Built-in images are decoded into a shared static bitmap cache,
 * and padding rectangles and several drawables are cached in static fields on first use.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Zero in any int field means unset: in setStyle a zero resource or color passes to the next
 * option, and a zero text color or size passes to the parent.
 */
public class TnkStyle {

	/**
	 * Root style for the ad wall; the children point back here, while the root itself keeps a null
	 * parent, so inherited lookups stop at its values.
	 */
	public static class AdWallStyle extends TnkStyle implements Parcelable {
		
        public HeaderStyle Header = null; // title
        public ItemStyle Section = null; // section
        public ItemStyle Item = null; // row
        public TnkStyle CopyRight = null; // copyright
        public DialogStyle Dialog = null;
        
        public int dividerHeight = 0;
        public int dividerDrawable = 0;

        /**
         * Each child is built with its own class defaults first and then some are overridden here,
         * e.g. Header's text size goes from HeaderStyle's 20 to 16 and Section's title from
         * ItemStyle's 16 to 14.
         */
        public AdWallStyle() {
        	this.textColor = 0xff000000; // default black
        	this.Header = new HeaderStyle();
        	this.Header.parent = this;
        	this.Header.textSize = 16;
        	this.Section = new ItemStyle();
        	this.Section.parent = this;
        	this.Section.Title.textSize = 14;
        	this.Item = new ItemStyle();
        	this.Item.parent = this;
        	this.Dialog = new DialogStyle();
        	this.Dialog.parent = this;
        	this.CopyRight = new TnkStyle();
        	this.CopyRight.parent = this;
        	this.CopyRight.textSize = 11;
        	this.CopyRight.textColor = 0xff7c7c7c; // default gray
        	this.backgroundColor = 0xffeaeaea; // default offwhite
        }        
        /**
         * super(in) consumes this node's five base ints before any child reads, and parent links
         * are set again because the parcel does not carry them.
         */
        public AdWallStyle(Parcel in) {
        	super(in);
        	
        	this.Header = new HeaderStyle(in); 
        	this.Header.parent = this;
        	this.Section = new ItemStyle(in); // section
        	this.Section.parent = this;
        	this.Item = new ItemStyle(in); // row
        	this.Item.parent = this;
        	this.Dialog = new DialogStyle(in);
        	this.Dialog.parent = this;
        	this.CopyRight = new TnkStyle(in);
        	this.CopyRight.parent = this;
        	
            // The divider fields come last because writeToParcel writes them after every child.
            this.dividerHeight = in.readInt();
            this.dividerDrawable = in.readInt();
        }
        
        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, 0);
            this.Header.writeToParcel(out, 0);
            this.Section.writeToParcel(out, 0);
            this.Item.writeToParcel(out, 0);
            this.Dialog.writeToParcel(out, 0);
            this.CopyRight.writeToParcel(out, 0);
        	out.writeInt(this.dividerHeight);
        	out.writeInt(this.dividerDrawable);
         }
        @Override
        public int describeContents() {        	
            return 0;
        }

        /**
         * Parcelable needs this public static CREATOR; it rebuilds an AdWallStyle through the
         * Parcel constructor, so both must follow the same field order.
         */
        public static final Parcelable.Creator<AdWallStyle> CREATOR = new Parcelable.Creator<AdWallStyle>() {
            public AdWallStyle createFromParcel(Parcel in) {
            	return new AdWallStyle(in);
            }
            public AdWallStyle[] newArray(int size) {
                return new AdWallStyle[size];
            }
        };
	}
	

	/**
	 * Root style for the CPC ad, following AdWallStyle's pattern with a header, row, body and
	 * bottom bar; its white default text color is what children with no color of their own resolve
	 * to.
	 */
	public static class CpcAdStyle extends TnkStyle implements Parcelable {
        public CpcHeaderStyle Header = null; // title
        
        public ItemStyle Item = null; // row
        public CpcBodyStyle Body = null;
        public CpcBottomStyle Bottom = null;
        
        public int dividerHeight = 0;
        public int dividerDrawable = 0;
  
        /**
         * Bottom gets size 10 and white here, so a child left blank, such as CloseButton, resolves
         * through getTextSize to 10 and through getTextColor to 0xffffffff.
         */
        public CpcAdStyle() {
        	this.textColor = 0xffffffff; // default white
        	this.Header = new CpcHeaderStyle();
        	this.Header.textColor = 0xffffffff;
        	this.Header.textSize = 16;
        	this.Header.parent = this;
        	this.Item = new ItemStyle();
        	this.Item.parent = this;
        	this.Body = new CpcBodyStyle();
        	this.Body.parent = this;
        	this.Bottom = new CpcBottomStyle();
        	this.Bottom.textColor = 0xffffffff;
        	this.Bottom.textSize = 10;
        	this.Bottom.parent = this;
        	this.backgroundColor = 0xffeaeaea; // default offwhite
        	
        }        
        /**
         * Reads the same sequence writeToParcel writes: base ints, then Header, Item, Body, Bottom
         * and the two divider fields.
         */
        public CpcAdStyle(Parcel in) {
        	super(in);
        	
        	this.Header = new CpcHeaderStyle(in); 
        	this.Header.parent = this;
        	this.Item = new ItemStyle(in); // row
        	this.Item.parent = this;
        	this.Body = new CpcBodyStyle(in);
        	this.Body.parent = this;
        	this.Bottom = new CpcBottomStyle(in);
        	this.Bottom.parent = this;
        	
            this.dividerHeight = in.readInt();
            this.dividerDrawable = in.readInt();
        }
        
        @Override
        public void writeToParcel(Parcel out, int flags) {
            // Writes 97 ints: 5 base, 6 for Header, 54 for Item, 5 for Body, 25 for Bottom (its
            // base plus four 5-int children) and the two divider fields.
            super.writeToParcel(out, 0);
            this.Header.writeToParcel(out, 0);
            this.Item.writeToParcel(out, 0);
            this.Body.writeToParcel(out, 0);
            this.Bottom.writeToParcel(out, 0);
        	out.writeInt(this.dividerHeight);
        	out.writeInt(this.dividerDrawable);
 
         }
        @Override
        public int describeContents() {
            return 0;
        }

        public static final Parcelable.Creator<CpcAdStyle> CREATOR = new Parcelable.Creator<CpcAdStyle>() {
            public CpcAdStyle createFromParcel(Parcel in) {
            	return new CpcAdStyle(in);
            }
            public CpcAdStyle[] newArray(int size) {
                return new CpcAdStyle[size];
            }
        };
	}
	
	
	/**
	 * Style of one list row; Title, CorpText, Subtitle and Tag inherit from the row when left at
	 * zero, and the stripe fields give odd-numbered rows a different background.
	 */
	public static class ItemStyle extends TnkStyle {

		public TnkStyle Title = null;
		public TnkStyle CorpText = null; 
		public TnkStyle Subtitle = null;
		public TagStyle Tag = null;
		
        public int badgeNewDrawable = 0;
        public int badgeBestDrawable = 0;
        public int coinIconDrawable = 0;
        public int backgroundStripe = 0;
        public int backgroundColorStripe = 0;
        
		public ItemStyle() {
			this.Title = new TnkStyle();
			this.Title.parent = this;
			this.Title.textSize = 16;
			this.Title.textColor = 0xff000000;
			this.CorpText = new TnkStyle();
			this.CorpText.parent = this;
			this.CorpText.textSize = 10;
			this.CorpText.textColor = 0xff7c7c7c; // default gray
			this.Subtitle = new TnkStyle();
			this.Subtitle.parent = this;
			this.Subtitle.textSize = 12;
			this.Subtitle.textColor = 0xffff871c; // default orange
			this.Tag = new TagStyle();
			this.Tag.parent = this;
			this.Tag.textSize = 10;
			this.badgeNewDrawable = 0;
			this.badgeBestDrawable = 0;
			this.coinIconDrawable = 0;
			this.backgroundStripe = 0;
			this.backgroundColorStripe = 0;

		}
		/**
		 * One ItemStyle takes 54 ints: 5 base, 5 each for Title, CorpText and Subtitle, 29 for Tag
		 * (5 plus four 6-int boxes) and the five badge, icon and stripe ints.
		 */
		public ItemStyle(Parcel in) {
        	super(in);
        	
        	this.Title = new TnkStyle(in); 
        	this.Title.parent = this;
        	this.CorpText = new TnkStyle(in);
        	this.CorpText.parent = this;
        	this.Subtitle = new TnkStyle(in);
        	this.Subtitle.parent = this;
        	this.Tag = new TagStyle(in);
        	this.Tag.parent = this;
        	
            this.badgeNewDrawable =	in.readInt();
            this.badgeBestDrawable = in.readInt();
            this.coinIconDrawable = in.readInt();
            this.backgroundStripe = in.readInt();
            this.backgroundColorStripe = in.readInt();
        }
		
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, 0);
            this.Title.writeToParcel(out, 0);
            this.CorpText.writeToParcel(out, 0);
            this.Subtitle.writeToParcel(out, 0);
            this.Tag.writeToParcel(out, 0);
        	out.writeInt(this.badgeNewDrawable);
        	out.writeInt(this.badgeBestDrawable);
        	out.writeInt(this.coinIconDrawable);
        	out.writeInt(this.backgroundStripe);
        	out.writeInt(this.backgroundColorStripe);
        }
        
        /**
         * Reached from setStyle only when background and backgroundColor are both 0; each call
         * builds a new state list drawable.
         */
        protected Drawable getBackgroundDrawable(Context context) {
			return getListItemBackgroundDrawable(context);
		}

        
        /**
         * Even positions, counting from 0, always get the plain style. For position 3 with
         * backgroundStripe 0 and backgroundColorStripe 0xffdddddd the row is painted that color;
         * with both at 0 it falls back to the plain style. When a stripe is applied, this path
         * sets no text color or size.
         */
        protected void setStyle(View view, int position) {
        	if (position % 2 == 0) {
        		setStyle(view);
        	} else {
                if (this.backgroundStripe != 0) {
                    view.setBackgroundResource(this.backgroundStripe);
                } else if (this.backgroundColorStripe != 0) {
                    view.setBackgroundColor(this.backgroundColorStripe);
                } else {
                	setStyle(view);
                }        		
        	}
        }
	}

	
	
	public static class CpcHeaderStyle extends TnkStyle {

        /**
         * This field hides TnkStyle.height, so the parcel carries both: the inherited value
         * written by super and this one after it.
         */
        public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        
		public CpcHeaderStyle() {
            this.height = 40;
            this.textSize = 20;
            this.textColor = 0xffffffff;
		}
	
		/**
		 * Reads the five base ints through super, then this class's own height, mirroring
		 * writeToParcel.
		 */
		public CpcHeaderStyle(Parcel in) {
        	super(in);
            this.height = in.readInt();
		}

		@Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, 0);
            out.writeInt(this.height);
        }

        protected Drawable getBackgroundDrawable(Context context) {
            return AdCpcResources.getHeaderBgDrawable(context);
		}
        
	}
	
	
	/**
	 * Adds no fields of its own; it exists to supply its own fallback background, so its parcel
	 * form is just the five base ints.
	 */
	public static class CpcBodyStyle extends TnkStyle {

		public CpcBodyStyle() {
		}
		public CpcBodyStyle(Parcel in) {
        	super(in);
		}		
		public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, 0);
        }
        protected Drawable getBackgroundDrawable(Context context) {
            return AdCpcResources.getBodyBgDrawable(context);
		}
	}
	
	
	
	/**
	 * Bottom bar of the CPC ad with four child styles; its parcel form is 25 ints: its own five,
	 * then five for each child in the order CheckBox, CancelButton, ExitButton, CloseButton.
	 */
	public static class CpcBottomStyle extends TnkStyle {

		public TnkStyle CheckBox = null;
		public TnkStyle CancelButton = null; 
		public TnkStyle ExitButton = null;
		public TnkStyle CloseButton = null;
		
		/**
		 * CloseButton gets no size or color, so it inherits both from this node, which CpcAdStyle
		 * sets to 10 and white.
		 */
		public CpcBottomStyle() {
			this.CheckBox = new TnkStyle();
			this.CheckBox.parent = this;
			this.CheckBox.textSize = 12;
			this.CheckBox.textColor = 0xff606060; // default gray
			this.CancelButton = new TnkStyle();
			this.CancelButton.textSize = 16;
			this.CancelButton.textColor = 0xff000000;
			this.CancelButton.parent = this;
			this.ExitButton = new TnkStyle();
			this.ExitButton.textSize = 16;
			this.ExitButton.textColor = 0xffffffff;
			this.ExitButton.parent = this;
			this.CloseButton = new TnkStyle();
			this.CloseButton.parent = this;
		}
		public CpcBottomStyle(Parcel in) {
        	super(in);
        	
        	this.CheckBox = new TnkStyle(in); 
        	this.CheckBox.parent = this;
        	this.CancelButton = new TnkStyle(in);
        	this.CancelButton.parent = this;
        	this.ExitButton = new TnkStyle(in);
        	this.ExitButton.parent = this;
        	this.CloseButton = new TnkStyle(in);
        	this.CloseButton.parent = this;
        }
		
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, 0);
            this.CheckBox.writeToParcel(out, 0);
            this.CancelButton.writeToParcel(out, 0);
            this.ExitButton.writeToParcel(out, 0);
            this.CloseButton.writeToParcel(out, 0);
        }
        
        protected Drawable getBackgroundDrawable(Context context) {
			return AdCpcResources.getBottomBgDrawable(context);
		}
	}
	
	
	public static class HeaderStyle extends TnkStyle {

        /**
         * As in CpcHeaderStyle, this hides the inherited height and both values are written to the
         * parcel.
         */
        public int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        
		public HeaderStyle() {
            this.height = 40;
            this.textSize = 20;
            this.textColor = 0xffffffff;
		}
	
		public HeaderStyle(Parcel in) {
        	super(in);
            this.height = in.readInt();
		}

		@Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, 0);
            out.writeInt(this.height);
        }

        protected Drawable getBackgroundDrawable(Context context) {
            return TnkStyle.getListHeaderBackgroundDrawable(context);
		}
        
	}

	
	/**
	 * Returns null for its fallback, so only a resource or color set on it changes a view's
	 * background.
	 */
	public static class BodyStyle extends TnkStyle {

		public BodyStyle() {
		}
		public BodyStyle(Parcel in) {
        	super(in);
		}		
		public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, 0);
        }
        protected Drawable getBackgroundDrawable(Context context) {
			return null;
		}
	}


	/**
	 * Dialog style; its Header is an ItemStyle recolored for a black background, with a white
	 * Title and a lighter gray CorpText.
	 */
	public static class DialogStyle extends TnkStyle {

		public ItemStyle Header = null;
		public BodyStyle Body = null;
		
		public TnkStyle Button = null; 
		public TnkStyle CancelButton = null; 
		public TnkStyle Highlight = null;
		public DetailStyle Detail = null;
		
		/**
		 * A nonzero backgroundColor by default means setStyle paints this color unless a
		 * background resource is set.
		 */
		public DialogStyle() {
			
			this.backgroundColor = 0xffececec;
			
			this.Header = new ItemStyle();
			this.Header.backgroundColor = 0xff000000;
			this.Header.Title.textColor = 0xffffffff;
			this.Header.CorpText.textColor = 0xffb8b8b8; // default gray
			this.Header.Subtitle.textColor = 0xffff871c; // default orange
			this.Header.parent = this;
			
			this.Body = new BodyStyle();
			this.Body.parent = this;
			
			// Button has no color of its own, so getTextColor climbs from Button to this dialog
			// (0) to AdWallStyle and returns black 0xff000000.
			this.Button = new TnkStyle();
			this.Button.parent = this;
			this.Button.textSize = 17;
			
			this.CancelButton = new TnkStyle();
			this.CancelButton.parent = this;
			this.CancelButton.textSize = 17;
			
			this.Highlight = new TnkStyle();
			this.Highlight.parent = this;
			this.Highlight.textSize = 17;
			this.Highlight.textColor = 0xff4c4e6c;
			
			this.Detail = new DetailStyle();
			this.Detail.parent = this;
			this.Detail.textSize = 14;
		}
		
		/**
		 * Reads in the order writeToParcel writes: base, Header (54 ints), Body, Button,
		 * CancelButton, Highlight, Detail.
		 */
		public DialogStyle(Parcel in) {
        	super(in);
        	
        	this.Header = new ItemStyle(in); 
        	this.Header.parent = this;
        	this.Body = new BodyStyle(in);
        	this.Body.parent = this;
           	this.Button = new TnkStyle(in); 
        	this.Button.parent = this;
           	this.CancelButton = new TnkStyle(in); 
        	this.CancelButton.parent = this;
           	this.Highlight = new TnkStyle(in); 
        	this.Highlight.parent = this;
        	this.Detail = new DetailStyle(in);
        	this.Detail.parent = this;
		}
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, 0);
            this.Header.writeToParcel(out, 0);
            this.Body.writeToParcel(out, 0);
            this.Button.writeToParcel(out, 0);
            this.CancelButton.writeToParcel(out, 0);
            this.Highlight.writeToParcel(out, 0);
            this.Detail.writeToParcel(out, 0);
        }
        
	}

	/**
	 * Uses the same pressed, focused and normal state list fallback as list rows.
	 */
	public static class DetailStyle extends TnkStyle {
		public DetailStyle() {
		}
		public DetailStyle(Parcel in) {
        	super(in);
		}		
		public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, 0);
        }
        protected Drawable getBackgroundDrawable(Context context) {
            return getListItemBackgroundDrawable(context);
		}
	}
	

	
	
	/**
	 * Groups four tag boxes, each built with a fixed type so its fallback picks a matching
	 * built-in image; the type survives parceling.
	 */
	public static class TagStyle extends TnkStyle {

		public TagBoxStyle Free = null;
		public TagBoxStyle Paid = null;
		public TagBoxStyle Web = null;
		public TagBoxStyle Confirm = null;
		
		public TagStyle() {
			this.Free = new TagBoxStyle(0);
			this.Free.parent = this;
			this.Free.textColor = 0xffffffff;
			this.Free.textSize = 10;
			this.Paid = new TagBoxStyle(1);
			this.Paid.parent = this;
			this.Paid.textColor = 0xffffffff;
			this.Paid.textSize = 10;
			this.Web = new TagBoxStyle(2);
			this.Web.parent = this;
			this.Web.textColor = 0xffffffff;
			this.Web.textSize = 10;
			this.Confirm = new TagBoxStyle(3);
			this.Confirm.parent = this;
			this.Confirm.textColor = 0xffffffff;
			this.Confirm.textSize = 10;
		}
		public TagStyle(Parcel in) {
        	super(in);
        	
           	this.Free = new TagBoxStyle(in);
        	this.Free.parent = this;
        	this.Paid = new TagBoxStyle(in);
        	this.Paid.parent = this;
        	this.Web = new TagBoxStyle(in);
        	this.Web.parent = this;
        	this.Confirm = new TagBoxStyle(in);
        	this.Confirm.parent = this;
		}
		
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, 0);
            this.Free.writeToParcel(out, 0);
            this.Paid.writeToParcel(out, 0);
            this.Web.writeToParcel(out, 0);
            this.Confirm.writeToParcel(out, 0);
        }
	}
	
	public static class TagBoxStyle extends TnkStyle {

        // 0: free, 1: paid, 2: web, 3: install
        int type = 0;
		/**
		 * The type selects the fallback image in getBackgroundDrawable; the default TagStyle
		 * passes 0 to 3 in the order Free, Paid, Web, Confirm.
		 */
		public TagBoxStyle(int type) {
			this.type = type;
		}
		public TagBoxStyle(Parcel in) {
        	super(in);
            this.type =	in.readInt();
		}
		
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, 0);
            out.writeInt(this.type);
        }

        /**
         * A type outside 0 to 3 yields null, so setStyle leaves the view's background as it was
         * when no resource or color is set.
         */
        protected Drawable getBackgroundDrawable(Context context) {
        	Drawable d = null;
        	
            switch(this.type) {
                case 0:
                	d = getFreeTagBoxDrawable(context);
                    break;
                case 1:
                	d = getPaidTagBoxDrawable(context);
                    break;
                case 2:
                	d = getWebTagBoxDrawable(context);
                    break;
                case 3:
                	d = getInstTagBoxDrawable(context);
                    break;
            }			
            return d;
        }
        
	}



	/**
	 * Not part of the TnkStyle tree: it holds only two resource ids, each 0 meaning use the
	 * built-in image, and is Parcelable by itself as two ints.
	 */
	public static class FeaturedStyle implements Parcelable {

    	public int background = 0;
        public int closeButton = 0;

		public FeaturedStyle() {
        	this.background = 0;
        	this.closeButton = 0;
		}
		public FeaturedStyle(Parcel in) {
            this.background = in.readInt();
            this.closeButton = in.readInt();
		}

        @Override
        public void writeToParcel(Parcel out, int flags) {
            out.writeInt(this.background);
            out.writeInt(this.closeButton);
         }
        
        /**
         * A nonzero id is resolved through the context's resources; 0 falls back to the shared,
         * lazily built popup nine-patch.
         */
        protected Drawable getBackgroundDrawable(Context context) {
    		if (this.background != 0) {
                return context.getResources().getDrawable(this.background);
    		} else {
                return TnkStyle.getFeaturedPopupBgDrawable(context);
    		}
            
		}
        
        protected Drawable getCloseButtonDrawable(Context context) {
    		if (this.closeButton != 0) {
                return context.getResources().getDrawable(this.closeButton);
    		} else {
                return TnkStyle.getFeaturedCloseDrawable(context);
    		}
		}
        
        public static final Parcelable.Creator<FeaturedStyle> CREATOR = new Parcelable.Creator<FeaturedStyle>() {
            public FeaturedStyle createFromParcel(Parcel in) {
            	return new FeaturedStyle(in);
            }
            public FeaturedStyle[] newArray(int size) {
                return new FeaturedStyle[size];
            }
        };
        
        @Override
        public int describeContents() {
            return 0;
        }
        
        
	}
	
	
	
	
	/**
	 * Static fields initialize in textual order, so these constructors run before STATE_PRESSED,
	 * bitmapCache and the fields below them are assigned; a constructor that reaches those fields
	 * would see null.
	 */
	public static AdWallStyle AdWall = new AdWallStyle();
	
	/**
	 * Public, static and mutable, so a change made through these references is seen by any code
	 * that reads them later.
	 */
	public static FeaturedStyle FeaturedAd = new FeaturedStyle();

	public static CpcAdStyle CpcAd = new CpcAdStyle();
	
	/**
	 * Not written to the parcel; each composite's Parcel constructor sets it on its children
	 * again.
	 */
	public TnkStyle parent = null;
    public int background = 0;
    public int backgroundColor = 0;
    public int textColor = 0;
    public int textSize = 0;
    public int height = ViewGroup.LayoutParams.WRAP_CONTENT;

	/**
	 * Nested classes in this file can still call these private constructors, but no other class
	 * can create a plain TnkStyle.
	 */
	private TnkStyle() {}
	private TnkStyle(Parcel in) {
		this.readFromParcel(in);
	}
	
    /**
     * Base layout of five ints; every subclass writes this first through super, and readFromParcel
     * reads it in the same order.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(this.background);
        out.writeInt(this.backgroundColor);
        out.writeInt(this.textColor);
        out.writeInt(this.textSize);
        out.writeInt(this.height);

    }

    public void readFromParcel(Parcel in) {
        this.background = in.readInt();
        this.backgroundColor = in.readInt();
        this.textColor = in.readInt();
        this.textSize = in.readInt();
        this.height = in.readInt();
    }
	
    /**
     * Background precedence is resource id, then color, then the node type's fallback drawable. A
     * CheckBox gets the image as its button drawable and an ImageButton as its image, while every
     * other view gets it as its background.
     */
    protected void setStyle(View view) {
        if (this.getBackground() != 0) {        	
            if (view instanceof CheckBox) {
            	((CheckBox)view).setButtonDrawable(this.getBackground());
            } else if (view instanceof ImageButton) {
            	((ImageButton)view).setImageResource(this.getBackground());
            } else {
            	view.setBackgroundResource(this.getBackground());
            }
        } else if (this.getBackgroundColor() != 0) {
        	view.setBackgroundColor(this.getBackgroundColor());
        } else {
        	Context context = view.getContext();
        	if (this.getBackgroundDrawable(context) != null) {
	            if (view instanceof CheckBox) {
	            	((CheckBox)view).setButtonDrawable(this.getBackgroundDrawable(context));
	            } else if (view instanceof ImageButton) {
	            	((ImageButton)view).setImageDrawable(this.getBackgroundDrawable(context));
	            } else {
	            	view.setBackgroundDrawable(this.getBackgroundDrawable(context));
	            }
        	}
        }
    	
    	// CheckBox is a TextView subclass, so it also gets text styling here; ImageButton is not.
    	if (view instanceof TextView) {
        	TextView textView = (TextView)view;
        	textView.setTextColor(this.getTextColor());
    		float fontScale = TnkCore.getInstance(view.getContext()).getSessionInfo().fontScale;
        	// The size is applied in raw pixels: textSize 16 with a fontScale of 1.5 gives 24 px,
        	// and a size that resolves to 0 gives 0 px.
        	textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * fontScale);
        }
        
    }
    
    protected Drawable getBackgroundDrawable(Context context) {
		return null;
	}

    public int getBackground() {
    	return this.background;
    }
    
    public int getBackgroundColor() {
    	return this.backgroundColor;
    }
    
    /**
     * Zero means inherit, so a child cannot pick fully transparent black for itself; a root left
     * at 0 returns 0.
     */
    public int getTextColor() {
    	
    	if (this.parent != null && this.textColor == 0) {
    		return this.parent.getTextColor();
    	}
    	
    	return this.textColor;
    }


    /**
     * Uses <= 0, so a negative size also inherits; a root with no size returns its own value
     * unchanged.
     */
    public int getTextSize() {
    	if (this.parent != null && this.textSize <= 0) {
    		return this.parent.getTextSize();
    	}
    	
    	return this.textSize;
    }


	/**
	 * A StateListDrawable uses the first state set that matches, and the empty STATE_NORMAL set
	 * matches anything, so it must be added last.
	 */
	private static final int[] STATE_PRESSED = { android.R.attr.state_pressed };
	private static final int[] STATE_FOCUSED = { android.R.attr.state_focused };
	private static final int[] STATE_NORMAL = new int[0];

	/**
	 * Given in density-independent units and multiplied by screenScale when the padding rectangles
	 * are built.
	 */
	private static final int LIST_PADDING_WIDTH = 17;
	private static final int LIST_PADDING_HEIGHT = 14;

	/**
	 * Process-wide caches: they are filled on first use and reused afterwards, so the screenScale
	 * of the first context used decides every later padding.
	 */
	private static Rect listItemPadding = null;
	private static Drawable listHeaderBackgroundDrawable = null;
	
	private static Rect tagBoxPadding = null;
	private static Rect popBgPadding = null;
	
	private static Drawable freeTagBoxDrawable = null;
	private static Drawable paidTagBoxDrawable = null;
	private static Drawable webTagBoxDrawable = null;
	private static Drawable instTagBoxDrawable = null;
	
	private static Drawable popupBgDrawable = null;
	
	protected static Drawable getListItemBackgroundDrawable(Context context) {
		if (listItemPadding == null) {
			float density = TnkCore.getInstance(context).getSessionInfo().screenScale;
			// With screenScale 2.0 this gives Rect(34, 28, 34, 28); with 1.5 the casts truncate
			// 25.5 to 25 and give Rect(25, 21, 25, 21).
			listItemPadding = new Rect((int) (LIST_PADDING_WIDTH * density),
					(int) (LIST_PADDING_HEIGHT * density),
					(int) (LIST_PADDING_WIDTH * density), (int) (LIST_PADDING_HEIGHT * density));
		}

		// Pressed and focused share one image and normal uses another, all with the same padding.
		StateListDrawable background = new StateListDrawable();
		
		// pressed
		background.addState(STATE_PRESSED, getNinePatchDrawable(context, 7, listItemPadding));		
		
		// focused
		background.addState(STATE_FOCUSED, getNinePatchDrawable(context, 7, listItemPadding));
		
		// normal
		background.addState(STATE_NORMAL, getNinePatchDrawable(context, 6, listItemPadding));

		return background;
	}
	
	/**
	 * Decoded once into a plain BitmapDrawable, with no nine-patch stretching, and the same
	 * instance is returned on every call.
	 */
	protected static Drawable getListHeaderBackgroundDrawable(Context context) {
		if (listHeaderBackgroundDrawable == null) {
			byte[] bitmapBuffer = Resources.getResources().getResourceBytes(5);
			Bitmap tex = BitmapFactory.decodeByteArray(bitmapBuffer, 0,
					bitmapBuffer.length);

			listHeaderBackgroundDrawable = new BitmapDrawable(tex);
		}
		return listHeaderBackgroundDrawable;
	}
	
	
	private static Rect getTagBoxPadding(Context context) {
		if (tagBoxPadding == null) {
			float density = TnkCore.getInstance(context).getSessionInfo().screenScale;
			// With screenScale 2.0 this gives Rect(12, 4, 12, 4).
			tagBoxPadding = new Rect((int)(6 * density), (int)(2 * density), (int)(6 * density), (int)(2 * density));
		}
		return tagBoxPadding;
	}
	
	private static Rect getPopBgPadding(Context context) {
		if (popBgPadding == null) {
			float density = TnkCore.getInstance(context).getSessionInfo().screenScale;
			// Right and bottom are larger than left and top; with screenScale 2.0 this gives
			// Rect(16, 16, 20, 20).
			popBgPadding = new Rect((int)(8 * density), (int)(8 * density), (int)(10 * density), (int)(10 * density));
		}
		return popBgPadding;
	}
	
	
	/**
	 * Built once and the same Drawable instance is returned to every caller; the paid, web and
	 * install versions below follow the same pattern.
	 */
	protected static Drawable getFreeTagBoxDrawable(Context context) {
		if (freeTagBoxDrawable == null) {
			freeTagBoxDrawable = getNinePatchDrawable(context, 2, getTagBoxPadding(context));
		}
		return freeTagBoxDrawable;
	}
	
	protected static Drawable getPaidTagBoxDrawable(Context context) {
		if (paidTagBoxDrawable == null) {
			paidTagBoxDrawable = getNinePatchDrawable(context, 4, getTagBoxPadding(context));
		}
		return paidTagBoxDrawable;
	}
	
	protected static Drawable getWebTagBoxDrawable(Context context) {
		if (webTagBoxDrawable == null) {
			webTagBoxDrawable = getNinePatchDrawable(context, 1, getTagBoxPadding(context));
		}
		return webTagBoxDrawable;
	}
	
	protected static Drawable getInstTagBoxDrawable(Context context) {
		if (instTagBoxDrawable == null) {
			instTagBoxDrawable = getNinePatchDrawable(context, 3, getTagBoxPadding(context));
		}
		return instTagBoxDrawable;
	}
	
	public static Drawable getFeaturedPopupBgDrawable(Context context) {
		if (popupBgDrawable == null) {			
			popupBgDrawable = getNinePatchDrawable(context, 8, getPopBgPadding(context));
		}
		return popupBgDrawable;
	}

	/**
	 * Returns a new BitmapDrawable on every call; only the decoded bitmap is cached.
	 */
	public static Drawable getFeaturedCloseDrawable(Context context) {
		return getDrawable(context, 9);
	}
	
	public static Drawable getCoinIconDrawable(Context context) {
		return getDrawable(context, 10);
	}
	
	//////////////////////////////////////////////
	// Load bitmaps
	//////////////////////////////////////////////

	private static Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
	/**
	 * Load a Drawable.
	 * 
	 * @param context
	 * @param drawableName -  file name
	 * @param padding
	 * @return ninepatch drawable
	 */
	private static Drawable getNinePatchDrawable(Context context,
			String drawableName, Rect padding) {
		
		// Loads a file through the class loader by name and caches the decoded bitmap under that
		// name, including a null result, which the next call treats as a miss.
		Bitmap tex = bitmapCache.get(drawableName);
		if (tex == null) {
			InputStream is = context.getClassLoader().getResourceAsStream(
					drawableName);
			tex = BitmapFactory.decodeStream(is);
			bitmapCache.put(drawableName, tex);
		}
		if (tex != null) {
			// The nine-patch chunk comes from the decoded bitmap and supplies the stretch regions;
			// the padding argument sets the content insets.
			byte[] chunk = tex.getNinePatchChunk();
			return new NinePatchDrawable(tex, chunk, padding, null);
		} else {
			return null;
		}
	}
	
	
	/**
	 * Load a Drawable.
	 * 
	 * @param context
	 * @param drawableId -  resource Id
	 * @param padding
	 * @return ninepatch drawable
	 */
	private static Drawable getNinePatchDrawable(Context context, int drawableId, Rect padding) {
		
		// The key is the id in decimal text, so ids and file names share one map; when no resource
		// bytes come back nothing is cached and null is returned.
		Bitmap tex = bitmapCache.get(String.valueOf(drawableId));
		if (tex == null) {
			byte[] bitmapBuffer = Resources.getResources().getResourceBytes(drawableId);
			if (bitmapBuffer != null) {
				tex = BitmapFactory.decodeByteArray(bitmapBuffer, 0, bitmapBuffer.length);
				bitmapCache.put(String.valueOf(drawableId), tex);
			}
		}
		
		if (tex != null) {
			byte[] chunk = tex.getNinePatchChunk();
			return new NinePatchDrawable(tex, chunk, padding, null);
		} else {
			return null;
		}
	}
	
	/**
	 * Load a Drawable.
	 * 
	 * @param context
	 * @param drawableName - file name
	 * @return drawable
	 */
	private static Drawable getDrawable(Context context, String drawableName) {
		// As with getNinePatchDrawable by name, a failed decode is stored as null and retried on the next
		// call.
		Bitmap tex = bitmapCache.get(drawableName);
		if (tex == null) {		
			InputStream is = context.getClassLoader().getResourceAsStream(
					drawableName);
			tex = BitmapFactory.decodeStream(is);
			bitmapCache.put(drawableName, tex);
		}
		
		if (tex != null) {
			return new BitmapDrawable(tex);				
		}
		return null;
	}	
	
	/**
	 * Load a Drawable.
	 * 
	 * @param context
	 * @param drawableId -  resource Id
	 * @return drawable
	 */
	private static Drawable getDrawable(Context context, int drawableId) {
		// Same caching as getNinePatchDrawable by id, but the result is a plain BitmapDrawable with no
		// nine-patch stretching.
		Bitmap tex = bitmapCache.get(String.valueOf(drawableId));
		if (tex == null) {
			byte[] bitmapBuffer = Resources.getResources().getResourceBytes(drawableId);
			if (bitmapBuffer != null) {
				tex = BitmapFactory.decodeByteArray(bitmapBuffer, 0, bitmapBuffer.length);
				bitmapCache.put(String.valueOf(drawableId), tex);
			}
		}
		
		if (tex != null) {
			return new BitmapDrawable(tex);				
		}
		return null;
	}	

}
