package utility.node.table;

import javafx.scene.control.TableColumn;

/**
 * 列幅を割合で指定できるテーブル列
 */
public class CustomTableColumn<S, T> extends TableColumn<S, T> {

    /** 列幅（%） */
    private double percentWidth;

    /**
     * コンストラクタ
     * @param text 列名
     */
    public CustomTableColumn(String text) {
        super(text);
    }

    /**
     * 列幅（%）を返却
     * @return 列幅（%）
     */
    public double getPercentWidth() {
        return this.percentWidth;
    }

    /**
     * 列幅（%）を設定
     * @param percentWidth 列幅（%）
     */
    public void setPercentWidth(double percentWidth) {
        this.percentWidth = percentWidth;
    }
}
