/*
 * Builds a scrollable page holding one non-collapsible "results and impact" section. The section
 * stacks three labelled, wrapping text areas for the ending, the change and the external effect.
 * The VBox gets padding of 10, 15, 10 and 30 px, a 1150x770 preferred size and 10 px spacing, and
 * the ScrollPane scrolls it when the window is smaller. Each text area is held only in a local
 * variable of initial(), so load(), save() and setDirtyListener() never touch them. load() only
 * keeps the model and toggles the enabled state.
 */
package co.weldebex.editor.series.happening;

import co.weldebex.dao.series.happening.HappeningModel;

import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.TextArea;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;

import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;

public class HappeningPage2 extends EditorPage {
	private HappeningModel happeningModel;

	public HappeningPage2(IWindow dirtyListener) {
		super(dirtyListener);
	}

	@Override
	public Node initial() {
		// 全体のコンテナ
		ScrollPane scrollPane = new ScrollPane();

		// 全体のコンテナ
		VBox vbox = new VBox();
		scrollPane.setContent(vbox);

		// コンテナの設定
		vbox.setPadding(new Insets(10, 15, 10, 30));
		vbox.setPrefWidth(1150);
		vbox.setPrefHeight(770);
		vbox.setSpacing(10);

		// ===================================================
		// 結果と影響
		// ===================================================
		TitledPane result_tp = new TitledPane();
		// Not collapsible, so the section is always expanded and cannot be hidden by clicking its
		// title.
		result_tp.setCollapsible(false);
		result_tp.setText("結果と影響");
		// Only the title font grows to 18; the labels and text areas inside keep their default
		// fonts.
		result_tp.setFont(new Font(18));

		VBox vbox_result = new VBox();
		// Inner padding of 5 px vertical and 10 px horizontal, with 5 px between the three
		// label-and-area groups.
		vbox_result.setPadding(new Insets(5, 10, 5, 10));
		vbox_result.setSpacing(5);

		{
			// 結果
			VBox vbox_result_endging = new VBox();
			// Each block builds a VBox with the question label above its text area, 2 px apart;
			// the braces scope the locals so the three blocks stay independent.
			vbox_result_endging.setSpacing(2);
			TextArea endding_ta = new TextArea();
			endding_ta.setWrapText(true);
			// A minimum height of 60 stops the VBox from shrinking the area below 60 px, and the
			// MAX_VALUE width lets it widen to the section's width.
			endding_ta.setMinHeight(60);
			endding_ta.setPrefWidth(Double.MAX_VALUE);

			vbox_result_endging.getChildren().addAll(new Label("この出来事の結末はどうなりましたか？"), endding_ta);
			vbox_result.getChildren().add(vbox_result_endging);
		}
		{
			// 変化
			VBox vbox_result_change = new VBox();
			vbox_result_change.setSpacing(2);
			TextArea change_ta = new TextArea();
			change_ta.setWrapText(true);
			change_ta.setMinHeight(60);
			change_ta.setPrefWidth(Double.MAX_VALUE);

			vbox_result_change.getChildren().addAll(new Label("この出来事によって何が変わりましたか？"), change_ta);
			vbox_result.getChildren().add(vbox_result_change);
		}
		{
			// 影響
			VBox vbox_result_effect = new VBox();
			vbox_result_effect.setSpacing(2);
			TextArea effect_ta = new TextArea();
			effect_ta.setWrapText(true);
			effect_ta.setMinHeight(60);
			effect_ta.setPrefWidth(Double.MAX_VALUE);

			vbox_result_effect.getChildren().addAll(new Label("この出来事は、外部にどのような影響を与えましたか？"), effect_ta);
			vbox_result.getChildren().add(vbox_result_effect);
		}

		result_tp.setContent(vbox_result);
		vbox.getChildren().add(result_tp);
		return scrollPane;
	}

	@Override
	public void setDirtyListener() {
	}

	public void load(HappeningModel model) {
		setEnable(false);
		// Kept for later use; nothing else in this class reads it.
		happeningModel = model;
		setEnable(true);
	}

	public void save() {
	}

}
