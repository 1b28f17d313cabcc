/*
 * Shows a chart's route relation data in one titled section that cannot be collapsed, built around
 * a RouteChartDesignPane. initial() must run first, because it creates the pane. load keeps the
 * model and passes its relation model to the pane. save writes the pane's model back into that
 * same kept model, so load must come before save.
 */
package co.weldebex.editor.scenario.routechart;

import co.weldebex.dao.scenario.routechart.RouteChartModel;
import co.weldebex.editor.scenario.routechart.pane.RouteChartDesignPane;

import javafx.scene.Node;

import utility.node.common.CustomTitlePane;
import utility.node.editor.EditorPage;
import utility.node.editor.IWindow;
import utility.node.layout.OneColumnLayout;

/**
 * ルートモデルの概要ページクラス
 * 
 */
public class RouteChartOverViewPage extends EditorPage {

    /**
     * Model from the last load; save writes into it, so it is the editor's shared routeModel when
     * the editor calls load.
     */
    private RouteChartModel routeChartModel;

    // ルートページのパネル
    private RouteChartDesignPane routeChartDesignPane;

    public RouteChartOverViewPage(IWindow dirtyListener) {
        super(dirtyListener);
    }

    @Override
    public Node initial() {

        OneColumnLayout layout = new OneColumnLayout();
        
        CustomTitlePane designTitlePane = new CustomTitlePane("シナリオチャート");
        designTitlePane.setCollapsible(false);
        layout.addContent(designTitlePane);

        routeChartDesignPane = new RouteChartDesignPane(dirtyListener);
        designTitlePane.addContent(routeChartDesignPane);
        // The family data pane comes from the design pane and is placed below it in the same
        // section.
        designTitlePane.addContent(routeChartDesignPane.getFamilyDataPane());

        return layout;
    }

    @Override
    public void setDirtyListener() {
    }

    /**
     * データロード
     * 
     * @param routeChartModel
     */
    public void load(RouteChartModel routeChartModel) {

        // The page is disabled while the pane reloads; if the pane's load throws, the page stays
        // disabled.
        setEnable(false);

        this.routeChartModel = routeChartModel;
        routeChartDesignPane.load(routeChartModel.getRouteRelationModel());
        setEnable(true);
        
    }

    /**
     * データセーブ
     * 
     */
    public void save() {
        
        // Whatever model the pane now returns replaces the relation model in the kept chart model.
        routeChartModel.setRouteRelationModel(routeChartDesignPane.getModel());

    }
}
