/*
 * Edits one theme shape through a combo box for its label and a text area for its text. load binds
 * the shape, rebuilds the combo's options from the shape's type and fills both controls. After
 * that, the combo's action handler and the text listener write edits directly into the bound shape
 * and fire a dirty notification through the IWindow. Both handlers skip the write when no shape is
 * bound but still fire dirty.
 */
package utility.node.datapane.theme;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import utility.node.editor.IWindow;
import utility.node.shape.theme.ThemeShape;

public class ThemeDataPane extends TitledPane {

	private IWindow dirtyListener;
	
	private Label titlePaneLabel;
	private VBox content;

	/**
	 * Backing list of the combo; load clears and refills it for each shape, so its contents depend
	 * on the current shape's type.
	 */
	private ObservableList<String> themeTypeOptions;
	private ComboBox<String> themeComboBox;
	private TextArea themeText;
	
	private ThemeShape themeShape;
	
	public ThemeDataPane(IWindow dirtyListener) {
		this.dirtyListener = dirtyListener;
		
		HBox titleBox = new HBox();
		titleBox.getStyleClass().add("titleHBox");
		this.setGraphic(titleBox);
		titlePaneLabel = new Label("構成要素");
		titlePaneLabel.getStyleClass().add("titlePaneLabel");
		titleBox.getChildren().addAll(titlePaneLabel);
		
		content = new VBox();
		content.setPrefHeight(300);
		content.getStyleClass().add("content");

		// themeLabel
		// Themeのタイプコンボ ---------------------------------
		HBox themeLabelBox = new HBox();
		themeLabelBox.setAlignment(Pos.CENTER_LEFT);
		content.getChildren().add(themeLabelBox); 

		Label dataLabel = new Label("要素名：");
		dataLabel.setMinWidth(53);

		themeTypeOptions = FXCollections.observableArrayList();

		themeComboBox = new ComboBox<>(themeTypeOptions);
		themeComboBox.setMinWidth(200);
		
		themeLabelBox.getChildren().addAll(dataLabel,themeComboBox);
		
		// A null value, from an empty selection, is not written to the shape.
		themeComboBox.setOnAction((event) -> {
		    if(themeComboBox.getValue() != null && themeShape != null){
		    	themeShape.setThemeLabel(themeComboBox.getValue());
		    }
		    dirtyListener.fireDirty();
		});
		
		// Theme -------------------------------------------
		HBox actorBox = new HBox();
		actorBox.setAlignment(Pos.CENTER_LEFT);
		content.getChildren().add(actorBox); 

		Label textLabel = new Label("内　容：");
		textLabel.setMinWidth(53);

		themeText = new TextArea();
		themeText.setWrapText(true);
		themeText.setPrefWidth(2000);
		themeText.setMinHeight(130);
		themeText.setPadding(new Insets(0, 0, 0, 0));

		actorBox.getChildren().addAll(textLabel, themeText);
		
		// 変更の検出
		themeText.textProperty().addListener((observable, oldText, newText)-> {
			if (themeShape != null) {
				themeShape.setThemeText(newText);
			}
			dirtyListener.fireDirty();
		});

		this.setContent(content);
	}
	
	public void load(ThemeShape themeShape) {
		// The setText calls below trigger the text listener's fireDirty, and they all run between
		// noFireDirty here and setFireDirty at the end.
		dirtyListener.noFireDirty();
		// Bound before the controls are filled, so the text listener writes the loaded text back
		// to this shape and not to the previously bound one.
		this.themeShape = themeShape;
		// Cleared first so options from the previous shape's type never carry over.
		themeTypeOptions.clear();
		if (themeShape != null) {
			String type = themeShape.getThemeType();
			// オプションを限定する
			if (type.equals("メインテーマ")) {
				themeTypeOptions.add("メインテーマ");
			} else if (type.equals("アンチテーマ")) {
				themeTypeOptions.add("アンチテーマ");
			} else if (type.equals("メインメッセージ")) {
				themeTypeOptions.add("メインメッセージ");
			} else if (type.equals("アンチメッセージ")) {
				themeTypeOptions.add("アンチメッセージ");
			} else {
				themeTypeOptions.add("サブテーマ");
				themeTypeOptions.add("メッセージ");
				themeTypeOptions.add("プロット");
				themeTypeOptions.add("シーン");
				themeTypeOptions.add("キャラクター");
				themeTypeOptions.add("意見");
			}

			// The stored label is set even if it is not among the options, since a ComboBox value
			// need not be one of its items.
			themeComboBox.setValue(themeShape.getThemeLabel());
			themeText.setText(themeShape.getThemeText());
		} else {
			// With no shape bound, both handlers skip writing, so blanking the controls only
			// clears the view.
			themeComboBox.setValue("");
			themeText.setText("");
		}
		
		dirtyListener.setFireDirty();
	}
	
	public void setPaneVisible(boolean visible) {
		this.setManaged(visible);
		this.setVisible(visible);
	}

}
