package co.weldebex.editor.scenario.scene;

import co.weldebex.dao.scenario.scene.SceneModel;
import co.weldebex.dao.scenario.scene.SceneScriptModel;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleButton;
import javafx.scene.control.ToggleGroup;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.stage.Modality;

import utility.Utility;
import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

/**
 * シーンスクリプトページ
 *
 */
public class SceneScriptPage extends EditorPage {

	//エディタのデータ
	private SceneModel sceneModel;

	//ノード
	private Label timeLabel;
	private TextField comment_field;
	private TextArea mainTextArea;
	private TextArea todoTextArea;
	private Label helpLabel;

	/**
	 * Stays true until load has run. While it is true, switching versions in the combo box does
	 * not call fireDirty, so selecting versions during setup does not mark the page as changed.
	 */
	private boolean startFlag = true;

	private ComboBox<String> verComboBox;
	private ObservableList<String> verOptions;
	private Button commitButton;
	private Button copyButton;
	private Button deletButton;
	private Label charCount;

	/**
	 * List order sets the version numbers shown in the combo box: index i is shown as the label
	 * i+1.
	 */
	private ArrayList<MyDomain> versionlist = new ArrayList<>();
	/**
	 * Zero-based index into versionlist of the shown version; the combo listener derives it from
	 * the selected label minus one.
	 */
	private int selectDomainVer = 0;
	/**
	 * The version the fields are bound to; currentUpdate writes into this object, so edits reach
	 * versionlist only while it is the same instance held there.
	 */
	private MyDomain selectModel = new MyDomain();

	/**
	 * Set by the text listeners and cleared after each version switch; currentUpdate uses it to
	 * decide whether to restamp the version's time.
	 */
	private boolean currentDirty = false;

	public SceneScriptPage(IWindow iWindow) {
		super(iWindow);
	}

	@Override
	public Node initial() {
		OneColumnLayout oneColumnLayout = new OneColumnLayout();

		//ボタンノード作成
		oneColumnLayout.addContent( setButtonNode() );

		//コメント入力フィールド
		HBox hBox = new HBox();
		hBox.setAlignment(Pos.CENTER_LEFT);
		Label l = new Label( "コメント：");
		hBox.getChildren().add(l);
		comment_field = new TextField();
		HBox.setHgrow(comment_field, Priority.ALWAYS);		//拡張設定
		hBox.getChildren().add(comment_field);
		oneColumnLayout.addContent( hBox );

		//予定作業
		CustomTitlePane yoteiTitlePane = new CustomTitlePane("予定作業");
		yoteiTitlePane.setExpanded(false);		//閉じた状態
		yoteiTitlePane.setPrefHeight( 100 );	//高さ
		yoteiTitlePane.setMinHeight( 100 );
		oneColumnLayout.addContent( yoteiTitlePane );
		todoTextArea = new TextArea();
		todoTextArea.setPrefHeight( 100 );
		yoteiTitlePane.addContent( todoTextArea );

		//メインテキストエリア
		CustomTitlePane mainTitlePane = new CustomTitlePane( "テキスト" );
		mainTitlePane.setCollapsible(false);
		oneColumnLayout.addContent( mainTitlePane );
		//helpLabel
		helpLabel = new Label("説明：　『//』を先頭にすることでコメント化できます\n" +
							"　　　　セリフには「の前に名前をいれてください\n" +
							"　　　　原稿コピー時にコメントと名前は除外できます");
		// An unmanaged label takes no layout space; the help toggle switches it to managed.
		helpLabel.setManaged(false);
		mainTitlePane.addContent( helpLabel );
		//テキストエリアの作成
		mainTextArea = mainTitlePane.createTextArea();

		//初期状態（最新）の作成
		MyDomain initData = new MyDomain();
		initData.setUuid(Utility.getUUID( 5 ));
		LocalDateTime data = LocalDateTime.now();
		initData.setTimeStr( DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm").format(data) );
		versionlist.add(initData);
		setData( initData );

		//バージョン配列作成
		verOptions.clear();
		for (int i = 0 ; i < versionlist.size() ; i++){
			verOptions.add( Integer.toString(i+1) );
		}
		// Selects the last label, which is "1" when only the seed version exists.
		selectDomainVer = versionlist.size()-1;
		verComboBox.setValue( verOptions.get(selectDomainVer) );

		return oneColumnLayout;
	}

	/*
	 * ボタンノード作成
	 */
	private Node setButtonNode(){
		//ボタンノード作成
		HBox hBox = new HBox();
		hBox.setAlignment(Pos.CENTER_LEFT);
		hBox.setSpacing(3);
		Label l = new Label("バージョン：");
		hBox.getChildren().add(l);
		//バージョンリスト
		verOptions = FXCollections.observableArrayList( );
		verComboBox = new ComboBox(verOptions);
		verComboBox.setMinWidth(50);
		hBox.getChildren().add(verComboBox);
		//リスト選択リスナー
		verComboBox.getSelectionModel().selectedItemProperty().addListener(
				(ov, old_val, new_val) -> {
					// The swap runs only when the combo box has a value, because an empty value
					// has no label to parse.
					if (verComboBox.getValue() != null) {
						// For example, the label "3" gives index 2.
						selectDomainVer = Integer.parseInt( verComboBox.getValue() ) -1;
						if(isEnable()){
							//前の編集を一度保存
							setEnable(false);
							// The fields are saved into the old selectModel before it is
							// reassigned; doing this after the reassignment would copy the old
							// version's text into the newly chosen one.
							currentUpdate();
							clearData();
							//選択バージョンの表示
							selectModel = versionlist.get( selectDomainVer );
							setData( selectModel );
							setEnable(true);
							//ダーティ発火
							if(!startFlag){
								fireDirty();
							}
						}
					}
					// Runs on every selection change, so the text events fired by setData during
					// the swap do not leave the version flagged as edited.
					currentDirty = false;
				});

		timeLabel = new Label();
		hBox.getChildren().add(timeLabel);

		//アップデートボタン
		commitButton = new Button("新しいバージョンの作成");
		hBox.getChildren().add(commitButton);
		commitButton.setOnAction( ev -> {
			// isProductVersion receives the current version count; when it returns false, an
			// information dialog is shown and no version is added.
			if ( ! Utility.isProductVersion(verOptions.size())){
				Alert alert = new Alert(Alert.AlertType.INFORMATION);
		         alert.initOwner(hBox.getScene().getWindow());
		         alert.initModality(Modality.WINDOW_MODAL);
		         alert.setTitle("確認");
		         alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
		         alert.showAndWait();
		         return;
			}

			//前の編集を一度保存
			currentUpdate();
			clearData();

			//新しく追加
			MyDomain data = new MyDomain();
			data.setUuid(Utility.getUUID( 5 ));
			LocalDateTime d = LocalDateTime.now();
			data.setTimeStr( DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm").format(d) );
			versionlist.add(data);
			setData( data );

			//バージョン配列作成
			verOptions.clear();
			for (int i = 0 ; i < versionlist.size() ; i++){
				verOptions.add( Integer.toString(i+1) );
			}
			selectDomainVer = versionlist.size()-1;
			// Setting the combo value to the new last label also triggers the selection listener,
			// which binds that same new version again.
			verComboBox.setValue( verOptions.get(selectDomainVer) );
			currentDirty = false;
		});

		//コピーしてアップデートボタン
		copyButton = new Button("コピーして新しいバージョンの作成");
		hBox.getChildren().add(copyButton);
		copyButton.setOnAction( ev -> {
			if ( ! Utility.isProductVersion(verOptions.size())){
				Alert alert = new Alert(Alert.AlertType.INFORMATION);
		         alert.initOwner(hBox.getScene().getWindow());
		         alert.initModality(Modality.WINDOW_MODAL);
		         alert.setTitle("確認");
		         alert.setContentText("ライセンスキーが登録されていないため制限がかかっています");
		         alert.showAndWait();
		         return;
			}

			//前の編集を一度保存
			currentUpdate();
			String copy = mainTextArea.getText();
			clearData();

			//新しく追加
			MyDomain data = new MyDomain();
			data.setUuid(Utility.getUUID( 5 ));
			LocalDateTime d = LocalDateTime.now();
			data.setTimeStr( DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm").format(d) );
			data.setText(copy);
			versionlist.add(data);
			setData( data );

			//バージョン配列作成
			verOptions.clear();
			for (int i = 0 ; i < versionlist.size() ; i++){
				verOptions.add( Integer.toString(i+1) );
			}
			selectDomainVer = versionlist.size()-1;
			verComboBox.setValue( verOptions.get(selectDomainVer) );
			currentDirty = false;
		});

		//削除ボタン
		deletButton = new Button("バージョンの削除");
		hBox.getChildren().add(deletButton);
		deletButton.setOnAction( ev -> {
			// The last remaining version cannot be deleted. After a removal the selection moves to
			// the final version: deleting index 1 of three leaves two versions, with
			// selectDomainVer set to 1 and the combo set to "2".
			if(versionlist.size()>1){
				//削除
				versionlist.remove(selectDomainVer);
				//バージョン配列作成
				verOptions.clear();
				for (int i = 0 ; i < versionlist.size() ; i++){
					verOptions.add( Integer.toString(i+1) );
				}
				selectDomainVer = versionlist.size()-1;
				verComboBox.setValue( verOptions.get(selectDomainVer) );
			}
			currentDirty = false;
		});


		//スペーサー
		Region spacerRegion = new Region();
	    HBox.setHgrow(spacerRegion, Priority.ALWAYS);
	    hBox.getChildren().add(spacerRegion);

		//文字カウントラベル
	    charCount = new Label();
	    hBox.getChildren().add(charCount);

		//helpボタン
		ToggleButton helpButton = new ToggleButton("説明");
		ToggleGroup hgroup = new ToggleGroup();
		helpButton.setToggleGroup(hgroup);
		hBox.getChildren().add(helpButton);
		//リスナー
		hgroup.selectedToggleProperty().addListener(
			(ov, old_val, new_val) -> {
				if (helpButton.isSelected()){
					helpLabel.setManaged(true);
				}else{
					helpLabel.setManaged(false);
				}
			});

		return hBox;
	}

	/*
	 * カレントの情報を選択モデルに更新
	 */
	private void currentUpdate(){
		//選択モデルの更新
		selectModel.setComment( comment_field.getText() );
		selectModel.setTodo( todoTextArea.getText() );
		selectModel.setText( mainTextArea.getText() );
		//時間更新
		if(currentDirty){
			LocalDateTime d = LocalDateTime.now();
			String time = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm").format(d);
			selectModel.setTimeStr(time);
		}

		//文字数ラベルの更新
		mainStrCount();
	}

	/*
	 * バインドデータの割り当て
	 */
	public void setData(MyDomain _model){
		// A null model is not bound to the fields, but selectModel still becomes null.
		selectModel = _model;
		if(selectModel != null){
			//バインドデータの割り当て
			timeLabel.setText( selectModel.getTimeStr() );
			comment_field.setText( selectModel.getComment() );
			todoTextArea.setText( selectModel.getTodo() );
			mainTextArea.setText( selectModel.getText() );

			//文字数ラベルの更新
			mainStrCount();
		}
	}

	/*
	 * データの削除
	 */
	public void clearData(){
		//バインドデータの解除
		timeLabel.setText( "" );
		comment_field.setText( "" );
		todoTextArea.setText( "" );
		mainTextArea.setText( "" );

		// Set last so that the count label ends blank even if the main text listener has just
		// recounted the cleared area.
		charCount.setText("");
	}

	/*
	 * 変更を通知させる
	 */
	@Override
	public void setDirtyListener(){
		//リスナー
		comment_field.textProperty().addListener( (observable, oldValue, newValue) -> {
			currentDirty = true;
			fireDirty();
		});
		todoTextArea.textProperty().addListener( (observable, oldValue, newValue) -> {
			currentDirty = true;
			fireDirty();
		});
		mainTextArea.textProperty().addListener( (observable, oldValue, newValue) -> {
			//文字数ラベルの更新
			mainStrCount();
			currentDirty = true;
			fireDirty();
		});
	}

	/*
	 * モデルからの読み込み
	 */
	public void load(SceneModel sm){
		//モデル変更のため変更監視とめる
		setEnable(false);
		//エディタのデータからモデルを作成
		sceneModel = sm;
		// An empty script map leaves the current version list unchanged.
		if(sceneModel.getScriptItemList().size()>0){
			versionlist.clear();
			for(var entry: sceneModel.getScriptItemList().entrySet() ){
				MyDomain domain = new MyDomain();
				domain.setUuid( entry.getKey() );
				domain.setTimeStr( entry.getValue().getSaveTime() );
				domain.setComment( entry.getValue().getComment() );
				domain.setTodo( entry.getValue().getTodo() );
				domain.setText( entry.getValue().getSceneText() );
				versionlist.add(domain);
			}
			//選択バージョンの変更
			for(int i = 0, s = versionlist.size() ; i < s ; i++){
				if ( versionlist.get(i).getUuid().equals( sceneModel.getCurrentScript() ) ){
					selectDomainVer = i;
					break;
				}
			}
			//リストの更新
			verOptions.clear();
			for (int i = 0 ; i < versionlist.size() ; i++){
				verOptions.add( Integer.toString(i+1) );
			}
			// setData is called directly after this to bind the chosen version.
			verComboBox.setValue( verOptions.get(selectDomainVer) );
			//コントローラにセット
			setData( versionlist.get(selectDomainVer) );
			currentDirty = false;
		}

		//再度有効化
		setEnable(true);

		//スタートフラグのデアクティベート
		startFlag = false;
	}

	/*
	 * モデルへの保存
	 */
	public void save(){
		// Flushes the field contents into the selected version so that unsaved edits are included
		// in the map.
		currentUpdate();

		//保存内容の更新
		LinkedHashMap<String,SceneScriptModel> scriptList = new LinkedHashMap<>();
		for(MyDomain domain: versionlist){
			SceneScriptModel model = new SceneScriptModel();
			model.setUuid( domain.getUuid() );
			model.setSaveTime( domain.getTimeStr() );
			model.setComment( domain.getComment() );
			model.setTodo( domain.getTodo() );
			model.setSceneText( domain.getText() );
			scriptList.put( model.getUuid(), model);
		}
		sceneModel.setScriptItemList( scriptList );
		//選択項目の更新
		sceneModel.setCurrentScript( versionlist.get(selectDomainVer).getUuid() );
	}

	/*
	 * メインテキストエリアの文字数チェック
	 */
	public void mainStrCount(){
		// Newlines are removed before counting, so "ab\ncd" counts as 4. The length counts UTF-16
		// units, and "\r" is still counted.
		String str = mainTextArea.getText().replaceAll("\n", "");
		String l = str.length() + " 文字";
		charCount.setText( l );
	}


	/**
	 * One script version as held by the page. Its text fields default to empty strings, while uuid
	 * stays null until it is set.
	 */
	public class MyDomain{
	    private String uuid;
	    private String timeStr = "";
	    private String comment = "";
	    private String todo = "";
	    private String text = "";
	    public MyDomain() {
		}

	    public String getUuid() {
			return uuid;
		}

		public void setUuid(String uuid) {
			this.uuid = uuid;
		}

		public String getComment() {
			return comment;
		}

		public void setComment(String comment) {
			this.comment = comment;
		}

		public String getTodo() {
			return todo;
		}

		public void setTodo(String todo) {
			this.todo = todo;
		}

		public String getText() {
			return text;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getTimeStr() {
		  return timeStr;
		}

		public void setTimeStr(String timeStr) {
		  this.timeStr = timeStr;
		}
	  }
}
