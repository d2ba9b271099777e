/*
 * A bottom settings panel for reading: line spacing, colour theme, font size and screen
 * brightness. runTextSetting shows it through Application.showPopup only while it is hidden, and
 * show_ and update then call setupNavigation, which reads the stored spacing, colour profile and
 * brightness back into the controls. Clicks go through onClick, which marks the chosen item and
 * stores it, so the panel and the reader stay in step. createControlPanel must run before any of
 * this, because it assigns every view field that setupNavigation, setLineSpace and setTheme use.
 */
package org.geometerplus.android.fbreader.panel;

import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.abag.R;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.options.ZLIntegerRangeOption;

public class TextSettingPopup extends PopupPanel implements View.OnClickListener{

	public final static String ID = "TextSettingPopup";
	
	/**
	 * runTextSetting clears this flag, and update skips its refresh while the flag is set.
	 */
	private volatile boolean myIsInProgress;
	
	View theme_1, theme_2, theme_3, theme_4, theme_5;
	
	View typesetting_tight, typesetting_normal, typesetting_loose, typesetting_original;
	View ll_typesetting_tight, ll_typesetting_normal, ll_typesetting_loose, ll_typesetting_original;
	SeekBar seek_brightness;
	
	public TextSettingPopup(FBReaderApp fbreader) {
		super(fbreader);
	}

	
	/**
	 * Does nothing while the panel is already visible, so a repeated request does not reposition
	 * it or show it again.
	 */
	public void runTextSetting() {
        if (myWindow == null || myWindow.getVisibility() == View.GONE) {
            myIsInProgress = false;
            initPosition();
            Application.showPopup(ID);
        }
    }
	
	@Override
	protected void update() {
        // Refreshes the controls only while the panel is actually on screen.
        if (!myIsInProgress) {
            if (myWindow != null && myWindow.getVisibility() == View.VISIBLE) {
                setupNavigation();
            }
        }
    }

	@Override
	public void createControlPanel(FBReader activity, RelativeLayout root) {
		// If the panel was already inflated for this same activity, the views and listeners are
		// kept; a different activity gets a fresh inflate into its own root.
		if (myWindow != null && activity == myWindow.getContext()) {
            return;
        }

        activity.getLayoutInflater().inflate(R.layout.pop_txt_setting, root);
        myWindow = (SimplePopupWindow) root.findViewById(R.id.text_setting);
        
        // Returning true consumes every touch on the panel, so taps in gaps between controls do
        // not fall through to the reader view underneath.
        myWindow.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        
        // Anchors the panel to the bottom of the root, full width and only as tall as its content.
        final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        myWindow.setLayoutParams(lp);
        
        myWindow.findViewById(R.id.font_zoom_out).setOnClickListener(this);
        myWindow.findViewById(R.id.font_zoom_in).setOnClickListener(this);
        myWindow.findViewById(R.id.min_brightness).setOnClickListener(this);
        myWindow.findViewById(R.id.max_brightness).setOnClickListener(this);
        
        
        
        ll_typesetting_tight = myWindow.findViewById(R.id.ll_typesetting_tight);
        ll_typesetting_normal = myWindow.findViewById(R.id.ll_typesetting_normal);
        ll_typesetting_loose = myWindow.findViewById(R.id.ll_typesetting_loose);
        ll_typesetting_original = myWindow.findViewById(R.id.ll_typesetting_original);
        
        ll_typesetting_tight.setOnClickListener(this);
        ll_typesetting_normal.setOnClickListener(this);
        ll_typesetting_loose.setOnClickListener(this);
        ll_typesetting_original.setOnClickListener(this);
        
        typesetting_tight = myWindow.findViewById(R.id.typesetting_tight);
                typesetting_normal = myWindow.findViewById(R.id.typesetting_normal);
                typesetting_loose = myWindow.findViewById(R.id.typesetting_loose);
                typesetting_original = myWindow.findViewById(R.id.typesetting_original);
        
        
        theme_1= myWindow.findViewById(R.id.theme_1);
        theme_2= myWindow.findViewById(R.id.theme_2);
        theme_3= myWindow.findViewById(R.id.theme_3);
        theme_4= myWindow.findViewById(R.id.theme_4);
        theme_5= myWindow.findViewById(R.id.theme_5);
        
        theme_1.setOnClickListener(this);
        theme_2.setOnClickListener(this);
        theme_3.setOnClickListener(this);
        theme_4.setOnClickListener(this);
        theme_5.setOnClickListener(this);
        
        
        
        seek_brightness = (SeekBar) myWindow.findViewById(R.id.seek_brightness);
        
        // Brightness is applied once, when the user lifts a finger, rather than on every progress
        // step while dragging.
        seek_brightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
        	public void onStopTrackingTouch(SeekBar seekBar) {
        		final int value = seekBar.getProgress();
                myActivity.getViewWidget().setScreenBrightness(value);
        	}
        	
        	public void onStartTrackingTouch(SeekBar seekBar) {
        	}
        	
        	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        	}
        });
   
	}
	
	@Override
	protected void show_() {
        // The base class show_ runs first; the controls are then synced only if the panel has been
        // created.
        super.show_();
        if (myWindow != null) {
            setupNavigation();
        }
    }
	
	/**
	 * Passing -1 and null makes the two helpers read the current stored values and only update the
	 * selection, without saving anything.
	 */
	private void setupNavigation() {
        seek_brightness.setProgress(myActivity.getViewWidget().getScreenBrightness());
        setLineSpace(-1, false);
        setTheme(null, false);
    }
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		
		// Each spacing item passes a fixed value that setLineSpace maps back to the same item:
		// tight 10, normal 16, loose 20, original 14.
		if (id == R.id.ll_typesetting_tight) {
			setLineSpace(10, true);
        } else if (id == R.id.ll_typesetting_normal) {
            setLineSpace(16, true);
        } else if (id == R.id.ll_typesetting_loose) {
            setLineSpace(20, true);
        } else if (id == R.id.ll_typesetting_original) {
			setLineSpace(14, true);
        }else if (id == R.id.theme_1) {
			setTheme("defaultTheme1", true);
        } else if (id == R.id.theme_2) {
            setTheme("defaultTheme2", true);
        } else if (id == R.id.theme_3) {
            setTheme("defaultTheme3", true);
        } else if (id == R.id.theme_4) {
            setTheme("defaultTheme4", true);
        }else if (id == R.id.theme_5) {
            setTheme("defaultTheme5", true);
        }
		else if (id == R.id.font_zoom_out) {
			// Font size is changed through the named reader actions rather than by setting an
			// option here.
			Application.runAction("decreaseFont");
        }else if (id == R.id.font_zoom_in) {
			Application.runAction("increaseFont");
        }else if (id == R.id.min_brightness) {
			// The bar and the screen brightness are set together so the bar matches the new
			// brightness.
			seek_brightness.setProgress(0);
			myActivity.getViewWidget().setScreenBrightness(0);
        }else if (id == R.id.max_brightness) {
			seek_brightness.setProgress(seek_brightness.getMax());
			myActivity.getViewWidget().setScreenBrightness(100);
        }
	}

	
	
	/**
	 * Marks one of the four spacing items as selected and, when isSave is true, stores the value
	 * and redraws the text.
	 */
	private void setLineSpace(int space, boolean isSave) {
		ZLIntegerRangeOption lineSpace = getReader().ViewOptions.getTextStyleCollection().getBaseStyle().LineSpaceOption;
		
		// A negative value means "use what is stored", which is how setupNavigation syncs the
		// panel.
		if (space < 0) {
			space = lineSpace.getValue();
        }
		
		// Only 10, 14, 16 and 20 change the selection; any other stored value leaves the previous
		// selection as it was. For example, tapping loose gives 20, so only typesetting_loose is
		// selected.
		if (space == 10) {
			typesetting_tight.setSelected(true);
			typesetting_normal.setSelected(false);
			typesetting_loose.setSelected(false);
			typesetting_original.setSelected(false);
        } else if (space == 14) {
        	typesetting_tight.setSelected(false);
			typesetting_normal.setSelected(false);
			typesetting_loose.setSelected(false);
			typesetting_original.setSelected(true);
        } else if (space == 16) {
            typesetting_tight.setSelected(false);
			typesetting_normal.setSelected(true);
			typesetting_loose.setSelected(false);
			typesetting_original.setSelected(false);
        } else if (space == 20) {
            typesetting_tight.setSelected(false);
			typesetting_normal.setSelected(false);
			typesetting_loose.setSelected(true);
			typesetting_original.setSelected(false);
        }

        // Text caches are cleared after the option changes so pages are laid out again with the
        // new spacing before the repaint.
        if (isSave) {
            lineSpace.setValue(space);
            FBReaderApp fbreader = (FBReaderApp) FBReaderApp.Instance();
            fbreader.clearTextCaches();
            fbreader.getViewWidget().repaint();
        }
    }

	/**
	 * Marks the theme button that matches a colour profile name and, when isSave is true, switches
	 * the reader to that profile.
	 */
	private void setTheme(String theme, boolean isSave) {
		FBReaderApp fbreader = (FBReaderApp) FBReaderApp.Instance();
		// A null or empty name means "use the active profile", so setupNavigation can pass null to
		// sync the buttons.
		if (TextUtils.isEmpty(theme)) {
            theme = fbreader.getColorProfileName();
        }

        // A profile name other than the five defaults leaves all five buttons as they were.
        if (theme.equals("defaultTheme1")) {
        	theme_1.setSelected(true);
			theme_2.setSelected(false);
			theme_3.setSelected(false);
			theme_4.setSelected(false);
			theme_5.setSelected(false);
        } else if (theme.equals("defaultTheme2")) {
        	theme_1.setSelected(false);
			theme_2.setSelected(true);
			theme_3.setSelected(false);
			theme_4.setSelected(false);
			theme_5.setSelected(false);
        } else if (theme.equals("defaultTheme3")) {
        	theme_1.setSelected(false);
			theme_2.setSelected(false);
			theme_3.setSelected(true);
			theme_4.setSelected(false);
			theme_5.setSelected(false);
        } else if (theme.equals("defaultTheme4")) {
        	theme_1.setSelected(false);
			theme_2.setSelected(false);
			theme_3.setSelected(false);
			theme_4.setSelected(true);
			theme_5.setSelected(false);
        }else if (theme.equals("defaultTheme5")) {
        	theme_1.setSelected(false);
			theme_2.setSelected(false);
			theme_3.setSelected(false);
			theme_4.setSelected(false);
			theme_5.setSelected(true);
        }
 
        // The widget is reset before the repaint so the new colours are applied to the redrawn
        // page.
        if (isSave) {
            fbreader.setColorProfileName(theme);
            fbreader.getViewWidget().reset();
            fbreader.getViewWidget().repaint();
        }
	}
	
	@Override
	public String getId() {
		return ID;
	}

}
