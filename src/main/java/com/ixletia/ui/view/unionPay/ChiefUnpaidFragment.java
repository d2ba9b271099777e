package com.ixletia.ui.view.unionPay;

/**
 * The branch chief's tab of unpaid dues: the records with pay status 0 of every member of the
 * group, for the month set through setFragmentType, paged like the paid list it extends.
 */
public class ChiefUnpaidFragment extends PartyPayListFragment {

    @Override
    public void onLoadMore() {
        if (partyData != null) {
            listCallback.queryRecords(partyData.getPageNum() + 1, 10, user.getCompany(), user.getGroup(), 0, "", 2, fragmentType, fragmentType);
        }
    }

    @Override
    public void onRefresh() {
        listCallback.queryRecords(1, 10, user.getCompany(), user.getGroup(), 0, "", 1, fragmentType, fragmentType);
    }
}
