/*
 * Draws one error entry in the error list as a stack of texts: the file name in bold, the update
 * time, and then the file path, the alert message in red and the suggested action, each with its
 * own label. The parts are built once per cell, and updateItem only changes their text. Wrap
 * widths follow the width of the owning list.
 */
package co.weldebex.view.home.error;

import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.scene.text.Text;

public class ErrorCell extends ListCell<ErrorCellModel> {

    private VBox cellContainer;
    private Text txtName;
    private Text updateTime;
    private Text filePahtName;
    private Text errorMessage;
    private Text counterplan;
    /**
     * Records that the wrap widths are bound, so the binding is made only once for each cell.
     */
    private boolean bound = false;

    public ErrorCell()
    {
        super();
        initComponent();
        initStyle();
    }

    private void initStyle() {
        txtName.setFont(new Font("System Bold" ,18));
        errorMessage.setFill(Color.RED);
    }

    private void initComponent() {
        this.cellContainer = new VBox();

        this.txtName = new Text();
        VBox.setVgrow(txtName, Priority.NEVER);

        this.updateTime = new Text();
        VBox.setVgrow(updateTime, Priority.NEVER);

        HBox box1 = new HBox();
        Label label1 = new Label("ファイル：");
        filePahtName = new Text();
        VBox.setVgrow(filePahtName, Priority.ALWAYS);
        box1.getChildren().addAll(label1, filePahtName);

        HBox box2 = new HBox();
        Label label2 = new Label("アラート：");
        errorMessage = new Text();
        VBox.setVgrow(errorMessage, Priority.ALWAYS);
        box2.getChildren().addAll(label2, errorMessage);

        HBox box3 = new HBox();
        Label label3 = new Label("対策：");
        counterplan = new Text();
        VBox.setVgrow(counterplan, Priority.ALWAYS);
        box3.getChildren().addAll(label3, counterplan);

        this.cellContainer.getChildren().addAll(txtName, updateTime, box1, box2, box3);
    }

    @Override
    protected void updateItem(ErrorCellModel model, boolean empty)
    {
        super.updateItem(model, empty);

        // The binding is made here and not in the constructor because getListView only returns the
        // list once the cell is attached to it.
        if(!bound)
        {
            // The text wraps at the list width less a margin for the label in front of it, for
            // example at 435 for a list 500 wide, and at 445 for the action text.
            filePahtName.wrappingWidthProperty().bind(getListView().widthProperty().subtract(65));
            errorMessage.wrappingWidthProperty().bind(getListView().widthProperty().subtract(65));
            counterplan.wrappingWidthProperty().bind(getListView().widthProperty().subtract(55));
            bound = true;
        }

        // A reused cell can become empty, so its graphic and context menu are cleared to leave no
        // stale entry on screen.
        if(empty) {
            setText(null);
            setGraphic(null);
            setContextMenu(null);
        } else {
            txtName.setText("ファイル名： " + model.textNameProperty().get());
            updateTime.setText(model.updateTimeProperty().get());
            filePahtName.setText(model.filePahtNameProperty().get());
            errorMessage.setText(model.errorMessageProperty().get());
            counterplan.setText(model.counterplanProperty().get());

            setGraphic(cellContainer);
        }
    }
}
