/*
 * Table cell for string columns that shows wrapped text and, while editing, shows one TextArea
 * that it creates on first use and reuses for every later edit.
 */
package utility.node.table;

import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TextArea;
import javafx.scene.input.KeyCode;
import javafx.util.Callback;

/**
 * TextAreaで編集するテーブルセル
 * フォーカスが外れるかCtrl+Enterで確定、Escで取消
 */
public class TextAreaTableCell<S> extends TableCell<S, String> {

    /** 編集用テキストエリア */
    private TextArea textArea;

    /**
     * セルファクトリを返却
     * @return セルファクトリ
     */
    public static <S> Callback<TableColumn<S, String>, TableCell<S, String>> forTableColumn() {
        return column -> new TextAreaTableCell<S>();
    }

    public TextAreaTableCell() {
        setWrapText(true);
    }

    @Override
    public void startEdit() {
        super.startEdit();
        // super.startEdit may refuse, for example on a table or column that is not editable, which
        // leaves isEditing false.
        if (!isEditing()) return;
        // Created once per cell, so its listeners are attached only once no matter how often
        // editing starts.
        if (textArea == null) {
            textArea = new TextArea();
            textArea.setWrapText(true);
            textArea.focusedProperty().addListener((o, ov, nv) -> {
                // The isEditing check stops a second commit when Escape or Ctrl+Enter has already
                // ended editing and focus then leaves the area.
                if (!nv && isEditing()) commitEdit(textArea.getText());
            });
            textArea.setOnKeyPressed(event -> {
                if (event.getCode() == KeyCode.ESCAPE) {
                    cancelEdit();
                    event.consume();
                } else if (event.getCode() == KeyCode.ENTER && event.isControlDown()) {
                    commitEdit(textArea.getText());
                    event.consume();
                }
            });
        }
        textArea.setText(getItem());
        setText(null);
        setGraphic(textArea);
        textArea.selectAll();
        textArea.requestFocus();
    }

    @Override
    public void cancelEdit() {
        super.cancelEdit();
        setText(getItem());
        setGraphic(null);
    }

    @Override
    public void updateItem(String item, boolean empty) {
        super.updateItem(item, empty);
        if (empty) {
            setText(null);
            setGraphic(null);
        } else if (isEditing()) {
            textArea.setText(item);
            setText(null);
            setGraphic(textArea);
        } else {
            setText(item);
            setGraphic(null);
        }
    }
}
