/*
 * Shows an area's history as a list of periods on the left, with the selected period's time,
 * detail text and happenings on the right. ListNode drives the page through the observer methods.
 * updateModel shows a selection, or clears and locks the fields on null. getModification reads the
 * fields back into a new HistoryModel, and createModel makes a fresh entry. load gives the area's
 * history list to the list node, and save puts the list node's list back into the model.
 */
package co.weldebex.editor.series.area;

import co.weldebex.dao.TimeModel;
import co.weldebex.dao.common.HistoryModel;
import co.weldebex.dao.series.area.AreaModel;

import javafx.geometry.Insets;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.layout.HBox;

import utility.Utility;
import utility.node.common.CustomTitlePane;
import utility.node.common.DateTimeBox;
import utility.node.datapane.HappningDataPane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.TwoColumnLayout;
import utility.node.listNode.IListNodeObserver;
import utility.node.listNode.ListNode;

/**
 * 歴史ページ
 *
 */
public class AreaHappeningPage extends EditorPage implements IListNodeObserver<HistoryModel> {
	// データ
	private AreaModel areaModel;

	// リストノードコントローラ
	private ListNode<HistoryModel> listNode;

	// 歴史データ
	private String uuid;
	private DateTimeBox dateTimeBox;
	private TextArea functionTextArea;

	// 出来事　
	private HappningDataPane happningTitlePane;

	public AreaHappeningPage(IWindow dirtyListener) {
		super(dirtyListener);
	}

	/**
	 * ノードを生成する
	 */
	@Override
	public Node initial() {
		// The list gets a fifth of the width and the detail panes get the rest.
		TwoColumnLayout twoColumnLayout = new TwoColumnLayout(0.2, 0.8);
		twoColumnLayout.setPadding(new Insets(10,15,10,15));

		listNode = new ListNode<>(this);
		listNode.init();
		listNode.setLabel("地域の歴史（時代）");

		twoColumnLayout.addLeftContent(listNode);

		CustomTitlePane titlePane = new CustomTitlePane("内容");
		titlePane.setMinHeight(400);
		twoColumnLayout.addRightContent(titlePane);

		titlePane.setDescription("この時期に起こったことは何ですか？");

		HBox node = new HBox();
		node.setAlignment(Pos.CENTER_LEFT);
		Label lavel = new Label("時期：");
		node.getChildren().add(lavel);
		dateTimeBox   = new DateTimeBox(dirtyListener, dirtyListener.getSeriesName(), true, true, false, false, false);
		node.getChildren().add(dateTimeBox.getNode());
		titlePane.addContent(node);

		functionTextArea = titlePane.createTextArea();

		happningTitlePane = new HappningDataPane(dirtyListener);
		twoColumnLayout.addRightContent(happningTitlePane);

		// non editable
		dateTimeBox.setEditable(false);
		// The fields start locked and become editable only when updateModel receives a non-null
		// entry.
		functionTextArea.setEditable(false);
		happningTitlePane.setEditable(false);

		return twoColumnLayout;
	}

	/**
	 * 変更リスナを設定する
	 */
	@Override
	public void setDirtyListener() {
		// The editor calls this after load, so text filled in during loading does not fire the
		// dirty listener.
		dateTimeBox.setDirtyListener();
		functionTextArea.textProperty().addListener((ov, oldValue, newValue) -> {
			fireDirty();
		});
	}

	/**
	 * データを読み込む
	 */
	public void load(AreaModel areaModel) {
		setEnable(false);

		this.areaModel = areaModel;
		listNode.load(areaModel.getHistoryModelItemList());

		setEnable(true);
	}

	/**
	 * データを保持する
	 */
	public void save() {
		areaModel.getHistoryModelItemList().clear();

		areaModel.setHistoryModelItemList(listNode.getList());
	}

	/**
	 * ListNodeモデルを取得する
	 */
	@Override
	public HistoryModel getModification() {
		// An empty or null uuid means nothing is selected, so null is returned and there is
		// nothing to write back.
		if(uuid != null && uuid.length() > 0) {
			HistoryModel model = new HistoryModel();
			model.setUuid(uuid);
			model.setTitleTime(dateTimeBox.getDateTime());
			model.setDetail(functionTextArea.getText());
			model.setHappeningItemList(happningTitlePane.getModel());

			return model;
		}
		return null;
	}

	/**
	 * モデルを表示する
	 */
	@Override
	public void updateModel(HistoryModel model) {
		// Field updates are bracketed by noFireDirty and setFireDirty, so showing an entry does
		// not count as an edit.
		noFireDirty();

		if(model == null) {
			dateTimeBox.setEditable(false);
			functionTextArea.setEditable(false);
			happningTitlePane.setEditable(false);

			uuid = null;
			dateTimeBox.setDateTime(null);
			functionTextArea.setText("");
			happningTitlePane.load(null);
		}
		else {
			dateTimeBox.setEditable(true);
			functionTextArea.setEditable(true);
			happningTitlePane.setEditable(true);

			uuid = model.getUuid();
			dateTimeBox.setDateTime(model.getTitleTime());
			functionTextArea.setText(model.getDetail());
			happningTitlePane.load(model.getHappeningItemList());
		}

		setFireDirty();
	}

	/**
	 * モデルを新規作成する
	 */
	@Override
	public HistoryModel createModel() {
		HistoryModel model = new HistoryModel();
		// Giving the entry an id makes getModification treat it as selected once updateModel shows
		// it.
		model.setUuid(Utility.getUUID(5));

		TimeModel time = new TimeModel();
		time.setSeriesName(dirtyListener.getSeriesName());
		// A new entry starts at year "0" in this series' calendar until the user picks a time.
		time.setYear("0");
		model.setTitleTime(time);

		model.setDetail("");

		// 変更マーカ
		fireDirty();

		return model;
	}
}
