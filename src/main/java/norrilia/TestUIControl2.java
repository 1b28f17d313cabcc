/*
 * Builds one demonstration window in which a VBox stacks a menu bar, toolbar, tab pane, split
 * pane, pagination, tree, accordion, HTML editor, text area and web view, in the order `start`
 * calls their factory methods. The methods share no fields. Each returns a freshly built node, and
 * each attaches its own listeners, which only print to standard output. A context menu built once
 * in `start` is reopened at the pointer for every mouse click that reaches the VBox. `main` sets a
 * rendering property before `launch` hands control to `start` on the JavaFX thread.
 */
package norrilia;

import java.io.File;

import javafx.application.Application;
import javafx.event.ActionEvent;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.SubScene;
import javafx.scene.control.Accordion;
import javafx.scene.control.Button;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.Pagination;
import javafx.scene.control.RadioMenuItem;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.SplitPane;
import javafx.scene.control.Tab;
import javafx.scene.control.TabPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TitledPane;
import javafx.scene.control.ToggleGroup;
import javafx.scene.control.ToolBar;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.StackPane;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.web.HTMLEditor;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;
import javafx.stage.Stage;

public class TestUIControl2 extends Application{

	public static void main(String[] args){
		// This must be set before `launch` starts the toolkit; false turns off LCD subpixel text
		// rendering in Prism so text uses grayscale antialiasing.
		System.setProperty("prism.lcdtext", "false");
		launch(args);
	}

	@Override
	public void start(Stage primaryStage) throws Exception{
		// 2.0 is the vertical gap in pixels between sections, and the order of the `add` calls
		// below is the top-to-bottom order on screen.
		VBox box = new VBox(2.0);
		box.getChildren().add(createMenu());
		//ポップアップメニュー作成
		ContextMenu popupMenu = createPopupMenu();
		//マウスクリックした際のイベントを設定
		box.addEventHandler(MouseEvent.MOUSE_CLICKED, event -> popupMenu.show(primaryStage, event.getScreenX(), event.getScreenY()));
		box.getChildren().add(createToolBar());
		box.getChildren().add(createTabPane());
		box.getChildren().add(createSplitPane());
		box.getChildren().add(createPagination());
		box.getChildren().add(createTreeView());
		box.getChildren().add(createTitledPane());
		
		box.getChildren().add(createHTMLEditor());
		box.getChildren().add(createTextEditor());
		
		box.getChildren().add(createWebView());
		// The scene is 500 by 700 pixels with its fill parsed from the hex string, and the VBox is
		// placed directly in it without any scrolling container.
		primaryStage.setScene(new Scene(box, 500, 700, Color.web("9FCC7F")));
		primaryStage.show();
	}
	//MenuBarの作成
	public Node createMenu(){
		//MenuBar生成
		MenuBar menubar = new MenuBar();
		
		//ImageViewの作成 MenuItemにはImageViewを設定したものを使う
		Image img = new Image(new File("img/chara_one.png").toURI().toString());
		// The image path is resolved against the process working directory, so the img folder must
		// sit in the directory the program is launched from.
		ImageView imgView = new ImageView(img);
		//imageviewのサイズ変更
		imgView.setFitWidth(15);
		// Setting both fit sizes to 15 draws the graphic at 15 by 15 pixels without changing the
		// loaded image.
		imgView.setFitHeight(15);
		//Menu1 Imageviewをセット
		Menu menu1 = new Menu("File",imgView);
		//アイテム作成
		MenuItem menuItem1 = new MenuItem("New");
		// Save is disabled below, so its action handler cannot run while it stays disabled.
		MenuItem menuItem2 = new MenuItem("Save");
		//セパレータ
		SeparatorMenuItem separator = new SeparatorMenuItem();
		MenuItem menuItem3 = new MenuItem("Close");
		
		//アイテムを使用不可にする
		menuItem2.setDisable(true);
		//アイテムをMenu1に追加
		menu1.getItems().addAll(menuItem1, menuItem2, separator, menuItem3);
		
		//Menu2作成 1段の構成だけじゃなく2段の構成も作れる
		Menu menu2 = new Menu("Edit");
		//Menu2用のアイテム作成
		CheckMenuItem menuitem1 = new CheckMenuItem("check1"); //チェックボタン有り
		// Check items toggle independently of each other, and each one's listener prints its new
		// boolean state.
		CheckMenuItem menuitem2 = new CheckMenuItem("check2");
		
		menu2.getItems().addAll(menuitem1, menuitem2);
		
		//Menu3作成
		Menu menu3 = new Menu("ViewMode");
		//Menu3用のアイテム作成
		RadioMenuItem menuItem5 = new RadioMenuItem("radio1");//ラジオボタン有り
		RadioMenuItem menuItem6 = new RadioMenuItem("radio2");
		//グループ作成
		ToggleGroup group = new ToggleGroup();
		//ユーザーデータをセット
		menuItem5.setUserData("radio1が選択されました");
		// The user data holds the message that the group listener prints when this item becomes
		// selected.
		menuItem6.setUserData("radio2が選択されました");
		//グループにセット
		menuItem5.setToggleGroup(group);
		// Sharing one ToggleGroup makes the two radio items mutually exclusive.
		menuItem6.setToggleGroup(group);
		
		menu3.getItems().addAll(menuItem5, menuItem6);
		
		//各メニューアイテムにイベントを設定
		menuItem1.addEventHandler(ActionEvent.ACTION, (ActionEvent ae) -> System.out.println(menuItem1.getText()));
		menuItem2.addEventHandler(ActionEvent.ACTION, (ActionEvent ae) -> System.out.println(menuItem2.getText()));
		menuItem3.addEventHandler(ActionEvent.ACTION, (ActionEvent ae) -> System.out.println(menuItem3.getText()));
		
		menuitem1.selectedProperty().addListener((o, oldV, newV) -> System.out.println("check1:" + newV));
		menuitem2.selectedProperty().addListener((o, oldV, newV) -> System.out.println("check2:" + newV));
		
		// The listener reads the group's selection rather than newV, and the selected toggle can
		// be null when cleared, which prints an empty string instead of failing.
		group.selectedToggleProperty().addListener((o, oldV, newV) -> System.out.println("radio:" + (group.getSelectedToggle() == null ? "" : group.getSelectedToggle().getUserData())));;
		//メニューバーにメニューを追加
		menubar.getMenus().addAll(menu1,menu2,menu3);
		return menubar;
	}
	
	//ポップアップメニューアイテムの作成
	public ContextMenu createPopupMenu(){
		ContextMenu popupMenu = new ContextMenu();
		//メニューの作成
		Menu menu = new Menu("poupp1");
		//メニューアイテムの作成
		MenuItem menu1Item1 = new MenuItem("popup1_1");
		MenuItem menu1Item2 = new MenuItem("popup1_2");
		SeparatorMenuItem separator = new SeparatorMenuItem();
		MenuItem menu1Item3 = new MenuItem("popup1_3");
		
		//アイテムセット
		menu1Item2.setDisable(true);
		menu.getItems().addAll(menu1Item1 , menu1Item2, separator, menu1Item3);
		
		// The context menu holds a single submenu, so its items appear one level below the popup.
		popupMenu.getItems().addAll(menu);
		
		//イベントセット
		menu1Item1.addEventHandler(ActionEvent.ACTION, (ActionEvent ae) -> System.out.println("popup:" + menu1Item1.getText()));
		// Only popup1_1 prints when chosen, and popup1_2 is disabled.
		return popupMenu;
	}
	
	/**
	 * クリックボタンが並ぶツールバーの作成
	 */
	public Node createToolBar(){
		//ToolBar生成
		ToolBar toolbar = new ToolBar();
		//ImageViewの生成 イメージをファイルから読み込む場合
		Image image = new Image(new File("img/chara_one.png").toURI().toString());
		//ImageView
		ImageView imageview = new ImageView(image);
		//リサイズ
		imageview.setFitWidth(15);
		// A second Image instance is loaded from the same relative path as the menu icon.
		imageview.setFitHeight(15);
		
		//Button 
		Button button1 = new Button("new");
		Button button2 = new Button("open");
		Button button3 = new Button("save");
		// Empty text plus a graphic gives an icon-only button, and only button1 receives an action
		// handler.
		Button button4 = new Button("", imageview); //ImageViewをグラフィックとしてセット
		
		//アイテムとしてツールバーに追加
		toolbar.getItems().addAll(button1, button2, button3, button4);
		//イベント設定
		button1.addEventHandler(ActionEvent.ACTION, (ActionEvent ae) -> System.out.println("toolbar : " + button1.getText()));
		
		return toolbar;
	}
	
	/**
	 * タブ構成のコンテンツ
	 */
	public Node createTabPane(){
		TabPane tabpane = new TabPane();
		
		//タブ生成
		Tab tab1 = new Tab();
		tab1.setText("タブ１");
		tab1.setContent(new Label("タブ１です"));
		
		Tab tab2 = new Tab();
		tab2.setText("タブ２");
		tab2.setContent(new Label("タブ２です"));
		
		//追加
		tabpane.getTabs().addAll(tab1, tab2);
		
		return tabpane;
	}
	
	/**
	 * 2カラムコンテンツ
	 */
	public Node createSplitPane(){
		SplitPane splitPane = new SplitPane();
	
		//分割する片方の画面を作成
		StackPane leftPane = new StackPane();
		//ラベル
		Label label1 = new Label("ラベル１です");
		//ラベルをleftPanelにセット
		leftPane.getChildren().add(label1);
		
		StackPane rightPane = new StackPane();
		Label label2 = new Label("ラベル２です");
		rightPane.getChildren().add(label2);
		
		//分割画面をセット
		splitPane.getItems().addAll(leftPane, rightPane);
		//分割位置を% 指定 0.4を設定すれば40%の位置に境目が設定される
		splitPane.setDividerPositions(0.3f);
		// A divider position of 0.3 gives the left pane about 30 percent of the width, roughly 150
		// of 500 pixels.
		return splitPane;
	}
	
	/**
	 * ページネーションの作成 EXCELのシートみたいに複数ページがある ページと紐づけるラベルを動的にセットできる
	 */
	public Node createPagination(){
		//ページの数を設定 12ページ
		Pagination pagination = new Pagination(12, 1);
		
		//ページネーションにラベル追加
		for(int i = 0; i < 12; i++){
			// Pagination calls the factory with the zero-based page index whenever a page is
			// shown, so the initial index 1 shows ページ番号＝1 while the indicator marks the second
			// page.
			pagination.setPageFactory((pageNo) -> new Label("ページ番号＝" + pageNo));
		}
		return pagination;
	}
	
	/**
	 * ツリーコンポーネント
	 */
	public Node createTreeView(){
		TreeView treeview = new TreeView();
		//ルート要素作成
		TreeItem item = new TreeItem("ルート");
		//展開状態で構築
		item.setExpanded(true);
		//ルートをセット
		treeview.setRoot(item);
		//子要素を作成
		TreeItem item1 = new TreeItem("項目1");
		item1.setExpanded(true);
		for(int i = 0; i < 3; i++){
			TreeItem item_one = new TreeItem("項目1-" + i);
			item_one.setExpanded(true);
			item1.getChildren().addAll(item_one);
		}
		// Unlike item1, item2 is left collapsed, so its children 項目2-0 and 項目2-1 appear only after
		// the user expands it.
		TreeItem item2 = new TreeItem("項目2");
		for(int i = 0; i < 2; i++){
			TreeItem item_2 = new TreeItem("項目2-" + i);
			item2.getChildren().addAll(item_2);
		}
		// Both branches go under the root, which was expanded earlier, so they are visible at
		// start.
		treeview.getRoot().getChildren().addAll(item1, item2);
		
		//選択時のイベント
		treeview.getSelectionModel().selectedItemProperty().addListener((o, oldV, newV) -> System.out.println("TreeView:" + treeview.getSelectionModel().getSelectedItem()));;
		// The selection listener prints the model's current item, which can be null when the
		// selection is cleared.
		return treeview;
	}
	
	/**
	 * タイトルを表示させて展開して表示させるコンポーネント Accordionを親コンポーネントとして指定
	 */
	public Node createTitledPane(){
		// An Accordion keeps at most one TitledPane expanded at a time, and the panes start
		// collapsed.
		Accordion panel = new Accordion();
		
		for(int i = 0; i < 3; i++){
			String title = "タイトル" + i;
			Label label = new Label("ラベル" + i);
			// Title and content share the loop index, so for example i equal to 2 gives タイトル2 over
			// ラベル2.
			TitledPane titledPane = new TitledPane(title, label);
			panel.getPanes().add(titledPane);
		}	
		return panel;
	}
	
	/**
	 * HTMLEditor
	 */
	public Node createHTMLEditor(){
		VBox box = new VBox();
		HTMLEditor editor = new HTMLEditor();
		//サイズ指定
		SubScene scene = new SubScene(editor, 500, 150);
		
		// The SubScene above fixes the editor at 500 by 150 pixels regardless of how the VBox lays
		// out its children.
		Button button = new Button("HTML取得");
		
		//ボックスに追加
		box.getChildren().addAll(scene, button);
		
		//イベント追加
		button.addEventHandler(ActionEvent.ACTION, (ActionEvent e) -> System.out.println("HTML Editor:" + editor.getHtmlText()));
		
		// Each button click prints the editor's current content as HTML markup.
		return box;
	}
	
	/**
	 * テキストエディタ
	 */
	public Node createTextEditor(){
		VBox box = new VBox();
		//テキストエディタ
		TextArea edit = new TextArea();
		//サイズ指定
		SubScene scene = new SubScene(edit, 500, 150);
		
		// The text area has no listener, and nothing reads its text.
		box.getChildren().addAll(scene);
		
		return box;
	}
	
	/**
	 * WebView
	 */
	public Node createWebView(){
		WebView view = new WebView();
		
		WebEngine engine = view.getEngine();
		
		// `load` fetches the page in the background and returns at once, so the view is added
		// before its content arrives and needs network access to show anything.
		engine.load("http://blog.example/");
		
		return view;
	}
}
