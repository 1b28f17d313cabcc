/*
 * Builds a scrollable form of a character's base traits: sex, a type choice, race, reference
 * character, public and hidden face, and birth and death dates. The only value kept in a field is
 * the sex, which the radio buttons' actions write into it. load stores the given character model
 * between setEnable(false) and setEnable(true).
 */
package co.weldebex.editor.series.character;

import co.weldebex.dao.series.character.CharacterModel;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.RadioButton;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;

import utility.node.common.DateTimeBox;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;

/**
 * Unlike CharProductPage, this page keeps the series name, which it passes to each date box.
 */
public class CharacterBaseViewPage extends EditorPage {

	/** シリーズ名 */
	private String seriesName;
	/** キャラクタ情報 */
	private CharacterModel characterModel;
	/** 性別 */
	private String sex;

	/**
	 * The series name is stored before initial runs, because the date boxes need it there.
	 */
	public CharacterBaseViewPage(IWindow window, String seriesName) {
		super(window);
		this.seriesName = seriesName;
	}

	@Override
	public Node initial() {

		// The content box has a preferred size of 1150 by 770, and the scroll pane scrolls when
		// its view is smaller than that.
		ScrollPane root = new ScrollPane();
		VBox vBox = new VBox();
		root.setContent(vBox);
		vBox.setPadding(new Insets(10, 15, 10, 30));
		vBox.setPrefWidth(1150);
		vBox.setPrefHeight(770);

		HBox hBox;
		{
			//////////
			//// 性別
			hBox = new HBox();
			vBox.getChildren().add(hBox);
			hBox.setAlignment(Pos.CENTER_LEFT);
			{
				hBox.setSpacing(10);
				Label label = new Label("性別：");
				hBox.getChildren().add(label);
				{
					// The toggle group makes the three buttons exclusive. The first button starts
					// selected, but sex stays null until one of the buttons fires its action.
					ToggleGroup group = new ToggleGroup();
					RadioButton radioButton = new RadioButton("男性");
					radioButton.setToggleGroup(group);
					radioButton.setSelected(true);
					hBox.getChildren().add(radioButton);
					radioButton = new RadioButton("女性");
					radioButton.setToggleGroup(group);
					hBox.getChildren().add(radioButton);
					radioButton = new RadioButton("その他");
					radioButton.setToggleGroup(group);
					hBox.getChildren().add(radioButton);

					// 先頭の子要素はラベルのため、ラジオボタンは1番目から
					radioButton = (RadioButton) hBox.getChildren().get(1);
					radioButton.setOnAction(e -> {
						this.sex = "男性";
					});
					radioButton = (RadioButton) hBox.getChildren().get(2);
					radioButton.setOnAction(e -> {
						this.sex = "女性";
					});
					radioButton = (RadioButton) hBox.getChildren().get(3);
					radioButton.setOnAction(e -> {
						this.sex = "その他";
					});
				}
			}
		}

		{
			//////////
			//// タイプ
			hBox = new HBox();
			vBox.getChildren().add(hBox);
			hBox.setAlignment(Pos.CENTER_LEFT);
			{
				hBox.setSpacing(10);
				Label label = new Label("タイプ：");
				hBox.getChildren().add(label);
				{
					// The first option is an empty string, so the box can show no type.
					ObservableList<String> options =
							FXCollections.observableArrayList(
									"",
									"英雄",
									"ヒロイン",
									"凡人",
									"負け犬",
									"アンチヒーロー",
									"罪深き者",
									"救いがたい悪人");
					ComboBox<String> typeItems = new ComboBox<String>(options);
					typeItems.setMinWidth(200);
					hBox.getChildren().add(typeItems);
				}
			}
		}
		{
			//////////
			//// 種族
			hBox = new HBox();
			vBox.getChildren().add(hBox);
			hBox.setAlignment(Pos.CENTER_LEFT);
			hBox.setSpacing(10);
			{
				Label label = new Label("種族：");
				// A preferred width of 200 lines up the labels of this row and the rows below it;
				// the sex and type rows do not set one.
				label.setPrefWidth(200);
				hBox.getChildren().add(label);
			}
			{
				TextField textField = new TextField();
				textField.setPrefWidth(500);
				hBox.getChildren().add(textField);
			}
		}
		{
			//////////
			//// 参考キャラ
			hBox = new HBox();
			vBox.getChildren().add(hBox);
			hBox.setAlignment(Pos.CENTER_LEFT);
			hBox.setSpacing(10);
			{
				Label label = new Label("参考キャラ：");
				label.setPrefWidth(200);
				hBox.getChildren().add(label);
			}
			{
				TextField textField = new TextField();
				textField.setPrefWidth(500);
				hBox.getChildren().add(textField);
			}
		}
		{
			//////////
			//// 表の顔
			hBox = new HBox();
			vBox.getChildren().add(hBox);
			hBox.setAlignment(Pos.CENTER_LEFT);
			hBox.setSpacing(10);
			{
				Label label = new Label("表の顔：");
				label.setPrefWidth(200);
				hBox.getChildren().add(label);
			}
			{
				TextField textField = new TextField();
				textField.setPrefWidth(500);
				hBox.getChildren().add(textField);
			}
		}
		{
			//////////
			//// 裏の顔
			hBox = new HBox();
			vBox.getChildren().add(hBox);
			hBox.setAlignment(Pos.CENTER_LEFT);
			hBox.setSpacing(10);
			{
				Label label = new Label("裏の顔：");
				label.setPrefWidth(200);
				hBox.getChildren().add(label);
			}
			{
				TextField textField = new TextField();
				textField.setPrefWidth(500);
				hBox.getChildren().add(textField);
			}
		}
		{
			//////////
			//// 誕生日
			hBox = new HBox();
			vBox.getChildren().add(hBox);
			hBox.setAlignment(Pos.CENTER_LEFT);
			hBox.setSpacing(10);
			{
				Label label = new Label("誕生日：");
				label.setPrefWidth(200);
				hBox.getChildren().add(label);
			}
			{
				// Each date box gets the page's dirtyListener and the series name, and its node,
				// not the box itself, is added to the row.
				DateTimeBox dateTimeBox = new DateTimeBox(this.dirtyListener, this.seriesName, true, true, true, true,
						true);
				hBox.getChildren().add(dateTimeBox.getNode());
			}
		}
		{
			//////////
			//// 死亡日
			hBox = new HBox();
			vBox.getChildren().add(hBox);
			hBox.setAlignment(Pos.CENTER_LEFT);
			hBox.setSpacing(10);
			{
				Label label = new Label("死亡日：");
				label.setPrefWidth(200);
				hBox.getChildren().add(label);
			}
			{
				DateTimeBox dateTimeBox = new DateTimeBox(this.dirtyListener, this.seriesName, true, true, true, true,
						true);
				hBox.getChildren().add(dateTimeBox.getNode());
			}
		}
		//// TODO::気が向いたら実装

		return root;
	}

	@Override
	public void setDirtyListener() {
		//// TODO::気が向いたら実装
	}

	/**
	 * 表示内容をロードします
	 * 
	 * @param character 表示するキャラクタモデル
	 */
	public void load(CharacterModel character) {
		// Only the model reference is stored here; none of the controls are filled from it.
		this.setEnable(false);
		this.characterModel = character;
		this.setEnable(true);
	}

	/**
	 * 表示内容を保存します
	 */
	public void save() {
		//// TODO::気が向いたら実装
	}

}
