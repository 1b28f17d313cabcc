/*
 * Lets the user edit three free-text principles of a world (life, physics, mystery) and moves them
 * between a WorldModel and three text areas. initial() must run first, because it creates the text
 * areas that setDirtyListener, load and save all use. load keeps the model it was given, and save
 * later writes back into that same instance. The Tab key cycles focus life → physics → mystery →
 * life instead of being handled inside an area.
 */
package co.weldebex.editor.series.world;

import co.weldebex.dao.series.world.WorldModel;

import javafx.application.Platform;
import javafx.scene.Node;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;

import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

public class WorldPrinciplePage extends EditorPage {
	/**
	 * Set only by load, so save needs a prior load to have a model to write into.
	 */
	private WorldModel worldModel;

	/**
	 * Created in initial(); null until it has run.
	 */
	private TextArea lifeTextArea, physicsTextArea, mysteryTextArea;

	public WorldPrinciplePage(IWindow window) {
		super(window);
	}

	@Override
	public Node initial() {
		OneColumnLayout layout = new OneColumnLayout();


		// 生命の原理
		CustomTitlePane lifePane = new CustomTitlePane("生命原理");
		layout.addContent(lifePane);

		lifePane.setDescription("この世界の生命の原理・原則は？");
		lifeTextArea = lifePane.createTextArea();
		// Tab goes to the next area; every other key falls through to the text area unchanged.
		lifeTextArea.setOnKeyPressed((KeyEvent event)->{
			if( event.getCode() == KeyCode.TAB ) {
				// Tabキーで次の入力欄へフォーカス
				Platform.runLater(()->{physicsTextArea.requestFocus();});
				event.consume();
			}
		});

		// 物理法則
		CustomTitlePane physicsPane = new CustomTitlePane("物理法則");
		layout.addContent(physicsPane);

		physicsPane.setDescription("この世界の物理的な法則は？");
		physicsTextArea = physicsPane.createTextArea();
		physicsTextArea.setOnKeyPressed((KeyEvent event)->{
			if( event.getCode() == KeyCode.TAB ) {
				// Tabキーで次の入力欄へフォーカス
				Platform.runLater(()->{mysteryTextArea.requestFocus();});
				event.consume();
			}
		});

		// 神秘的な法則
		CustomTitlePane mysteryPane = new CustomTitlePane("神秘的法則");
		layout.addContent(mysteryPane);

		mysteryPane.setDescription("この世界の神秘的なもの（魔法、異能など）の法則は？");
		mysteryTextArea = mysteryPane.createTextArea();
		// The last area wraps back to the first, so Tab never leaves this page's three fields.
		mysteryTextArea.setOnKeyPressed((KeyEvent event)->{
			if( event.getCode() == KeyCode.TAB ) {
				// Tabキーで最初の入力欄へフォーカス
				Platform.runLater(()->{lifeTextArea.requestFocus();});
				event.consume();
			}
		});

		return layout;
	}

	@Override
	public void setDirtyListener() {
		// A text-property listener fires on every change, including the setText calls in load, so
		// whether loading counts as an edit depends on when this runs relative to load.
		lifeTextArea.textProperty().addListener((observable, oldValue, newValue)->{this.fireDirty();});
		physicsTextArea.textProperty().addListener((observable, oldValue, newValue)->{this.fireDirty();});
		mysteryTextArea.textProperty().addListener((observable, oldValue, newValue)->{this.fireDirty();});
	}

	public void load(WorldModel worldModel) {
		// The page is disabled while the model's three values are copied in, then enabled again.
		this.setEnable(false);
		this.worldModel = worldModel;

		this.lifeTextArea.setText(worldModel.getLifeTextArea());
		this.physicsTextArea.setText(worldModel.getPhysicsTextArea());
		this.mysteryTextArea.setText(worldModel.getMysteryTextArea());

		this.setEnable(true);
	}

	public void save() {
		// Copies the current text, edited or not, into the model; persisting it is left to the
		// caller.
		worldModel.setLifeTextArea(this.lifeTextArea.getText());
		worldModel.setPhysicsTextArea(this.physicsTextArea.getText());
		worldModel.setMysteryTextArea(this.mysteryTextArea.getText());
	}

}
