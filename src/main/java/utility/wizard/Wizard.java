package utility.wizard;

import java.util.Stack;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.scene.Node;
import javafx.scene.layout.StackPane;

/**
 * Wizardのメインクラス．<br>
 *
 * 抽象クラスであり利用するにはこれを継承して実装する必要がある．<br>
 */
public abstract class Wizard extends StackPane implements IWizard {

    /**
     * UNDEFINED
     */
    private static final int UNDEFINED = -1;

    /**
     * Pageの格納先
     */
    private ObservableList<WizardPage> pages = FXCollections.observableArrayList();

    /**
     * 履歴格納先
     */
    private Stack<Integer> history = new Stack<>();

    /**
     * 現在のインデックス
     */
    private int curPageIdx = UNDEFINED;

    /**
     * リターンコード PerformFinish時の 0（処理完了） はあらかじめ予約される．また cancel した場合の return code は 1 である．<br>
     * このwizard完了後に利用される．<br>
     */
    private int returnCode = WizardManager.OK;

    /**
     * WizardManagerのインスタンス
     */
    private WizardManager wizardManager;

    /**
     * Constructor<br>
     */
    protected Wizard() {
	super();
	// Padding of 1 lets the gray background show as a border around the page.
	this.setStyle("-fx-padding: 1; -fx-background-color: gray;");
    }

    /**
     * Pageを追加する．
     * @param page ページ
     */
    public void addPage(WizardPage page) {
	this.pages.add(page);
	// Adding the same page twice lists it twice; id lookup then finds the first.
	page.setWizard(this);
    }

    /**
     * 次のページへ遷移する
     */
    void nextPage() {
	if (this.hasNextPage()) {
	    // Forward is always the next index and records the page being left.
	    this.navTo(this.curPageIdx + 1);
	}
    }

    /**
     * 前のページへ遷移する
     */
    void priorPage() {
	if (this.hasPriorPage()) {
	    // Back pops history rather than stepping to index minus one, so jumps by id are undone
	    // exactly; false keeps the page being left out of history.
	    this.navTo(this.history.pop(), false);
	}
    }

    /**
     * 以後のページの存否
     * @return true：次ページあり
     */
    boolean hasNextPage() {
	// True before any navigation when there is at least one page; false for an empty list.
	return this.curPageIdx < this.pages.size() - 1;
    }

    /**
     * 前ページの存否
     * @return true：前ページあり
     */
    boolean hasPriorPage() {
	return !this.history.isEmpty();
    }

    /**
     * インデックスでページ遷移
     * @param curPageIdx 遷移先ページのインデックス
     * @param addToHistory true：履歴に追加 違う場合は必ずfalseを指定します。
     */
    void navTo(int curPageIdx, boolean addToHistory) {
	// インデックスの範囲外 -> return
	if (curPageIdx < 0 || curPageIdx >= this.pages.size()) {
	    // An out-of-range index is ignored, leaving page and history unchanged.
	    return;
	}
	// The first navigation, from UNDEFINED, records nothing, so the first page has no prior page.
	if ((this.curPageIdx != UNDEFINED) && (addToHistory)) {
	    this.history.push(this.curPageIdx);
	}
	WizardPage page = this.pages.get(curPageIdx);
	this.curPageIdx = curPageIdx;
	// Only the current page is ever a child.
	this.getChildren().clear();
	this.getChildren().add(page);
	// Runs after curPageIdx is updated, so the page sees its new position.
	page.manageButtons();
    }

    /**
     * インデックスでページ遷移（履歴に追加）
     * @param index
     */
    void navTo(int index) {
	this.navTo(index, true);
    }

    /**
     * id（String）でページ遷移
     * @param pageId ページID
     */
    void navTo(String pageId) {
	Node node = null;
	for (WizardPage page : this.pages) {
	    // The first page with a matching id wins; an unknown or null id does nothing.
	    if (page.getId() != null && page.getId().equals(pageId)) {
		node = page;
		break;
	    }
	}
	// ページが存在する ->
	if (node != null) {
	    int indexOf = this.pages.indexOf(node);
	    if (indexOf != -1) {
		this.navTo(indexOf);
	    }
	}
    }

    /**
     * FINISH
     * @return true：正常に完了
     */
    @Override
    abstract public boolean performFinish();

    /**
     * キャンセル
     * @return ture：キャンセル実行
     */
    @Override
    abstract public boolean cancel();

    /**
     * ページの追加（拡張ウィザード構築時に使用）
     */
    @Override
    abstract public void addPages();

    /**
     * set結果コード
     * @param returnCode 結果コード
     */
    public void setReturnCode(int returnCode) {
	this.returnCode = returnCode;
    }

    /**
     * get結果コード
     * @return returnCode
     */
    public int getReturnCode() {
	return this.returnCode;
    }

    /**
     * WizardManagerインスタンスをセット wizard openする際に必要。
     * @param wizardManager
     */
    public void setContainer(WizardManager wizardManager) {
	this.wizardManager = wizardManager;
    }

    /**
     * ウィザードを閉じる
     */
    public void close() {
	// Needs setContainer and a prior open, or the call fails with a null reference.
	this.wizardManager.close();
    }

}
