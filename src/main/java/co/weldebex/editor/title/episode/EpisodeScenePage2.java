/*
 * Lays out a vertically scrolling area with a column of add and delete icon buttons on its right.
 * load stores the EpisodeModel reference between setEnable(false) and setEnable(true).
 */
package co.weldebex.editor.title.episode;

import co.weldebex.dao.title.episode.EpisodeModel;

import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ScrollPane;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.VBox;

import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;

public class EpisodeScenePage2 extends EditorPage {

	private ScrollPane sceneListPane;

	private EpisodeModel episodeModel;

	/**
	 * 初期化
	 *
	 * @param dirtyListener IWindow
	 */
	public EpisodeScenePage2(IWindow dirtyListener) {
		super(dirtyListener);
	}

	/*
	 * (non-Javadoc)
	 * @see utility.node.editor.EditorPage#initial()
	 */
	@Override
	public Node initial() {

		BorderPane root = new BorderPane();

		sceneListPane = new ScrollPane();
		root.setCenter(sceneListPane);
		// The vertical scroll bar is always shown and the horizontal one never, so content scrolls
		// only up and down.
		sceneListPane.setHbarPolicy(ScrollPane.ScrollBarPolicy.NEVER);
		sceneListPane.setVbarPolicy(ScrollPane.ScrollBarPolicy.ALWAYS);

		VBox buttonBox = new VBox();
		root.setRight(buttonBox);

		// Inline CSS gives the button column 3 pixels of padding and spacing.
		buttonBox.setStyle("-fx-padding: 3 3 3 3; -fx-spacing: 3;");

		/* 追加ボタン */
		{
			Button addButton = new Button();

			// The icon is read from the classpath. getResource returns null for a missing path,
			// and toString on that null would throw while the page is being built.
			Image addImage = new Image(getClass().getResource("/assets/image/common/plus.png").toString());

			addButton.setGraphic(new ImageView(addImage));
			addButton.setStyle("-fx-padding: 3 3 3 3;");

			buttonBox.getChildren().add(addButton);

			addButton.setOnAction(e -> {

			});
		}

		/* 削除ボタン */
		{
			Button deleteButton = new Button();

			Image deleteImage = new Image(getClass().getResource("/assets/image/common/delete.png").toString());

			deleteButton.setGraphic(new ImageView(deleteImage));
			deleteButton.setStyle("-fx-padding: 3 3 3 3;");

			buttonBox.getChildren().add(deleteButton);

			deleteButton.setOnAction(e -> {

			});
		}

		return root;
	}

	/*
	 * (non-Javadoc)
	 * @see utility.node.editor.EditorPage#setDirtyListener()
	 */
	@Override
	public void setDirtyListener() {

	}

	/**
	 * 読み込み
	 *
	 * @param episodeModel EpisodeModel
	 */
	public void load(EpisodeModel episodeModel) {

		this.setEnable(false);

		this.episodeModel = episodeModel;

		this.setEnable(true);
	}

	/**
	 * 保存
	 *
	 */
	public void save() {

	}
}
