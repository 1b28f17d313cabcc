/*
 * Renders one series in a ListView as a stacked name, last-update time and wrapped comment, and
 * offers a right-click menu to rename that series. The ListView reuses cells, so updateItem
 * refills the same three Text nodes for each item. Renaming asks for a name in a modal dialog and
 * moves the series folder in the workspace. It then rewrites the stored name and update time
 * through SeriesDAO, refreshes the owning SeriesPane and clears the central content.
 */
package co.weldebex.view.home;

import co.weldebex.dao.series.SeriesDAO;
import co.weldebex.dao.series.SeriesModel;
import co.weldebex.fantasia.ResourceManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Optional;

import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.Dialog;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.Text;
import javafx.util.Callback;

import utility.Utility;

public class SeriesCell extends ListCell<SeriesCellModel> {
  /**
   * The owning list pane, refreshed after any rename that passes the existence check.
   */
  private SeriesPane seriesPane;

  // セルの見た目
  private VBox cellContainer;
  private Text seriesName;
  private Text updateTime;
  private Text txtComment;

  /**
   * Guards the wrapping-width binding so it is made once per cell, on the first updateItem, rather
   * than on every update.
   */
  private boolean bound = false;
  // 右クリックメニュー
  private ContextMenu contextMenu;

  /**
   * コンストラクタ
   */
  public SeriesCell(SeriesPane seriesPane) {
    this.seriesPane = seriesPane;
    initComponent();
    initStyle();
    createContextMenu();
  }

  /**
   * スタイル初期設定
   */
  private void initStyle() {
    seriesName.setFont(new Font("System Bold", 18));
  }

  /**
   * コンポーネントを定義する
   */
  private void initComponent() {
    // リソースセル
    cellContainer = new VBox();

    // シリーズ名
    seriesName = new Text();
    VBox.setVgrow(seriesName, Priority.NEVER);

    // 最終更新日時
    updateTime = new Text();
    VBox.setVgrow(updateTime, Priority.NEVER);

    // コメント
    txtComment = new Text();
    // Only the comment may grow vertically; the name and time keep their natural height.
    VBox.setVgrow(txtComment, Priority.ALWAYS);

    cellContainer.getChildren().addAll(
        seriesName,
        updateTime,
        txtComment);
  }

  /**
   * 右クリックメニュー作成
   */
  private void createContextMenu() {
    // 右クリックメニュー
    contextMenu = new ContextMenu();

    // メニューアイテム（名前変更）
    MenuItem name = new MenuItem("　シリーズ名変更　");
    name.setOnAction(event -> {
      // カスタムダイアログ設定
      Optional<DialogData> result = displayDialog();
      // 作品名が入力されたら
      if (result.isPresent() && result.get().getName().length() > 0) {
        // 名前の重複を避けるため、まず存在チェック
        Path rename = Utility.getPath(ResourceManager.getInstance().getWorkspaceDir(), result.get().getName());
        // The target path is checked first so that a name already in use produces an alert; the
        // folder is moved only when nothing exists at the target path.
        if (Files.notExists(rename)) {
          // 対象ディレクトリ（変更前）名
          Path moveFrom = Utility.getPath(ResourceManager.getInstance().getWorkspaceDir(), seriesName.getText());
          // ディレクトリ名変更
          try {
            Files.move(moveFrom, rename);
          } catch (Exception e) {
            e.printStackTrace();
          }
          // データの値も変更
          try {
            LocalDateTime time = LocalDateTime.now();
            // Produces a 24-hour timestamp of year/month/day followed by hours:minutes.
            DateTimeFormatter df = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm");
            String nowTime = df.format(time);
            // The DAO is opened with the new name after the move, so the data is read and written
            // under the new name.
            SeriesDAO dao = new SeriesDAO(result.get().getName());
            SeriesModel value = dao.loadData();
            value.setSeriesName(result.get().getName());
            value.setUpdateTime(nowTime);
            dao.saveData(value);
          } catch (Exception e) {
            // 失敗したら戻す
            try {
              // If loading or saving fails, the folder is moved back so the directory name matches
              // the stored series name again.
              Files.move(rename, moveFrom);
            } catch (IOException e1) {
              e1.printStackTrace();
            }
            e.printStackTrace();
          }
          // リフレッシュ
          this.seriesPane.refresh();
          // 中央ペインもクリアーする
          ResourceManager.getInstance().clearCenterContent();
        } else {
          Alert alert = new Alert(Alert.AlertType.ERROR);
          alert.setTitle("エラー");
          // A null header leaves only the content text in the alert.
          alert.setHeaderText(null);
          alert.setContentText(result.get().getName() + "が、すでに存在するため、変更できませんでした。");
          alert.showAndWait();
        }
      }
    });
    contextMenu.getItems().add(name);
  }

  @Override
  protected void updateItem(SeriesCellModel item, boolean empty) {
    // This call must run first: the base ListCell records the item and its empty state before this
    // cell fills in its view.
    super.updateItem(item, empty);

    // コメントの折り返し幅をリストの幅にbindする
    if (!this.bound) {
      // Example: a 300-pixel-wide list wraps the comment at 275 pixels, and the binding tracks
      // later width changes.
      this.txtComment.wrappingWidthProperty().bind(this.getListView().widthProperty().subtract(25));
      this.bound = true;
    }

    // Empty cells drop the graphic and the menu, so a recycled blank row shows nothing and cannot
    // start a rename.
    if (empty) {
      setText(null);
      setGraphic(null);
      setContextMenu(null);
    } else {
      // Copies the current values once; later changes to the item's properties reach the cell only
      // on the next updateItem.
      this.seriesName.setText(item.seriesNameProperty().get());
      this.updateTime.setText(item.updateTimeProperty().get());
      this.txtComment.setText(item.commentProperty().get());
      this.setContextMenu(this.contextMenu);
      setGraphic(cellContainer);
    }
  }

  /**
   * 名前の変更用ダイアログ
   *
   * @return 名前の変更用ダイアログの結果
   */
  private Optional<DialogData> displayDialog() {
    // ダイアログ生成
    final Dialog<DialogData> dialog = new Dialog<>();

    // ダイアログ位置調整
    dialog.setX(ResourceManager.getInstance().getX() + 200);
    // Places the dialog 200 pixels right of and 300 pixels below the position ResourceManager
    // reports.
    dialog.setY(ResourceManager.getInstance().getY() + 300);
    dialog.setTitle("シリーズ名の変更");
    dialog.setHeaderText("シリーズ名を変更します。 \n新しいシリーズ名を入力してください。");
    dialog.setResizable(true);
    dialog.getDialogPane().setPrefSize(480, 320);

    // グリッド定義
    GridPane grid = new GridPane();
    grid.setAlignment(Pos.CENTER);
    grid.setHgap(10);
    grid.setVgap(10);
    grid.setPadding(new Insets(20, 35, 20, 35));

    dialog.getDialogPane().setContent(grid);

    // ダイアログコンポーネント定義
    Label seriesNameLabel = new Label("シリーズ名: ");
    final TextField seriesTextField = new TextField();
    // Deferred with runLater so that focus is requested once the dialog is showing, after
    // showAndWait below has started.
    Platform.runLater(() -> seriesTextField.requestFocus());
    seriesTextField.setPrefWidth(300);

    // ダイアログに配置
    grid.add(seriesNameLabel, 1, 1);
    grid.add(seriesTextField, 2, 1);

    // ボタンタイプ
    ButtonType cancel = new ButtonType("キャンセル", ButtonBar.ButtonData.CANCEL_CLOSE);
    ButtonType ok = new ButtonType("決定", ButtonBar.ButtonData.OK_DONE);

    dialog.getDialogPane().getButtonTypes().addAll(cancel, ok);

    dialog.setResultConverter(new Callback<ButtonType, DialogData>() {
      @Override
      public DialogData call(ButtonType b) {
        // Identity comparison works because ok is the same instance added to the dialog. Any other
        // button, or closing the dialog, gives null and therefore an empty Optional.
        if (b == ok) {
          return new DialogData(seriesTextField.getText());
        }
        return null;
      }
    });

    return dialog.showAndWait();
  }

  /**
   * ダイアログ用のデータ格納クラス
   *
   */
  private class DialogData {
    /**
     * Holds the raw text-field contents, which may be empty.
     */
    private String name;

    // コンストラクタ
    DialogData(String name) {
      this.name = name;
    }

    public String getName() {
      return this.name;
    }
  }
}
