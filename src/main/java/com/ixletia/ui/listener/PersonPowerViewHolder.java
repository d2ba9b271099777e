/*
 * A list row that shows a PersonPower's name next to a choice icon, with the head image hidden.
 * bind stores the person and sets the icon's enabled state, image and selected state from the
 * person's availability, tag ID and power flag, together with its isSelectable and group
 * arguments. A click on the icon flips the stored person's power flag and passes the person to the
 * SelectListener, but only when mode is 2 and a person is bound.
 */
package com.ixletia.ui.listener;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.PartyGroup;
import com.ixletia.bean.PersonPower;
import com.ixletia.ui.viewholder.BaseViewHolder;
import com.facebook.drawee.view.SimpleDraweeView;

public class PersonPowerViewHolder extends BaseViewHolder
                                   implements View.OnClickListener {

    /**
     * Field initializers run after the super constructor, so itemView is already the inflated
     * item_auth_user row when these lookups happen.
     */
    ImageView choiceIcon = (ImageView) itemView.findViewById(R.id.iv_choice);

    SimpleDraweeView headImage = (SimpleDraweeView) itemView.findViewById(R.id.iv_head);

    TextView nameText = (TextView) itemView.findViewById(R.id.tv_name);

    /**
     * Raw SelectListener that receives the bound PersonPower after its power flag has been
     * flipped; when it is null, clicks do nothing.
     */
    SelectListener listener;

    /**
     * Each bind call sets this, even to null, and onClick reads it, so after a null bind clicks do
     * nothing.
     */
    PersonPower person;
    /**
     * A value of 2 makes the icon toggle on click; 1 and any other value ignore clicks.
     */
    int mode;

    public PersonPowerViewHolder(ViewGroup container, SelectListener listener, int mode) {
        super(LayoutInflater.from(container.getContext()).inflate(R.layout.item_auth_user, container, false));

        choiceIcon.setOnClickListener(this);
        headImage.setVisibility(View.GONE);
        this.listener = listener;
        this.mode = mode;

        // The copy takes only the width and height of the current params, so any rules or margins
        // from the layout are dropped and only the margin and vertical centring set below apply.
        RelativeLayout.LayoutParams lp= new RelativeLayout.LayoutParams(nameText.getLayoutParams());
        // Sets the left margin to the x40 dimension; the top, right and bottom margins are 0.
        lp.setMargins(itemView.getContext().getResources().getDimensionPixelSize(R.dimen.x40),0,0,0);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        nameText.setLayoutParams(lp);
    }

    @Override
    public void onClick(View v) {
        if ((v == choiceIcon) && (listener != null)) {
            // The icon itself is not redrawn here; its selected state reflects the new flag only
            // when bind runs again. An icon that bind has disabled receives no clicks, so only
            // enabled rows can toggle.
            if (mode == 2 && person != null) {
                person.setPower(!person.isPower());
                listener.onSelect(person);
            } else if (mode == 1) {
                return;
            }
        }
    }

    public void bind(PersonPower person, boolean isSelectable, PartyGroup group) {
        this.person = person;
        // The field is assigned before this check, so a null person disables toggling, while the
        // row's views keep whatever they showed before.
        if (person == null) {
            return;
        }
        if (person.getObject() != null) {
            // The object is cast to String, so a non-String object here would throw; a null object
            // shows empty text.
            nameText.setText((String) person.getObject());
        } else {
            nameText.setText("");
        }
        // Example: an available person with tag CM, isSelectable true and power true gets an
        // enabled, selected choice icon; the same person with isSelectable false gets the gray,
        // disabled icon.
        if (person.isAvailable()) {
            // getTagID() must not be null for an available person, because equals is called on it.
            if (person.getTagID().equals("CM")) {
                if (isSelectable) {
                    choiceIcon.setEnabled(true);
                    choiceIcon.setImageResource(R.drawable.ic_member_choice);
                    if (person.isPower()) {
                        choiceIcon.setSelected(true);
                    } else {
                        choiceIcon.setSelected(false);
                    }
                } else {
                    // The disabled branches set the gray image but leave the selected state as it
                    // was before.
                    choiceIcon.setEnabled(false);
                    choiceIcon.setImageResource(R.drawable.ic_gray_no_click);
                }
            } else if (person.getTagID().equals("TM")) {
                // For TM, only a non-null group enables the icon; isSelectable is not consulted.
                if (group != null) {
                    choiceIcon.setEnabled(true);
                    choiceIcon.setImageResource(R.drawable.ic_member_choice);
                    if (person.isPower()) {
                        choiceIcon.setSelected(true);
                    } else {
                        choiceIcon.setSelected(false);
                    }
                } else {
                    choiceIcon.setEnabled(false);
                    choiceIcon.setImageResource(R.drawable.ic_gray_no_click);
                }
            } else {
                // Any other tag is always enabled, whatever isSelectable and group are.
                choiceIcon.setEnabled(true);
                choiceIcon.setImageResource(R.drawable.ic_member_choice);
                if (person.isPower()) {
                    choiceIcon.setSelected(true);
                } else {
                    choiceIcon.setSelected(false);
                }
            }
        } else {
            choiceIcon.setEnabled(false);
            choiceIcon.setImageResource(R.drawable.ic_gray_no_click);
        }
    }
}
