/*
 * Edits how a world's society works: its structure and social problems, shared conventions and
 * taboos. The values pass between three text areas and a WorldModel. initial() builds the areas,
 * and load and save depend on them, so initial() must run before either. load stores the model
 * reference that save writes into. Tab steps focus structure → conventions → taboos and then back
 * to structure.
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

public class WorldSocietyPage extends EditorPage {
	/**
	 * Assigned in load; save writes into this instance and needs a load to have happened first.
	 */
	private WorldModel worldModel;

	/**
	 * The three areas are created in initial() and shared by the focus handlers, the listeners,
	 * load and save.
	 */
	private TextArea structureTextArea, conventionalTextArea, tabooTextArea;

	public WorldSocietyPage(IWindow window) {
		super(window);
	}

	@Override
	public Node initial() {
		OneColumnLayout layout = new OneColumnLayout();

		// 社会構造・問題
		CustomTitlePane structurePane = new CustomTitlePane("社会構造・社会問題");
		layout.addContent(structurePane);

		structurePane.setDescription("この世界に住むキャラクター達の階級や構造、それらにより発生している社会問題は？");
		structureTextArea = structurePane.createTextArea();
		// Only Tab is intercepted; all other keys are handled normally by the area.
		structureTextArea.setOnKeyPressed((KeyEvent event)->{
			if( event.getCode() == KeyCode.TAB ) {
				// Tabキーで次の入力欄へフォーカス
				Platform.runLater(()->{conventionalTextArea.requestFocus();});
				event.consume();
			}
		});

		// 社会通念
		CustomTitlePane conventionalPane = new CustomTitlePane("社会通念");
		layout.addContent(conventionalPane);

		conventionalPane.setDescription("この世界での共通的な価値観は？");
		conventionalTextArea = conventionalPane.createTextArea();
		conventionalTextArea.setOnKeyPressed((KeyEvent event)->{
			if( event.getCode() == KeyCode.TAB ) {
				// Tabキーで次の入力欄へフォーカス
				Platform.runLater(()->{tabooTextArea.requestFocus();});
				event.consume();
			}
		});

		// タブー
		CustomTitlePane tabooPane = new CustomTitlePane("タブー");
		layout.addContent(tabooPane);

		tabooPane.setDescription("この世界で忌避される行動は？");
		tabooTextArea = tabooPane.createTextArea();
		tabooTextArea.setOnKeyPressed((KeyEvent event)->{
			if( event.getCode() == KeyCode.TAB ) {
				// Tabキーで最初の入力欄へフォーカス
				Platform.runLater(()->{structureTextArea.requestFocus();});
				event.consume();
			}
		});

		return layout;
	}

	@Override
	public void setDirtyListener() {
		// These listeners fire for programmatic setText as well as for typing, so text that load
		// sets after they are attached is reported as dirty.
		structureTextArea.textProperty().addListener((observable, oldValue, newValue)->{this.fireDirty();});
		conventionalTextArea.textProperty().addListener((observable, oldValue, newValue)->{this.fireDirty();});
		tabooTextArea.textProperty().addListener((observable, oldValue, newValue)->{this.fireDirty();});
	}

	public void load(WorldModel worldModel) {
		// The page is disabled while the three fields are filled from the model, then re-enabled.
		this.setEnable(false);
		this.worldModel = worldModel;

		this.structureTextArea.setText(worldModel.getStructureTextArea());
		this.conventionalTextArea.setText(worldModel.getConventionalTextArea());
		this.tabooTextArea.setText(worldModel.getTabooTextArea());

		this.setEnable(true);
	}

	public void save() {
		// All three values are written into the model unconditionally; the file itself is not
		// written here.
		worldModel.setStructureTextArea(this.structureTextArea.getText());
		worldModel.setConventionalTextArea(this.conventionalTextArea.getText());
		worldModel.setTabooTextArea(this.tabooTextArea.getText());
	}

}
