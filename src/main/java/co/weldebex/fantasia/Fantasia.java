/*
 * Runs the main JavaFX window of the editor. On start it loads or creates a per-user settings
 * file, asks for the workspace directory through a wizard, and loads era data for each series
 * folder in that directory. It then builds a menu bar, a centre area and a bottom row of
 * navigation buttons. The centre swaps panes, keeps earlier ones in a bounded back stack and
 * tracks which pane to refresh. Every close goes through one handler, which asks for confirmation
 * when ResourceManager reports unsaved work and saves the settings before exiting.
 */
package co.weldebex.fantasia;

import co.weldebex.dao.fantasia.FantasiaDAO;
import co.weldebex.dao.fantasia.FantasiaModel;
import co.weldebex.dao.series.era.EraDAO;
import co.weldebex.dao.series.era.EraModel;
import co.weldebex.fantasia.wizard.WorkspaceWizard;
import co.weldebex.view.IViewPane;
import co.weldebex.view.home.SeriesPane;
import co.weldebex.view.home.error.ErrorPane;
import co.weldebex.view.home.history.HistoryViewPane;
import co.weldebex.view.home.view.ViewPane;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.control.Alert;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.Region;
import javafx.stage.Modality;
import javafx.stage.Stage;
import javafx.stage.WindowEvent;

import utility.Utility;
import utility.wizard.WizardManager;

public class Fantasia extends Application {

	public static void main(String[] args) {
		launch(args);
	}

	public static final String ID = "TaleEditor";
	private Stage primaryStage;
	private BorderPane root;
	/**
	 * Back stack of earlier centre nodes. Each push site drops the oldest entry once the stack
	 * holds more than 10, so it never holds more than 11 nodes.
	 */
	private ArrayList<Node> preCanvas = new ArrayList<Node>();
	/**
	 * Pane refreshed on navigation and by refreshViewPane. It is set to null while a history,
	 * viewer or alert pane is shown, and while it is null the next navigation pushes nothing onto
	 * preCanvas.
	 */
	private IViewPane currentViewPane;
	private SeriesPane homeCanvas;
	private Node historyCanvas;

	private String workspaceDir = "";
	private FantasiaDAO fantasiaDAO = null;
	private FantasiaModel fantasiaModel = null;

	/**
	 * Result of the unsaved-work dialog, written by its button handlers and read after showAndWait
	 * returns.
	 */
	private boolean closeFlag = false;

	@Override
	public void start(Stage primaryStage) {
		// Registered first so that ResourceManager can reach this instance before any pane is
		// built.
		ResourceManager.getInstance().setFantasia(this);
		this.primaryStage = primaryStage;
		try {
			// workspace 保存先ディレクトリ　設定
			createWorkspace(primaryStage);
			createEra();

			// Handles both the title-bar close and the menu's exit item, which fires the same
			// request; consuming the event keeps the window open.
			primaryStage.setOnCloseRequest(e -> {
				if (abortAction(e)) {
					// Only reached once closing is confirmed: editors are closed first, then their
					// history list is copied into the settings model and written back.
					ResourceManager.getInstance().closeEditors();

					try {
						fantasiaModel.setHistoryEditorList(ResourceManager.getInstance().getHistoryEditory());
						fantasiaDAO.saveData(fantasiaModel);
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					Platform.exit();
				} else {
					e.consume();
				}
			});

			primaryStage.setTitle(ID);
			primaryStage.setX(50);
			primaryStage.setY(50);
			// Mirrors the window position so that abortAction can place its dialog relative to it,
			// at 250, 350 for this start position.
			ResourceManager.getInstance().setX(50);
			ResourceManager.getInstance().setY(50);

			root = new BorderPane();

			Scene scene = new Scene(root, 350, 750);
			scene.getStylesheets().add(this.getClass().getResource("application.css").toExternalForm());

			root.setTop(new FantasiaMenu().createMenu());
			root.setBottom(createBottom());
			root.setCenter(createCenter());
			ResourceManager.getInstance().setHistoryEditor(fantasiaModel.getHistoryEditorList());

			primaryStage.setScene(scene);
			primaryStage.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads user.prop in a TaleEditor folder under the user's home, creating the folder, the file
	 * and a default model on first run, then opens the workspace wizard prefilled with the stored
	 * path. Cancelling the wizard, or choosing a path that is not a directory, ends the process;
	 * otherwise the choice goes to ResourceManager and is saved back to the settings file.
	 */
	private void createWorkspace(Stage stage) {
		final String userHome = System.getProperty("user.home");
		final String dirPath = userHome + File.separator + "TaleEditor";
		final Path propPath = Paths.get(dirPath + File.separator + "user.prop");
		final File file = new File(propPath.toString());
		try {
			if (!file.exists()) {
				Files.createDirectories(Paths.get(dirPath));
				Files.createFile(propPath);

				fantasiaDAO = new FantasiaDAO(propPath.toString());
				fantasiaDAO.saveData(new FantasiaModel());
			}
			// On first run the DAO was already created above, so this branch covers an existing
			// settings file.
			if (fantasiaDAO == null) {
				fantasiaDAO = new FantasiaDAO(propPath.toString());
			}
			fantasiaModel = fantasiaDAO.loadData();
			workspaceDir = fantasiaModel.getWorkspacePath();
		} catch (Exception e) {
			// A failed load falls back to an empty model, and workspaceDir keeps its initial value
			// for the wizard.
			fantasiaModel = new FantasiaModel();
			e.printStackTrace();
		}

		WorkspaceWizard wizard = new WorkspaceWizard(workspaceDir);
		WizardManager manager = new WizardManager(stage, wizard);
		int value = manager.open();
		if (value == WizardManager.OK) {
			try {
				workspaceDir = wizard.getWorkspaceDir();
				if (!Files.isDirectory(Paths.get(workspaceDir))) {
					throw new NoFileException();
				} else {
					ResourceManager.getInstance().setWorkspaceDir(workspaceDir);
				}
			} catch (NoFileException e) {
				e.printStackTrace();
				Alert alert = new Alert(Alert.AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText("ディレクトリが存在しません。\nディレクトリを作成し選択してください。");
				alert.showAndWait();
				System.exit(0);
			} catch (Exception e) {
				e.printStackTrace();
				Alert alert = new Alert(Alert.AlertType.ERROR);
				alert.setTitle("エラー");
				alert.setHeaderText(null);
				alert.setContentText("アクセス権がないためかワークスペースが作成できません。\nアクセス権を確認し再度実行してください。");
				alert.showAndWait();
				System.exit(0);
			}
		} else {
			System.exit(0);
		}

		try {
			fantasiaModel.setWorkspacePath(workspaceDir);
			fantasiaDAO.saveData(fantasiaModel);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads era models for every entry in the workspace directory except customKWD, reading each
	 * series' era/era.tree as comma-separated lines. A failure in one series is printed, and the
	 * loop moves on to the next series.
	 */
	private void createEra() {
		final String workspacePath = ResourceManager.getInstance().getWorkspaceDir();
		final String[] seriesList = new File(workspacePath).list();
		for (int i = 0; i < seriesList.length; i++) {
			if (seriesList[i].equals("customKWD")) {
				continue;
			}
			try {
				// 通常ファイル読み込み
				String seriesName = seriesList[i];
				List<String> list = Files.readAllLines(Utility.getPath(Utility.getSeriesPath(seriesName), "era", "era.tree"), Charset.forName("UTF-8"));
				for (String line : list) {
					// Limit -1 keeps trailing empty fields, so the last element is the final
					// column even when others are blank; for example, "u1,Name,,F" gives four
					// fields, with "F" last.
					final String[] split = line.split(",", -1);
					final String uuid = split[0];
					final String name = split[1];
					final String imageFilePath = split[2];
					final String fileExistence = split[split.length - 1];
					// An era model is loaded from disk and registered under the series name only
					// for lines whose last field is "F".
					if ("F".equals(fileExistence)) {
						EraModel model = new EraDAO(seriesName, uuid).loadData();
						ResourceManager.getInstance().setEra(seriesName, model);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the five navigation buttons. Every switch except Back pushes the current centre onto
	 * preCanvas, but only while currentViewPane is non-null, so history, viewer and alert panes
	 * are never recorded in the back stack.
	 */
	private Node createBottom() {
		HBox hbox = new HBox();
		hbox.setPadding(new Insets(10, 10, 10, 10));
		hbox.setSpacing(5);
		Button backButton = new Button("戻る");
		backButton.setAlignment(Pos.CENTER);
		backButton.setPrefWidth(200);
		backButton.setPrefHeight(50);
		backButton.setOnAction(e -> {
			// Pops the newest entry. A popped IViewPane becomes current and is refreshed; any
			// other node is shown as it is, and currentViewPane keeps its old value.
			if (0 < preCanvas.size()) {
				Node node = preCanvas.remove(preCanvas.size() - 1);
				if (node instanceof IViewPane) {
					currentViewPane = (IViewPane) node;
					currentViewPane.refresh();
				}
				root.setCenter(node);
			}
		});
		hbox.getChildren().add(backButton);

		Button homeButton = new Button("ホーム");
		homeButton.setAlignment(Pos.CENTER);
		homeButton.setPrefWidth(200);
		homeButton.setPrefHeight(50);
		homeButton.setOnAction(e -> {
			// Compares by uuid, so pressing Home while the home pane is shown does nothing and
			// does not grow the stack.
			final boolean check = root.getCenter() instanceof SeriesPane //
					&& ((SeriesPane) root.getCenter()).getUuid().equals(homeCanvas.getUuid());
			if (check) {
				// なにもしない
				return;
			}
			if (currentViewPane != null) {
				// Trimming before the add keeps the cap: with 11 entries, one is dropped and the
				// new one added, leaving 11.
				if (preCanvas.size() > 10) {
					preCanvas.remove(0);
				}
				preCanvas.add(root.getCenter());
			}

			if (homeCanvas instanceof IViewPane) {
				currentViewPane = homeCanvas;
				currentViewPane.refresh();
			}
			root.setCenter(homeCanvas);
		});
		hbox.getChildren().add(homeButton);

		Button historyButton = new Button("履歴");
		historyButton.setAlignment(Pos.CENTER);
		historyButton.setPrefWidth(200);
		historyButton.setPrefHeight(50);
		historyButton.setOnAction(e -> {
			HistoryViewPane historyViewPane = new HistoryViewPane();
			if (currentViewPane != null) {
				if (preCanvas.size() > 10) {
					preCanvas.remove(0);
				}
				preCanvas.add(root.getCenter());
			}
			currentViewPane = null;
			root.setCenter(historyViewPane);
		});
		hbox.getChildren().add(historyButton);

		Button viewerButton = new Button("表示");
		viewerButton.setAlignment(Pos.CENTER);
		viewerButton.setPrefWidth(200);
		viewerButton.setPrefHeight(50);

		viewerButton.setOnAction(e -> {
			ViewPane view = new ViewPane();
			if (currentViewPane != null) {
				if (preCanvas.size() > 10) {
					preCanvas.remove(0);
				}
				preCanvas.add(root.getCenter());
			}
			currentViewPane = null;
			root.setCenter(view);
		});

		hbox.getChildren().add(viewerButton);

		Button alertButton = new Button("アラート");
		alertButton.setAlignment(Pos.CENTER);
		alertButton.setPrefWidth(200);
		alertButton.setPrefHeight(50);
		alertButton.setOnAction(e -> {
			ErrorPane error = new ErrorPane();
			if (currentViewPane != null) {
				if (preCanvas.size() > 10) {
					preCanvas.remove(0);
				}
				preCanvas.add(root.getCenter());
			}
			currentViewPane = null;
			root.setCenter(error);
		});

		hbox.getChildren().add(alertButton);

		return hbox;
	}

	/**
	 * Creates the single home pane, which is both the Home target and the first current pane, so
	 * the first navigation away pushes it onto the stack.
	 */
	private Node createCenter() {
		final SeriesPane seriesPane = new SeriesPane();
		homeCanvas = seriesPane;
		currentViewPane = seriesPane;
		return seriesPane;
	}

	/**
	 * Lets other panes change the centre under the same back-stack rule as the buttons; content
	 * that is not an IViewPane leaves currentViewPane unchanged.
	 */
	public void setCenterContent(Node content) {
		if (currentViewPane != null) {
			if (preCanvas.size() > 10) {
				preCanvas.remove(0);
			}
			preCanvas.add(root.getCenter());
		}
		if (content instanceof IViewPane) {
			currentViewPane = (IViewPane) content;
		}
		root.setCenter(content);
	}

	/**
	 * Empties only the back stack; the shown centre and currentViewPane stay as they are.
	 */
	public void clearCenterContent() {
		preCanvas.clear();
	}

	public void refreshViewPane() {
		if (currentViewPane != null) {
			currentViewPane.refresh();
		}
	}

	/**
	 * Returns true at once when nothing is dirty. Otherwise it shows a modal dialog and blocks in
	 * showAndWait; closing that dialog's own window leaves closeFlag false, which keeps the
	 * application open.
	 */
	private boolean abortAction(WindowEvent e) {
		var dirty = ResourceManager.getInstance().isDirty();
		if (dirty) {
			closeFlag = false;
			Stage stage = new Stage();
			stage.setTitle("確認");
			stage.initModality(Modality.APPLICATION_MODAL);
			stage.initOwner(primaryStage);

			BorderPane pane = new BorderPane();
			pane.setCenter(new Label("保存されていないファイルがあります。本当に終了しますか？"));

			HBox hbox = new HBox();
			hbox.setPadding(new Insets(10, 10, 10, 10));
			hbox.setSpacing(10);
			Region region = new Region();
			HBox.setHgrow(region, Priority.ALWAYS);
			Button saveExitButton = new Button("すべて保存して終了");
			saveExitButton.setOnAction(a -> {
				ResourceManager.getInstance().allSave();
				// Exits only if allSave left nothing dirty; otherwise the close is cancelled.
				closeFlag = !ResourceManager.getInstance().isDirty();
				stage.close();
			});
			Button exitButton = new Button("保存せずに終了");
			exitButton.setOnAction(a -> {
				closeFlag = true;
				stage.close();
			});
			Button cancelButton = new Button("キャンセル");
			cancelButton.setOnAction(a -> {
				closeFlag = false;
				stage.close();
			});
			hbox.getChildren().addAll(region, saveExitButton, exitButton, cancelButton);
			pane.setBottom(hbox);

			Scene scene = new Scene(pane, 480, 150);

			stage.setX(ResourceManager.getInstance().getX() + 200);
			stage.setY(ResourceManager.getInstance().getY() + 300);
			stage.setScene(scene);
			stage.showAndWait();
			return closeFlag;
		}
		return true;
	}

	@Override
	public void stop() {
	}

	public Stage getStage() {
		return primaryStage;
	}

}
