/*
 * Lists photo directories for the picker and reports the one the user taps. The list travels in
 * the fragment arguments and is read back in onCreate. onViewCreated binds it to a
 * DirectoryAdapter that uses a Glide request manager tied to this fragment. A tap is forwarded to
 * the listener from setListener, after which the fragment removes itself. Cancel instead finishes
 * the whole host activity.
 */
package com.ixletia.ui.view.photo.picker;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.ixletia.R;
import com.ixletia.app.BaseFragment;
import com.ixletia.ui.view.photo.picker.adapter.DirectoryAdapter;
import com.ixletia.ui.view.photo.picker.entity.OnDirectorySelectListener;
import com.ixletia.ui.view.photo.picker.entity.PhotoDirectory;

import java.util.ArrayList;
import java.util.List;

import ui.widget.SpaceItemDecoration;

public class DirectoryFragment extends BaseFragment implements View.OnClickListener {
    private DirectoryAdapter adapter;
    RecyclerView recyclerView;
    OnDirectorySelectListener listener;
    private List<PhotoDirectory> directories;
    private RequestManager requestManager;
    TextView titleText;
    TextView cancelText;
    ImageView leftButton;

    public static DirectoryFragment newInstance(ArrayList<PhotoDirectory> directories) {
        Bundle args = new Bundle();
        // Kept in the arguments as a Serializable, so onCreate can read it back when the fragment
        // is recreated.
        args.putSerializable("directories", directories);
        DirectoryFragment fragment = new DirectoryFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Glide.with(this) ties the adapter's image requests to this fragment's lifecycle.
        requestManager = Glide.with(this);
        // getArguments is null for a fragment built without newInstance, and this line would then
        // throw.
        this.directories = (List<PhotoDirectory>) getArguments().getSerializable("directories");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.page_title_recyclerview, container, false);
    }

    /**
     * Can be called before or after the view exists, because the forwarding listener reads the
     * field only at tap time.
     */
    public void setListener(OnDirectorySelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        adapter = new DirectoryAdapter(requestManager, directories);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, false, false));
        recyclerView.setLayoutManager(manager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        adapter.setOnDirectorySelectListener(new OnDirectorySelectListener() {
            @Override
            public void onDirectorySelected(int position, PhotoDirectory directory) {
                // With no listener set, a tap does nothing and the list stays open.
                if (listener != null) {
                    listener.onDirectorySelected(position, directory);
                    // Removal happens only after the listener has run, so the callback still sees
                    // an attached fragment.
                    dismiss();
                }
            }
        });
        titleText = (TextView) view.findViewById(R.id.tv_title);
        cancelText = (TextView) view.findViewById(R.id.tv_right);
        leftButton = (ImageView) view.findViewById(R.id.iv_left);

        cancelText.setText(getString(R.string.main_photo_picker_cancel));
        cancelText.setVisibility(View.VISIBLE);
        // INVISIBLE hides the button but keeps its space in the layout.
        leftButton.setVisibility(View.INVISIBLE);
        titleText.setText(R.string.main_photo_picker_dirs);
        cancelText.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the cancel text is registered with this click listener.
        if (id == R.id.tv_right) {
            close();
        }
    }

    public void dismiss() {
        // Executing pending transactions right after commit makes the removal finish before
        // dismiss returns.
        getFragmentManager().beginTransaction().remove(this).commit();
        getFragmentManager().executePendingTransactions();
    }

    public void close() {
        // Ends the host activity, not just this fragment.
        getActivity().finish();
    }
}
