/*
 * A contents page that shows the book's table of contents as a fully expanded tree. Each initData
 * builds a new TOCAdapter on the model's TOC root, selects the current chapter and opens every
 * node through openTree. Before that, initTocTreeMission marks chapters as mission chapters from
 * FBReaderApp.bookMission when the book is a task book, and the adapter colours those titles
 * differently. Tapping an entry that the base adapter does not handle closes the popup and jumps
 * to that chapter.
 */
package org.geometerplus.android.fbreader.panel.directory;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.abag.R;

import org.geometerplus.android.fbreader.ZLTreeAdapter;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.tree.ZLTree;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 目录内页
 *
 */
public class DirectoryPage extends AbstractDirectoryPage {

	private ListView listView;
	
	
	public DirectoryPage(FBReaderApp fbreader, Context context) {
		super(fbreader, context);
		listView = new ListView(mContext);
		listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		listView.setDivider(new ColorDrawable(mContext.getResources().getColor(R.color.divider_color)));
	}

	@Override
	public View getView() {
		// Rebuilds the adapter on every call, so the current chapter selection and mission marks
		// are refreshed.
		initData();
		return listView;
	}

	@Override
	public void initData() {
		TOCTree root = fbreader.Model.TOCTree;

		//设置任务目录目录项
		initTocTreeMission(root);

		ZLTreeAdapter adapter = new TOCAdapter(listView, root);
		adapter.selectItem(fbreader.getCurrentTOCElement());
		openTree(root, adapter);
	
	}

	/**
	 * Recursively expands every node that has children, skipping ones already open so
	 * expandOrCollapseTree does not collapse them.
	 */
	private void openTree(TOCTree root, ZLTreeAdapter adapter) {
		if (root.hasChildren()) {
			if (!adapter.isOpen(root)) {
				adapter.expandOrCollapseTree(root);
			}
			for (TOCTree child : root.subtrees()) {
				openTree(child, adapter);				
			}
		}
	}
	/**
	 * 设置目录任务的初始化
	 * @param tocTree 书的目录树
	 */
	private void initTocTreeMission(TOCTree tocTree){
		//获取服务器使用的Id
		String bookId=fbreader.Collection.getBookIdServer(fbreader.Model.Book.getId());
		//是否书籍任务书籍
		if(!fbreader.Collection.isTask(bookId)){
			// Books that are not task books get no mission marks.
			return;
		}

		//获取服务器提供的数据
		String bookMission= FBReaderApp.bookMission;
		if(TextUtils.isEmpty(bookMission)){
			// A missing or empty mission string is treated as an empty array, which marks every
			// chapter.
			bookMission="[]";
		}
		try {
			JSONArray jsonArray = new JSONArray(bookMission);
			int len=jsonArray.length();
			// An empty array marks all chapters; otherwise only the chapters named by each entry's
			// "number" are marked, looked up among the root's direct subtrees.
			if(len==0){//任务全部开放
				setAllTocTreeMission(tocTree,true);
			}else{//任务部分开放
				for(int i=0;i<len;i++){
					JSONObject object=(JSONObject) jsonArray.get(i);
					//根据章节号，获取章节对应的目录树
					TOCTree tree=FBReaderApp.tocTreeFromChapter(object.optString("number"),tocTree.subtrees());
					//设置目录属性
					tree.setIsMission(true);
				}
			}
		} catch (JSONException e) {
		}
	}
	/**
	 * 设置所有的目录是否是任务
	 * @param tocTree 根目录管
	 * @param isTask  是否是任务
	 */
	private void setAllTocTreeMission(TOCTree tocTree,boolean isTask){
		// Walks all descendants of the given node, but not the node itself, so the root entry is
		// never marked.
		for(TOCTree tree:tocTree.subtrees()){
			tree.setIsMission(isTask);
			if(tree.hasChildren()){
				setAllTocTreeMission(tree,isTask);
			}
		}
	}
	
	private final class TOCAdapter extends ZLTreeAdapter {
		TOCAdapter(ListView list, TOCTree root) {
			super(list, root);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.directory_page_item, parent, false);
			}
			final TOCTree tree = (TOCTree)getItem(position);
			setIcon((ImageView)convertView.findViewById(R.id.toc_tree_item_icon), tree);
			final TextView textView = (TextView)convertView.findViewById(R.id.toc_tree_item_text);
			textView.setText(tree.getText());

			// Mission chapters use the highlight colour; the rest use the normal directory text
			// colour.
			textView.setTextColor(tree.isMission()?convertView.getResources().getColor(R.color.title_select):
					convertView.getResources().getColor(R.color.directory_text_color));
			return convertView;
		}
		
		@Override
		protected boolean runTreeItem(ZLTree<?> tree) {
			// The base adapter gets the first chance to handle the tap; only when it returns false
			// is the chapter opened.
			if (super.runTreeItem(tree)) {
				return true;
			}
			openBookText((TOCTree)tree);
			return true;
		}

		void openBookText(TOCTree tree) {
			final TOCTree.Reference reference = tree.getReference();
			// Entries with no reference into the text are ignored and the popup stays open.
			if (reference != null) {
				hidePopup();
                FBReaderApp fbreader = (FBReaderApp) ZLApplication.Instance();
                // Jumps to the start of the chapter's paragraph and then switches to the book text
                // view.
                fbreader.BookTextView.gotoPosition(reference.ParagraphIndex, 0, 0);
                fbreader.showBookTextView();
			}
		}
	}

}
