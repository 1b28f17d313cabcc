/*
 * Builds the keyword tree for the tag view from a fixed sample group plus a user-keyword node
 * whose children are loaded from the keyword file. Each add or delete edits that node and then
 * rewrites the whole file from its current children through a new TagViewDAO.
 */
package co.weldebex.view.refrence;

import co.weldebex.view.refrence.dao.TagViewDAO;

import javafx.scene.control.TreeItem;

import utility.node.view.ViewWindow;

/**
 * ユーザーキーワードの編集を行うタブカスタムノード。
 */
public class TagView extends ViewWindow {

	/** ユーザーキーワード */
	private TreeItem<String> userItem;

	@Override
	protected void initTreeView(TreeItem<String> rootItem) {
		// The sample group is added to the root first, so it appears above the user-keyword node.
		initResource(rootItem);

		userItem = new TreeItem<String>("ユーザーキーワード");
		userItem.setExpanded(true);
		try {
			// If loading throws, the trace is printed and the user node is still added, empty or
			// partly filled.
			for (TreeItem<String> replaceItem : new TagViewDAO().loadData()) {
				userItem.getChildren().add(replaceItem);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		rootItem.getChildren().add(userItem);

	}

	@Override
	protected boolean addKeyword(String text) {
		try {
			// The new item is appended before saving, so it stays in the tree even when saving
			// throws and false is returned.
			userItem.getChildren().add(new TreeItem<String>(text));
			new TagViewDAO().saveData(userItem.getChildren());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected boolean deleteKeyword(String text) {
		try {
			// Only the first child whose value equals the text is removed; true is returned after
			// saving even when nothing matched.
			for (int i = 0; i < userItem.getChildren().size(); i++) {
				if (text.equals(userItem.getChildren().get(i).getValue())) {
					userItem.getChildren().remove(i);
					break;
				}
			}
			new TagViewDAO().saveData(userItem.getChildren());
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/** テストリソース 検索時に適宜編集して下さい */
	private void initResource(TreeItem<String> root) {
		TreeItem<String> a = new TreeItem<String>("あ行");
		a.setExpanded(true);
		root.getChildren().add(a);
		a.getChildren()
				.addAll(new TreeItem<String>("Item 1"), new TreeItem<String>("Item 2"),
						new TreeItem<String>("Item 3"));
	}
}
