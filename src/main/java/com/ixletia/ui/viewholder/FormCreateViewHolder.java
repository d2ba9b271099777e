/*
 * An editing row with one text box and a horizontal strip of images. Binding swaps the text
 * watcher so edits go into the data object just bound, and it makes sure the image list starts
 * with an "add" placeholder. The image strip's own adapter gets the listener and mode. A touch
 * listener decides whether the parent list or the EditText gets a drag, based on canScroll.
 */
package com.ixletia.ui.viewholder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixletia.R;
import com.ixletia.bean.forum.FormCreateDataBean;
import com.ixletia.bean.forum.FormImgBean;
import com.ixletia.ui.adapter.FormCreateAdapter.FormCreateListener;
import com.ixletia.ui.adapter.FormImgAdapter;

import java.util.ArrayList;

public class FormCreateViewHolder extends BaseViewHolder{

    EditText contentEdit;
    RecyclerView imageList;
    private FormCreateListener listener;
    private FormImgAdapter imageAdapter;
    private TextWatcher contentWatcher;

    /**
     * The image adapter and its horizontal layout manager are made once here and reused across
     * binds; bindData only swaps the list they show.
     */
    public FormCreateViewHolder(ViewGroup parent, FormCreateListener listener) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_form_create, parent, false));
        this.listener=listener;
        contentEdit = itemView.findViewById(R.id.et_form);
        imageList=itemView.findViewById(R.id.rv_img);
        imageAdapter=new FormImgAdapter();
        imageList.setLayoutManager(new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        imageList.setAdapter(imageAdapter);
    }

    public void bindData(final FormCreateDataBean data, int mode)
    {
        // The old watcher must be removed before setText, or filling the box for the new item
        // would write that text into the previously bound data object.
        if(contentWatcher!=null)
            contentEdit.removeTextChangedListener(contentWatcher);

        if(data!=null && !TextUtils.isEmpty(data.getItemEtContent()))
           contentEdit.setText(data.getItemEtContent());
        else
            contentEdit.setText("");

        // The watcher captures this bind's data, so every keystroke updates that object's content
        // in place.
        contentWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                data.setItemEtContent(editable.toString());
            }
        };
        contentEdit.addTextChangedListener(contentWatcher);

        // touchListener is an instance field, so it is already set when bindData runs after
        // construction.
        contentEdit.setOnTouchListener(touchListener);

        // With no list, a new one is made that holds only the placeholder. A non-empty list that
        // does not start with a placeholder gets one put in at index 0. A non-null empty list is
        // left as it is.
        if(data.getImgs()==null)
        {
            ArrayList<FormImgBean> list=new ArrayList<>();
            FormImgBean bean=new FormImgBean();
            bean.setAddSrc(true);
            list.add(0,bean);
            data.setImgs(list);
        }else if(data.getImgs().size()>0 && !data.getImgs().get(0).isAddSrc())
        {
            FormImgBean bean=new FormImgBean();
            bean.setAddSrc(true);
            data.getImgs().add(0,bean);
        }

        imageAdapter.setListenerAndMode(listener,mode);
        imageAdapter.setImages(data.getImgs());
    }

    //触碰时候edittext可以滑动
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While the EditText can scroll, the parent is barred from stealing every event.
            // Otherwise the parent is barred only on DOWN and freed again on MOVE or UP, so it can
            // take over a drag. Returning false lets the EditText still handle the touch.
            if (v.getId() == R.id.et_form && canScroll(contentEdit)) {                           //触摸的是EditText而且当前EditText能够滚动，则将事件交给EditText处理；否则将事件交由其父类处理
                v.getParent().requestDisallowInterceptTouchEvent(true);
            } else {
                if(event.getAction()== MotionEvent.ACTION_DOWN){
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }else if(event.getAction()== MotionEvent.ACTION_UP || event.getAction()== MotionEvent.ACTION_MOVE){
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }
            }
            return false;
        }
    };
    //判断editText是否有滚动条
    private boolean canScroll(EditText et) {
        //根据editText剩余文本计算剩余高度
        int vPadding = et.getScrollY();
        // Example: height 300 with 10 px compound padding top and bottom gives 280 visible; a 500
        // px text layout gives a delta of 220. At scrollY 0, 0 < 219 is true. Text shorter than
        // the box gives a negative delta, and the method returns false.
        int visibleViewHeight = et.getHeight() - et.getCompoundPaddingBottom() - et.getCompoundPaddingTop();
        int visibleTextHeight = et.getLayout().getHeight();
        int deltaTextHeight = visibleTextHeight - visibleViewHeight;
        if (deltaTextHeight == 0) {
            return false;
        }
        return vPadding > 0 || vPadding < deltaTextHeight - 1;

    }


}
