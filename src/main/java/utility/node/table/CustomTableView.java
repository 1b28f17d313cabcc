/*
 * Sizes table columns by percentage. A GridPane behind the TableView gets one percent-width column
 * and one pane per table column, and each table column's preferred width is bound to its pane's
 * width. The grid is rebuilt whenever the column list changes, so column widths follow resizes of
 * this pane.
 */
package utility.node.table;

import javafx.beans.binding.DoubleBinding;
import javafx.collections.ListChangeListener;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.layout.ColumnConstraints;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.StackPane;

public class CustomTableView<s> extends StackPane {

    /** テーブル */
    private TableView<s> table = new TableView<s>();

    /**
     * コンストラクタ
     *
     */
    public CustomTableView() {
        // グリッドの設定
        GridPane grid = new GridPane();
        // Every table column must be a CustomTableColumn, since its percent width is read through
        // a cast.
        this.table.getColumns().addListener(new ListChangeListener<TableColumn>() {
            @Override
            public void onChanged(ListChangeListener.Change<? extends TableColumn> c) {
                // Clear before rebuilding so the grid holds exactly one constraint and one pane
                // per current column.
                grid.getColumnConstraints().clear();
                grid.getChildren().clear();

                ColumnConstraints[] tableCons = new ColumnConstraints[table.getColumns().size()];
                StackPane[] tablePanes = new StackPane[table.getColumns().size()];

                int idx = 0;
                for (TableColumn col : table.getColumns()) {
                    CustomTableColumn cusCol = (CustomTableColumn)col;

                    // 列幅のグリッドを設定
                    ColumnConstraints tableCon = new ColumnConstraints();
                    tableCon.setPercentWidth(cusCol.getPercentWidth());

                    // 列幅の基準となるペインを作成
                    StackPane stackPane = new StackPane();

                    // テーブルの列幅を設定
                    if (idx == 0) {
                        // The first column is 3.75 narrower than its pane; a 400-wide grid with
                        // 30% and 70% columns gives 116.25 and 280.
                        DoubleBinding doubleValue = stackPane.widthProperty().subtract(3.75);
                        col.prefWidthProperty().bind(doubleValue);
                    } else {
                        col.prefWidthProperty().bind(stackPane.widthProperty());
                    }

                    // 格納する
                    tableCons[idx] = tableCon;
                    tablePanes[idx] = stackPane;
                    idx++;
                }

                grid.getColumnConstraints().addAll(tableCons);
                grid.addRow(0, tablePanes);
            }
        });

        // The grid is added first so it lies beneath the table and only serves to measure widths.
        this.getChildren().addAll(grid, this.table);
    }

    /**
     * テーブルを返却
     * @return テーブル
     */
    public TableView<s> getTableView() {
        return this.table;
    }
}
