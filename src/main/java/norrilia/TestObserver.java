/*
 * Builds a SceneLinkNode from three empty strings and registers a lambda observer that prints the
 * series name and file name of its argument, joined by a colon.
 */
package norrilia;

import utility.node.LinkModelNode.SceneLinkNode;

public class TestObserver {

    public void sampleObserver() {
        String seriesId = "";
        String exerciseId = "";
        String fileName = "";

        SceneLinkNode observable = new SceneLinkNode();
        observable.create(seriesId, exerciseId, fileName);

        // 任意のオブザーバーの適用
        observable.addObserver(arg -> {
            System.out.println(arg.getSeriesName() + ":" + arg.getFileName());
        });
    }

}
