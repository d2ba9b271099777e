/*
 * Android RecyclerView row holder for typed, versioned items: subclasses receive a type, id and
 * version through setData and setExtra, and clear themselves in reset.
 */
package com.ixletia.ui.viewholder;

import android.view.View;

public abstract class ActionViewHolder extends BaseViewHolder {

    public int itemType;

    public ActionViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void setData(int type, long id, long version);

    public abstract void setExtra(int type, long id, long version);

    public abstract void reset();
}
