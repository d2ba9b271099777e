/*
 * Renders a mixed list of month rows and year rows from XiLeftMonthBean items, with each bean's
 * item type choosing the row kind. A month row shows the month number, a selected text colour and
 * background, and an optional right icon, and it reports clicks with its bean and position. A year
 * row only shows text. The list and the listener are set from outside. The listener is read at
 * click time, so it may be set after rows are bound.
 */
package com.ixletia.ui.adapter;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixletia.R;
import com.ixletia.bean.XiLeftMonthBean;
import com.ixletia.ui.viewholder.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MonthAdapter extends RecyclerView.Adapter {
    private List<XiLeftMonthBean> months = new ArrayList<>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((BaseViewHolder) holder, position);
    }

    /**
     * Replaces the list reference without notifying. A null list gives a count of zero.
     */
    public void setMonths(List<XiLeftMonthBean> months) {
        this.months = months;
    }


    public BaseViewHolder newViewHolder(ViewGroup parent, int viewType) {
        // Any type other than the two known constants falls back to a month row.
        switch (viewType) {
            case XiLeftMonthBean.MONTH_ITEM:
                return new MonthViewHolder(parent);
            case XiLeftMonthBean.YEAR_ITEM:
                return new YearViewHolder(parent);
            default:
                return new MonthViewHolder(parent);

        }
    }

    public void bindViewHolder(BaseViewHolder holder, int position) {
        // The holder class decides how a row is bound, so the holder created for a view type must
        // match the bean at that position.
        if (holder instanceof MonthViewHolder) {
            ((MonthViewHolder) holder).bind(months.get(position), position);
        } else if (holder instanceof YearViewHolder) {
            ((YearViewHolder) holder).bind(months.get(position));
        }
    }


    @Override
    public int getItemCount() {
        if (months == null) return 0;
        return months.size();
    }

    @Override
    public int getItemViewType(int position) {

        // The bean's own item type is the view type, and newViewHolder maps it to a holder class.
        return months.get(position).getItemType();
    }

    public void setOnMonthClickListener(OnMonthClickListener listener) {
        this.listener = listener;
    }

    /**
     * Read inside each click handler rather than captured at bind time, so a listener set later
     * still receives clicks.
     */
    private OnMonthClickListener listener;

    public class MonthViewHolder extends BaseViewHolder {
        /**
         * Field initializers run after the super constructor has set itemView, so these lookups
         * find views in the inflated month layout.
         */
        TextView monthView = (TextView) itemView.findViewById(R.id.item_month);
        ImageView iconView = (ImageView) itemView.findViewById(R.id.tv_icon);

        public MonthViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xi_month, parent, false));
        }

        public void bind(final XiLeftMonthBean bean, final int position) {
            // The month number is shown with the suffix 月 appended.
            monthView.setText(bean.getItemMonthContent() + "月");
            monthView.setTextColor(bean.isSelected() ? itemView.getResources().getColor(R.color.white) : itemView.getResources().getColor(R.color.black_txt));
            // Context.getDrawable exists only from API 21. On older devices a selected month
            // changes only its text colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                monthView.setBackground(bean.isSelected() ?
                        monthView.getContext().getDrawable(R.drawable.xi_month_select_bg) :
                        null);
            }
            iconView.setVisibility(bean.isShowRightIcon() ? View.VISIBLE : View.GONE);

            // A new click listener is attached on every bind and captures this bean and position,
            // so a recycled row reports its current item.
            itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMonthClick(bean, position);
                    }
                }
            });
        }
    }

    public class YearViewHolder extends BaseViewHolder {
        TextView yearView = (TextView) itemView.findViewById(R.id.item_year);

        public YearViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_xi_year, parent, false));
        }

        public void bind(XiLeftMonthBean bean) {
            // A year row shows only the bean's year text and has no click handling.
            yearView.setText(bean.getItemYearContent());
        }
    }

    public interface OnMonthClickListener {
        void onMonthClick(XiLeftMonthBean bean, int position);
    }
}
