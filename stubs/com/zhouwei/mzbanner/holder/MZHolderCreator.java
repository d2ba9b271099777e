// Stand-in for MZBannerView 2.x (com.zhouwei.mzbanner), which Maven Central does not serve:
// makes one MZViewHolder per banner page.
package com.zhouwei.mzbanner.holder;

public interface MZHolderCreator<VH extends MZViewHolder> {
    VH createViewHolder();
}
