/*
 * Builds a two-tab strip that is laid out as either a vertical column or a horizontal row, and
 * tracks which tab is highlighted. The constructors scale the sizes by density once. A setup
 * method then adds two child LinearLayouts, each wrapping a TextView from createTab. A tap or
 * clickTab recolours both tabs through selectTab, then calls that index's stored listener with a
 * null View.
 */
package cn.cmgame.billing.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import cn.cmgame.billing.api.BillingSdk;

/**
 * Simple Tab view
 *
 */
public class TabView extends LinearLayout {
	/** The text size. */
	private static final int TEXT_SIZE = 16;
	/** The spacing. */
	private static final int SPACING = 5;
	/** The color light gray. */
	private static final int COLOR_LIGHT_GRAY = Color.parseColor("#E5E5E5");
	/** The color gray. */
	private static final int COLOR_GRAY = Color.parseColor("#CCCCCC");
	/** The color black. */
	private static final int COLOR_BLACK = Color.parseColor("#000000");
	/** The color blue. */
	private static final int COLOR_BLUE = Color.parseColor("#4996C8");
	
	
	/**
	 * On click listeners
	 */
	OnClickListener[] listeners = new OnClickListener[2];
	
	/** The margin. */
	private int margin = 10;
	/** The width of the tab. */
	private int tabWidth = 60;
	/** The padding. */
	private int padding = 16;
	/** The context. */
	private Context mContext;
	
	/**
	 * Instantiates a new tab view.
	 *
	 * @param context the context
	 * @param attrs the attributes
	 */
	public TabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		
		init();
	}
	
	
	/**
	 * Instantiates a new tab view.
	 *
	 * @param context the context
	 */
	public TabView(Context context) {
		super(context);
		mContext = context;
		
		init();
	}
	
	/**
	 * Initialize.
	 */
	private void init() {
		// For example, at scale 1.5, margin 10, tabWidth 60 and padding 16 become 15, 90 and 24.
		// The int cast truncates, so at 1.33 they become 13, 79 and 21.
		final float scale = BillingSdk.getDensity();
		
		//scale sizes by the screen density
		margin = (int) (margin * scale);
		tabWidth = (int) (tabWidth * scale);
		padding = (int) (scale * padding);
		//center content
		setGravity(Gravity.CENTER);
		
	}

	/**
	 * Creates the tab view.
	 *
	 * @param text the text
	 * @param listener the listener
	 * @return the text view
	 */
	private TextView createTab(int text, OnClickListener listener) {
		// text is a string resource id; every tab starts with gray text, and only selectTab
		// applies the black and blue colours.
		TextView textView = new TextView(mContext);
		textView.setText(text);
		textView.setTextColor(COLOR_GRAY);
		textView.setOnClickListener(listener);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
				TEXT_SIZE);
		
		return textView;
	}


	/**
	 * Highlights the selected tab
	 *
	 * @param i the index
	 */
	/* package */final void selectTab(int i) {
		LinearLayout tab;
		// Assumes children 0 and 1 are the tabs added by a setup method, each with its TextView at
		// index 0. Before setup, getChildAt returns null and this throws.
		for (int j = 0; j < 2; j++) {
			tab = (LinearLayout) getChildAt(j);
			if (i == j) {
				tab.setBackgroundColor(COLOR_LIGHT_GRAY);
				((TextView) tab.getChildAt(0)).setTextColor(COLOR_BLACK);
			} else {
				tab.setBackgroundColor(COLOR_GRAY);
				((TextView) tab.getChildAt(0)).setTextColor(COLOR_BLUE);
			}
		}
	}
	
	/**
	 * Setup vertical tabs
	 *
	 * @param texts the texts
	 */
	public void setupVerticalTabs(final int[] texts) {
		
		// Vertically, the strip has a fixed width of tabWidth and the full parent height. Its
		// margins are margin-1 on the left and margin on the right and bottom.
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.MATCH_PARENT);
		lp.width = tabWidth;
		lp.setMargins(margin - 1, 0, margin, margin);
		
		setLayoutParams(lp);
		setGravity(Gravity.CENTER);
		setOrientation(LinearLayout.VERTICAL);
		
		
		LinearLayout tab1 = new LinearLayout(mContext);
		LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		// Both tabs share lp2 with weight 1, so they split the leftover space evenly.
		lp2.weight = 1;
		tab1.setPadding(padding, 0, 0, 0);
		tab1.setLayoutParams(lp2);
		tab1.setGravity(Gravity.CENTER);
		tab1.setBackgroundColor(COLOR_LIGHT_GRAY);
		
		TextView textView = createTab(texts[0], new View.OnClickListener() {
			public void onClick(View v) {
				selectTab(0);
				// The listener is looked up at click time, so one set later still applies. If none
				// is set for this index, the call throws NullPointerException.
				listeners[0].onClick(null);

			}
		});
		tab1.addView(textView);
		
		LinearLayout tab2 = new LinearLayout(mContext);
		tab2.setPadding(padding, 0, 0, 0);
		tab2.setLayoutParams(lp2);
		tab2.setGravity(Gravity.CENTER);
		tab2.setBackgroundColor(COLOR_GRAY);
		
		textView = createTab(texts[1], new View.OnClickListener() {

			public void onClick(View v) {
				selectTab(1);
				listeners[1].onClick(null);
			}
		});
		
		tab2.addView(textView);
		
		addView(tab1);
		addView(tab2);
	}
	
	/**
	 * Setup horizontal tabs
	 *
	 * @param texts the texts
	 */
	public void setupHorizontalTabs(final int[] texts) {
		
		setOrientation(LinearLayout.HORIZONTAL);
		
		
		LinearLayout tab1 = new LinearLayout(mContext);
		LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		
		lp2.weight = 1;
		// Horizontally, margin is used both as the side margin and as each tab's top and bottom
		// padding.
		lp2.setMargins(margin, 0, margin, 0);
		
		tab1.setPadding(0, margin, 0, margin);
		tab1.setLayoutParams(lp2);
		tab1.setGravity(Gravity.CENTER);
		tab1.setBackgroundColor(COLOR_LIGHT_GRAY);
		
		TextView textView = createTab(texts[0], new View.OnClickListener() {
			public void onClick(View v) {
				selectTab(0);
				listeners[0].onClick(null);

			}
		});
		tab1.addView(textView);
		
		LinearLayout tab2 = new LinearLayout(mContext);
		tab2.setPadding(0, margin, 0, margin);
		tab2.setLayoutParams(lp2);
		tab2.setGravity(Gravity.CENTER);
		tab2.setBackgroundColor(COLOR_GRAY);
		
		textView = createTab(texts[1], new View.OnClickListener() {

			public void onClick(View v) {
				selectTab(1);
				listeners[1].onClick(null);
			}
		});
		
		tab2.addView(textView);
		
		addView(tab1);
		addView(tab2);
	}
	
	/**
	 * The setup methods only append views, so call this before a second setup; otherwise indexes 0
	 * and 1 still point at the old tabs.
	 */
	public void clearTabs() {
		removeAllViews();
	}

	/**
	 * Simulate the onclick listener.
	 * @param i the index
	 */
	public void clickTab(int i) {
		// Any index other than 0 or 1 leaves both tabs unselected and then throws
		// ArrayIndexOutOfBoundsException.
		selectTab(i);
		listeners[i].onClick(null);
	}

	/**
	 * Set listener for a specific tab
	 *
	 * @param i the index
	 * @param listener the listener
	 */
	public void setListener(int i, OnClickListener listener) {
		// An index outside 0..1 is ignored without any error.
		if (listeners != null && i > -1 && i < listeners.length) {
			listeners[i] = listener;
		}
	}
}
