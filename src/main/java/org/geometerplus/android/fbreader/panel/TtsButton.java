/*
 * A single bottom button shown while text-to-speech is playing; tapping it stops speech.
 * runOperation shows the panel through Application.showPopup when it is hidden, and
 * createControlPanel builds it by inflating a generic popup container and adding the button layout
 * to its bottom edge.
 */
package org.geometerplus.android.fbreader.panel;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import app.tts.SpeechManager;

import com.abag.R;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;

/**
 * tts的按钮
 *
 */
public class TtsButton extends PopupPanel implements View.OnClickListener{
	
	public final static String ID = "TtsButton";
	private volatile boolean myIsInProgress;

	public TtsButton(FBReaderApp fbreader) {
		super(fbreader);
	}

	View bottom;
	@Override
	public void createControlPanel(FBReader activity, RelativeLayout root) {
		// Reuses the existing panel when it was already built for this activity, so the button is
		// not added twice.
		if (myWindow != null && activity == myWindow.getContext()) {
			return;
		}
		View contentView = activity.getLayoutInflater().inflate(R.layout.popup_panel, root, false);
		myWindow = (SimplePopupWindow)contentView.findViewById(R.id.panel);
		// The container is inflated without attaching and then added, so myWindow is the panel
		// view inside it.
		root.addView(contentView);
		bottom = activity.getLayoutInflater().inflate(R.layout.tts_button, myWindow, false);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		myWindow.addView(bottom,lp);
		bottom.findViewById(R.id.rl_tts_btn).setOnClickListener(this);

	}
	
	public void runOperation() {
        if (myWindow == null || myWindow.getVisibility() == View.GONE) {
            myIsInProgress = false;
            initPosition();
            Application.showPopup(ID);
        }
    }
	
	@Override
	protected void update() {

	}

	@Override
	public void onClick(View v) {
        // Only acts while speech is playing: it stops the synthesizer, clears the speaking flag
        // and hides the active popup, which removes this button.
        if(R.id.rl_tts_btn==v.getId()){
            if(SpeechManager.getInstance().isSpeaking()){
                if (SpeechManager.getInstance() != null) {
                    SpeechManager.getInstance().getSynthesizer().stop();
                    SpeechManager.getInstance().setSpeaking(false);
					ZLApplication.Instance().hideActivePopup();
                }
            }
        }
    }

	@Override
	public String getId() {
		return ID;
	}

}
