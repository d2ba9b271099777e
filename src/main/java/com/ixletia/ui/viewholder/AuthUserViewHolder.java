/*
 * Row in a grid of people with rights (PersonPower). A row is either a named entry with a choice
 * box or a "more" entry with its own label and icon. The same object is either drawn as a named
 * entry or a "more" entry depending on whether its tag ID is non-empty and its object is a String.
 * Taps on the box or on the whole row go through onClick, which, depending on mode, toggles the
 * person's right and reports it, or asks the listener to remove the entry.
 */
package com.ixletia.ui.viewholder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.PersonPower;
import com.ixletia.ui.listener.ItemActionListener;
import com.facebook.drawee.view.SimpleDraweeView;

import ui.widget.FrescoImageLoader;

public class AuthUserViewHolder extends BaseViewHolder implements View.OnClickListener{

    ItemActionListener listener;
    ImageView choiceBox;
    SimpleDraweeView headView;
    TextView nameText;
    PersonPower person;

    /**
     * Click behaviour: 1 ignores taps on named entries, 2 lets available named entries be toggled,
     * and any other value does nothing for them.
     */
    int mode;

    public AuthUserViewHolder(ViewGroup parent, ItemActionListener listener, int mode) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_auth_user, parent, false));
        choiceBox = (ImageView) itemView.findViewById(R.id.iv_choice);
        headView = (SimpleDraweeView) itemView.findViewById(R.id.iv_head);
        nameText = (TextView) itemView.findViewById(R.id.tv_name);
        // The box and the whole row share one handler, so a tap on either does the same thing.
        choiceBox.setOnClickListener(this);
        this.listener = listener;
        itemView.setOnClickListener(this);
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        if (v == choiceBox || v == itemView) {
            // A non-empty tag ID with a String object marks a named person, which is the same test
            // bind uses.
            if (!TextUtils.isEmpty(person.getTagID()) && person.getObject() instanceof String) {
                if (listener != null) {

                    if(mode==1){
                        return;
                    }else  if(mode==2 && person.isAvailable()){
                        // The power flag is flipped before onAdd so the listener gets the new
                        // state; for example, a person with power false becomes true and is then
                        // reported.
                        person.setPower(!person.isPower());
                        listener.onAdd(person);
                        return;
                    }
                }

            } else if (TextUtils.isEmpty(person.getTagID()) && !(person.getObject() instanceof String)) {

                if (listener != null) {
                    listener.onRemove(person);
                }

            }
        }
    }

    public void bind(PersonPower person) {
        this.person = person;
        if (person != null) {
            if (person.getImage() > 0) {
                // local drawable resource loaded through Fresco
                FrescoImageLoader.loadImage("res://" + itemView.getContext().getPackageName() + "/" + person.getImage(), headView);
            }
            // A person that matches neither check leaves the name and box as the last bound item
            // drew them.
            if (!TextUtils.isEmpty(person.getTagID()) && person.getObject() instanceof String) {
                nameText.setText((String) person.getObject());
                choiceBox.setImageResource(R.drawable.ic_member_choice);
                // An unavailable person gets a disabled box, and its selected state is left
                // untouched.
                if (person.isAvailable()) {
                    choiceBox.setEnabled(true);
                    if (person.isPower()) {
                        choiceBox.setSelected(true);
                    } else {
                        choiceBox.setSelected(false);
                    }
                } else {
                    choiceBox.setEnabled(false);
                }
            } else if (TextUtils.isEmpty(person.getTagID()) && !(person.getObject() instanceof String)) {
                nameText.setText(getString(R.string.main_three_meeting_one_class));
                choiceBox.setImageResource(R.drawable.ic_more);
                choiceBox.setEnabled(true);
            }
        }
    }

}
